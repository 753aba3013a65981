/*
 * Shared Robolectric setup for the IVS tests. Before each test it sends AsyncTasks to a paused
 * executor, cancels any running check, clears the listeners and both inventories, and zeroes
 * IvsManager's lastCheckTime; after each test it clears the cached IvsConfig flag. Helpers seed
 * accounts, log in without the screen, read the purchase list, reach the IVS preferences, switch
 * connectivity and open private fields by reflection.
 */
package com.zenrotia.dictionaries.app.ivs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.paragon.component.ivs.IvsClient;
import com.paragon.component.ivs.IvsService;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.Platform;
import com.paragon.dictionary.LaunchApplication;
import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.R;
import com.zenrotia.dictionaries.app.data.Product;
import com.zenrotia.dictionaries.app.data.IvsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each test starts with no account state, IVS enabled, online, and tasks run by runTasks().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IvsTestBase
{
    /**
     * A new instance for each test, so no tasks queued by an earlier test are left in it.
     */
    final PausedExecutorService executor = new PausedExecutorService();
    LaunchApplication app;

    @Before
    public void resetState() throws Exception
    {
        // Installed before anything below can start a task, so every task then waits for runTasks.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        app = LaunchApplication.getInstance();
        // Stops any check left over from an earlier test before the state under it is reset.
        IvsManager.getInstance().cancelCheck();
        IvsManager.getInstance().listeners.clear();
        Inventory.setIvsPurchases(Collections.emptyMap());
        // Clearing in place works because getStorePurchases returns the live list.
        Inventory.getStorePurchases().clear();
        ((AtomicLong) field(IvsManager.class, "lastCheckTime").get(null)).set(0);
    }

    @After
    public void restoreSettings() throws Exception
    {
        // Setting the cached flag to null makes the next isEnabled read the resource again,
        // undoing any test that changed it.
        field(IvsConfig.class, "enabled").set(null, null);
    }

    /**
     * Runs background tasks and main-thread work until none is left.
     */
    void runTasks()
    {
        // Each pass idles the main looper and then runs every queued task; the loop stops when a
        // pass finds no task to run.
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (executor.runAll() > 0);
        // One last idle runs the main-thread work posted by the tasks drained in the final pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static IvsService.Account account(String login, String password, int... features)
    {
        // Every account allows 2 devices, and each feature id becomes an Android product; for
        // example, account("ann", "pw", 101, 103) gives two products.
        IvsService.Account account = IvsService.getInstance().addAccount(login, password, 2);
        for (int feature : features)
        {
            account.addProduct(feature, null, Platform.ANDROID);
        }
        return account;
    }

    /**
     * Logs this device in to the account, as a finished LoginTask leaves it.
     */
    void logIn(String login, String password) throws Exception
    {
        IvsSession session = new IvsSession(app);
        Credentials credentials = Credentials.fromPassword(session, login, password);
        // Calls the client directly on the test thread, so no task or dialog is involved, and the
        // response is not checked before the credentials are saved.
        new IvsClient(session).login(credentials);
        Credentials.save(credentials, session);
    }

    /**
     * The screen's purchase list, sorted.
     */
    static String listedPurchases(Activity screen)
    {
        // Sorted because the lines follow Inventory's order; for example, the lines french_spanish
        // and english_german give [english_german, french_spanish].
        String[] lines = ((TextView) screen.findViewById(R.id.ivs_purchases)).getText().toString().split("\n");
        Arrays.sort(lines);
        return Arrays.toString(lines);
    }

    SharedPreferences ivsPrefs()
    {
        // The same preferences file that PendingDeleteTask removes its pending-delete keys from.
        return app.getSharedPreferences("IVS", Context.MODE_PRIVATE);
    }

    void setOnline(boolean online)
    {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online installs a connected Wi-Fi network; offline sets no active network, which
        // isOnline reads as false.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static Field field(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        // Opens private fields for reading and writing, including the final showLoggedInDialog and
        // the static enabled.
        field.setAccessible(true);
        return field;
    }

    /**
     * Records every callback for assertions: each products-changed list in arrival order and a
     * count of sync requests. hasPendingWork returns whatever the test sets, and checkReady always
     * reports ready.
     */
    static final class RecordingListener implements PurchaseListener
    {
        final LinkedList<LinkedList<Product>> changes = new LinkedList<LinkedList<Product>>();
        boolean pendingWork;
        int syncRequests;

        @Override
        public void onProductsChanged(LinkedList<Product> purchasesToDownload)
        {
            changes.add(purchasesToDownload);
        }

        @Override
        public boolean hasPendingWork()
        {
            return pendingWork;
        }

        @Override
        public void onSyncRequested()
        {
            syncRequests++;
        }

        @Override
        public boolean checkReady()
        {
            return true;
        }
    }
}
