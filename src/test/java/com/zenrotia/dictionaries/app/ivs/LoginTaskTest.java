/*
 * Tests the screen's login flow end to end under Robolectric. Each test builds
 * ManageDictionariesActivity, types credentials, clicks the button and drains the tasks, then
 * checks the saved credentials, the listed purchases, the dialog or toast shown, and which screen
 * starts after the dialog closes. The cases cover success with store purchases, the toast
 * branding, an account with no matching products, wrong credentials, a locked account, a full
 * device limit, cancelling the wait dialog, and an empty password.
 */
package com.zenrotia.dictionaries.app.ivs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Pair;
import android.widget.TextView;

import com.paragon.component.ivs.IvsService;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.Platform;
import com.paragon.vending.Purchase;
import com.slovoed.branding.Branding;
import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.ManageDictionariesActivity;
import com.zenrotia.dictionaries.app.R;
import com.zenrotia.dictionaries.app.data.Catalog;
import com.zenrotia.dictionaries.app.data.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class LoginTaskTest extends IvsTestBase
{
    private ManageDictionariesActivity screen;

    private void pressLogIn(String login, String password)
    {
        // A fresh activity for every press, so a loop of attempts never reuses the previous
        // screen.
        screen = Robolectric.buildActivity(ManageDictionariesActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.ivs_login)).setText(login);
        ((TextView) screen.findViewById(R.id.ivs_password)).setText(password);
        // Only queues the task; callers either run runTasks or first inspect the state while the
        // login is in flight.
        screen.findViewById(R.id.ivs_login_button).performClick();
    }

    private void logInFromScreen(String login, String password)
    {
        pressLogIn(login, password);
        runTasks();
    }

    private static String dialogText()
    {
        // Reads the newest dialog, even one that has already been dismissed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ivs_dialog_message)).getText().toString();
    }

    private void pressDialogButton()
    {
        // The click dismisses the dialog, and runTasks then settles whatever that dismissal
        // starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivs_dialog_button).performClick();
        runTasks();
    }

    private Object loginTask() throws Exception
    {
        // Read by reflection because the field is private.
        return field(ManageDictionariesActivity.class, "loginTask").get(screen);
    }

    private String startedScreen()
    {
        // Takes the next intent the screen started and returns the class name it targets.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginStoresAccountListsItsDictionariesAndRegistersStorePurchases()
    {
        IvsService.Account account = account("ann", "pw", 101, 103);
        // Position 1 in the catalog; the test expects feature 102 to be registered for it.
        Product germanEnglish = Catalog.getInstance().getProducts().get(1);
        // A store purchase not yet on the account; logging in registers it as the account's third
        // product.
        Inventory.getStorePurchases().add(Pair.create(germanEnglish, new Purchase("order-1", "token", "sig", "1000", "0")));

        logInFromScreen("ann", "pw");

        assertEquals("ann", Credentials.load(new IvsSession(app)).getLogin());
        // Features 101 and 103 map to these two ids; the newly registered 102 is not listed.
        assertEquals("[english_german, french_spanish]", listedPurchases(screen));
        // Index 2 is the product added by registration, after the two seeded ones.
        assertEquals(Integer.valueOf(102), account.getProducts().get(2).getFeatures().get(0).getId());
        assertTrue(dialogText().startsWith("You are logged in to My Account."));
        pressDialogButton();
        assertEquals(ManageDictionariesActivity.class.getName(), startedScreen());
    }

    @Test
    public void brandingWithoutDialogShowsToastAndOpensManageScreen() throws Exception
    {
        // The login contains a dollar sign and a backslash, and the toast must show it unchanged.
        account("ann$1\\", "pw", 101);
        // Turned off for this test and restored in finally, because Branding is one process-wide
        // instance that later tests reuse.
        field(Branding.class, "showLoggedInDialog").set(Branding.getInstance(), false);
        try
        {
            logInFromScreen("ann$1\\", "pw");
        }
        finally
        {
            field(Branding.class, "showLoggedInDialog").set(Branding.getInstance(), true);
        }
        assertEquals("Logged in as ann$1\\", ShadowToast.getTextOfLatestToast());
        assertEquals(ManageDictionariesActivity.class.getName(), startedScreen());
    }

    @Test
    public void accountWithoutMatchingProductsShowsNotFoundAndNotifiesEmptyList()
    {
        // Neither the Android product 999 nor the iOS product 102 counts as an owned dictionary
        // here.
        account("ann", "pw", 999).addProduct(102, null, Platform.IOS);
        RecordingListener listener = new RecordingListener();
        logInFromScreen("ann", "pw");
        // Added after the login, so the only recorded change is the one triggered by pressing the
        // dialog button.
        IvsManager.getInstance().addListener(listener);

        assertTrue(dialogText().startsWith("You are logged in to My Account, but it holds no dictionary"));
        assertTrue(Inventory.getIvsPurchases().isEmpty());
        pressDialogButton();
        assertEquals(1, listener.changes.size());
        assertTrue(listener.changes.get(0).isEmpty());
    }

    @Test
    public void badCredentialsOfferRetryAndOtherFailuresShowTheServiceCode() throws Exception
    {
        // Locked, so even the right credentials fail, with the service code 423 that the third
        // case expects.
        account("ann", "pw", 101).locked = true;
        // An unknown login and a wrong password get the same message; the locked account's message
        // shows the code on a second line.
        String[][] cases = {{"bob", "pw", "Wrong login or password."}, {"ann", "bad", "Wrong login or password."},
                {"ann", "pw", "The account service could not complete the request.\n423"}};
        for (String[] attempt : cases)
        {
            logInFromScreen(attempt[0], attempt[1]);
            assertEquals(attempt[2], dialogText());
            // The task field stays set while the failure dialog is open, and is cleared once its
            // button is pressed.
            assertNotNull(loginTask());
            pressDialogButton();
            assertNull(loginTask());
            // No failed attempt leaves credentials saved.
            assertTrue(Credentials.load(new IvsSession(app)).isEmpty());
        }
    }

    @Test
    public void deviceLimitReachedShowsItsDialog()
    {
        // A device limit of 0 refuses even the first device.
        IvsService.getInstance().addAccount("ann", "pw", 0);
        logInFromScreen("ann", "pw");
        assertEquals("This device cannot be linked: My Account already has the most devices allowed.", dialogText());
        assertTrue(Credentials.load(new IvsSession(app)).isEmpty());
    }

    @Test
    public void cancellingWaitDialogCancelsTheLogin() throws Exception
    {
        account("ann", "pw", 101);
        // Pressed but not run, so the wait dialog is showing and the task is still queued.
        pressLogIn("ann", "pw");
        Dialog waitDialog = ShadowDialog.getLatestDialog();
        LoginTask task = (LoginTask) loginTask();

        // Cancelling the dialog before the task runs must cancel the task, clear the field and
        // save nothing.
        waitDialog.cancel();
        runTasks();

        assertTrue(task.isCancelled());
        assertNull(loginTask());
        assertFalse(waitDialog.isShowing());
        assertTrue(Credentials.load(new IvsSession(app)).isEmpty());
    }

    @Test
    public void emptyPasswordIsRefusedOnTheScreen() throws Exception
    {
        // An empty password fails in Credentials.fromPassword before any task is created.
        logInFromScreen("ann", "");
        assertEquals("Enter both login and password.", ShadowToast.getTextOfLatestToast());
        assertNull(loginTask());
    }
}
