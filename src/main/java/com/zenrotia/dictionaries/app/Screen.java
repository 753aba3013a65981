package com.zenrotia.dictionaries.app;

import android.app.Activity;

/**
 * The app's screens and the activity that shows each.
 */
public enum Screen
{
    MY_DICTIONARIES_MANAGE(ManageDictionariesActivity.class);

    final Class<? extends Activity> activityClass;

    Screen(Class<? extends Activity> activityClass)
    {
        this.activityClass = activityClass;
    }
}
