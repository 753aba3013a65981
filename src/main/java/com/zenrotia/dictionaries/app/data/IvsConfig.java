/*
 * Reads the ivs_enabled resource flag once and caches it; the tests set the cached field back to
 * null so the next call reads it again.
 */
package com.zenrotia.dictionaries.app.data;

import com.paragon.dictionary.LaunchApplication;
import com.zenrotia.dictionaries.app.R;

public final class IvsConfig
{
    private static Boolean enabled;

    public static boolean isEnabled()
    {
        if (enabled == null)
        {
            enabled = LaunchApplication.getInstance().getResources().getBoolean(R.bool.ivs_enabled);
        }
        return enabled;
    }
}
