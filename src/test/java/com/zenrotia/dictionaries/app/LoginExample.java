/*
 * Drives one login through the manage screen under Robolectric, set up from system properties:
 * ivs.account, ivs.password, ivs.deviceLimit (default 3), ivs.locked and ivs.features seed the
 * account, while login and password are the values typed into the screen. Background tasks run on
 * a paused executor that is drained by hand, so the work happens in a fixed order.
 */
package com.zenrotia.dictionaries.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.paragon.component.ivs.IvsService;
import com.paragon.component.ivs.model.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (not part of the test run): seeds the stand-in IVS service with the account
 * given as system properties, opens the launcher screen, types the login and password, presses
 * the button and prints what the screen then shows. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample
{
    @Test
    public void logIn()
    {
        IvsService.Account account = IvsService.getInstance().addAccount(System.getProperty("ivs.account", ""),
                System.getProperty("ivs.password", ""), Integer.getInteger("ivs.deviceLimit", 3));
        account.locked = Boolean.getBoolean("ivs.locked");
        // ivs.features is a comma-separated list; for example "101, 103" adds 101 and 103, blank
        // entries are skipped, and a non-number throws NumberFormatException.
        for (String feature : System.getProperty("ivs.features", "").split(","))
        {
            if (!feature.trim().isEmpty())
            {
                account.addProduct(Integer.parseInt(feature.trim()), null, Platform.ANDROID);
            }
        }
        PausedExecutorService executor = new PausedExecutorService();
        // Installed before the activity is built, so the login task waits on this executor instead
        // of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);

        ManageDictionariesActivity screen = Robolectric.buildActivity(ManageDictionariesActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.ivs_login)).setText(System.getProperty("login", ""));
        ((TextView) screen.findViewById(R.id.ivs_password)).setText(System.getProperty("password", ""));
        screen.findViewById(R.id.ivs_login_button).performClick();
        // Alternates idling the main looper with draining the executor until a pass runs no task,
        // because a task's main-thread callbacks may start further tasks.
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (executor.runAll() > 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed may still be the latest one, so isShowing filters it out.
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.ivs_dialog_message)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null)
        {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Printed whatever the outcome, including the no-purchases text when nothing is owned.
        System.out.println("Purchases:\n" + ((TextView) screen.findViewById(R.id.ivs_purchases)).getText());
    }
}
