/*
 * Checks that registering a store purchase stores a request per login, sends it to IvsService and
 * removes it once it succeeds. Offline or rejected requests stay stored until a connectivity
 * broadcast or app start sends them again, and a repeated purchase is kept once. Nothing is stored
 * without credentials, with IvsConfig disabled, or when the purchase time cannot be read.
 */
package com.zenrotia.dictionaries.app.ivs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.paragon.component.ivs.IvsService;
import com.paragon.vending.Purchase;
import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.data.Catalog;
import com.zenrotia.dictionaries.app.data.IvsConfig;
import com.zenrotia.dictionaries.app.data.Product;

import org.junit.Test;

import java.util.List;

public class RegisterPurchaseTest extends IvsTestBase
{
    private final List<Product> catalog = Catalog.getInstance().getProducts();
    /**
     * purchaseTime "1000" and purchaseState "0" are readable numbers; the last test swaps in an
     * unreadable time to get the request refused.
     */
    private final Purchase purchase = new Purchase("order-7", "token", "sig", "1000", "0");

    private int storedRequests(String login)
    {
        return IvsManager.loadRegisterRequests(app, login).size();
    }

    @Test
    public void purchaseIsRegisteredAndLaterChecksListIt() throws Exception
    {
        account("ann", "pw", 101);
        logIn("ann", "pw");
        // ann already owns 101, and the stub adds the request's feature (102 for index 1), so two
        // purchases are expected after the send.
        IvsManager.registerPurchase(app, catalog.get(1), purchase);
        assertEquals(1, storedRequests("ann"));
        runTasks();
        assertEquals(0, storedRequests("ann"));
        assertEquals(2, IvsManager.getPurchases(app).size());
    }

    @Test
    public void offlineRequestIsSentOnceConnectivityReturns() throws Exception
    {
        IvsService.Account account = account("ann", "pw");
        logIn("ann", "pw");
        setOnline(false);
        IvsManager.registerPurchase(app, catalog.get(1), purchase);
        // The same purchase is registered twice while offline; the test expects a single stored
        // request.
        IvsManager.registerPurchase(app, catalog.get(1), purchase);
        // The broadcast arrives while still offline, so the request must stay stored and the
        // account gain no product.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runTasks();
        assertEquals(1, storedRequests("ann"));
        assertTrue(account.getProducts().isEmpty());

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runTasks();
        assertEquals(0, storedRequests("ann"));
        assertEquals(1, account.getProducts().size());
        // After the successful send, no broadcast receiver may remain registered with the app.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void failedRequestStaysAndIsResentAtAppStart() throws Exception
    {
        IvsService.Account account = account("ann", "pw");
        logIn("ann", "pw");
        // The stub now rejects the stored password, so the send fails and the request must stay.
        account.password = "changed";
        Inventory.getStorePurchases().add(Pair.create(catalog.get(0), purchase));
        Inventory.getStorePurchases().add(Pair.create(catalog.get(3), purchase));
        // Of the two store purchases only one request is expected to be stored, and the later
        // success shows it is the one for catalog index 0, feature 101.
        IvsManager.registerAvailablePurchases(app);
        runTasks();
        assertEquals(1, storedRequests("ann"));

        account.password = "pw";
        app.onCreate();
        runTasks();
        assertEquals(0, storedRequests("ann"));
        assertEquals(Integer.valueOf(101), account.getProducts().get(0).getFeatures().get(0).getId());
    }

    @Test
    public void nothingIsStoredWithoutCredentialsWhenDisabledOrForBadFields() throws Exception
    {
        IvsManager.registerPurchase(app, catalog.get(1), purchase);
        // Without stored credentials nothing is saved, and loading for a null login gives an empty
        // list.
        assertEquals(0, storedRequests(null));
        account("ann", "pw");
        logIn("ann", "pw");
        // An unreadable purchase time must not be stored.
        IvsManager.registerPurchase(app, catalog.get(1), new Purchase("order-8", "token", "sig", "not a time", "0"));
        field(IvsConfig.class, "enabled").set(null, false);
        // With IvsConfig disabled a valid purchase is not stored either.
        IvsManager.registerPurchase(app, catalog.get(1), purchase);
        assertEquals(0, storedRequests("ann"));
    }
}
