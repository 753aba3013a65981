/*
 * Opens the activity that a Screen names, using an explicit intent with no extras.
 */
package com.zenrotia.dictionaries.app;

import android.app.Activity;
import android.content.Intent;

public final class Navigator
{
    public static void open(Activity activity, Screen screen)
    {
        activity.startActivity(new Intent(activity, screen.activityClass));
    }
}
