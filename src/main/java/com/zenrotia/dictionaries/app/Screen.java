/*
 * Maps each named screen to the activity class that Navigator starts for it; the manage screen is
 * the only one.
 */
package com.zenrotia.dictionaries.app;

import android.app.Activity;

public enum Screen
{
    MY_DICTIONARIES_MANAGE(ManageDictionariesActivity.class);

    final Class<? extends Activity> activityClass;

    Screen(Class<? extends Activity> activityClass)
    {
        this.activityClass = activityClass;
    }
}
