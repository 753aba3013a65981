/*
 * Builds one Branding on first use from the application's resources, and serves the IVS account
 * name and the flag that picks the logged-in dialog or the toast path.
 */
package com.slovoed.branding;

import android.content.Context;
import android.content.res.Resources;

import com.paragon.dictionary.LaunchApplication;
import com.zenrotia.dictionaries.app.R;

public final class Branding
{
    private static Branding instance;

    private final boolean showLoggedInDialog;

    private Branding(Resources resources)
    {
        showLoggedInDialog = resources.getBoolean(R.bool.show_logged_in_dialog);
    }

    public static Branding getInstance()
    {
        // Built on the first call, so LaunchApplication.onCreate must already have run; after that
        // the flag stays fixed unless reflection changes it, as one login test does.
        return instance == null ? instance = new Branding(LaunchApplication.getInstance().getResources()) : instance;
    }

    public String getIvsAccountName(Context context)
    {
        // Read from the given context on every call, not cached like the flag.
        return context.getString(R.string.ivs_account_name);
    }

    /**
     * Whether a successful login shows a dialog, or a toast and the manage screen.
     */
    public boolean showLoggedInDialog()
    {
        return showLoggedInDialog;
    }
}
