/*
 * An empty Activity subclass; ManageDictionariesActivity extends it without adding anything
 * through it.
 */
package com.paragon;

import android.app.Activity;

public class ActionBarActivity extends Activity
{
}
