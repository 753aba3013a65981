package com.paragon;

import android.app.Activity;

/**
 * Base class of the app's screens.
 */
public class ActionBarActivity extends Activity
{
}
