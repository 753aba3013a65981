/*
 * Drives the periodic purchase check of IvsManager against IvsService, with Catalog and Inventory
 * as shared state. Opening ManageDictionariesActivity starts a checker, which is cleared once the
 * tasks have run, and the synced purchases appear on the screen. Each gate holds a new check back:
 * stored credentials, IvsConfig enabled, no licence check pending, being online, the 24-hour
 * window unless forced, and no check already running. Further cases cover cancelling the check, a
 * listener with pending work, an unauthorized fetch, mapping IVS products to catalog products, the
 * sync diff and the UTC date text.
 */
package com.zenrotia.dictionaries.app.ivs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.paragon.component.ivs.IvsService;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.Feature;
import com.paragon.component.ivs.model.IvsProduct;
import com.paragon.component.ivs.model.Platform;
import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.LicenseManager;
import com.zenrotia.dictionaries.app.ManageDictionariesActivity;
import com.zenrotia.dictionaries.app.data.Catalog;
import com.zenrotia.dictionaries.app.data.IvsConfig;
import com.zenrotia.dictionaries.app.data.Product;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PurchaseCheckTest extends IvsTestBase
{
    /**
     * These tests rely on the catalog order: features 101, 102 and 103 are expected to map to
     * indexes 0, 1 and 2.
     */
    private final List<Product> catalog = Catalog.getInstance().getProducts();

    /**
     * Builds a one-feature Android product; a null expiration never expires.
     */
    private static IvsProduct product(int feature, Long expiration)
    {
        return new IvsProduct(Collections.singletonList(new Feature(feature)), expiration, Platform.ANDROID);
    }

    @Test
    public void screenStartsCheckThatSyncsInventoryAndShowsIt() throws Exception
    {
        // The account owns features 101 and 102, so two dictionaries are expected in the listing.
        account("ann", "pw", 101, 102);
        logIn("ann", "pw");
        ManageDictionariesActivity screen = Robolectric.buildActivity(ManageDictionariesActivity.class).setup().get();
        // The checker exists right after setup, before any task runs, and is expected to be null
        // once the tasks have run.
        assertNotNull(IvsManager.getInstance().checker);
        runTasks();
        assertNull(IvsManager.getInstance().checker);
        assertEquals("[english_german, german_english]", listedPurchases(screen));
    }

    @Test
    public void eachGateHoldsTheCheckBack() throws Exception
    {
        account("ann", "pw", 101);
        IvsManager.startPeriodicCheck(app, true);
        assertNull("no credentials", IvsManager.getInstance().checker);
        logIn("ann", "pw");
        // The target is null because enabled is a static field.
        field(IvsConfig.class, "enabled").set(null, false);
        IvsManager.startPeriodicCheck(app, true);
        assertNull("disabled", IvsManager.getInstance().checker);
        field(IvsConfig.class, "enabled").set(null, true);
        field(LicenseManager.class, "checkPending").set(LicenseManager.getInstance(), true);
        IvsManager.startPeriodicCheck(app, true);
        // checkPending is reset before the assertion, so this gate does not hold back the later
        // ones.
        field(LicenseManager.class, "checkPending").set(LicenseManager.getInstance(), false);
        assertNull("licence check pending", IvsManager.getInstance().checker);
        setOnline(false);
        IvsManager.startPeriodicCheck(app, true);
        assertNull("offline", IvsManager.getInstance().checker);
        setOnline(true);
        // Records a check as just done, so the non-forced start on the next line falls inside the
        // 24-hour window, while the forced start after it goes ahead.
        IvsManager.markCheckTime();
        IvsManager.startPeriodicCheck(app, false);
        assertNull("checked within 24 h", IvsManager.getInstance().checker);
        IvsManager.startPeriodicCheck(app, true);
        PurchaseChecker running = IvsManager.getInstance().checker;
        // A second forced start while a check is running must keep the same checker instance, not
        // replace it.
        IvsManager.startPeriodicCheck(app, true);
        assertSame("already running", running, IvsManager.getInstance().checker);
    }

    @Test
    public void cancelledCheckOrBusyListenerLeavesInventory() throws Exception
    {
        account("ann", "pw", 101);
        logIn("ann", "pw");
        IvsManager.startPeriodicCheck(app, true);
        // Cancelled before any task runs, so nothing fetched may reach Inventory.
        IvsManager.getInstance().cancelCheck();
        runTasks();
        assertTrue(Inventory.getIvsPurchases().isEmpty());

        RecordingListener listener = new RecordingListener();
        // A listener reporting pending work is expected to end the check with no inventory change
        // and no change event.
        listener.pendingWork = true;
        IvsManager.getInstance().addListener(listener);
        IvsManager.startPeriodicCheck(app, true);
        runTasks();
        assertNull(IvsManager.getInstance().checker);
        assertTrue(Inventory.getIvsPurchases().isEmpty());
        assertTrue(listener.changes.isEmpty());
    }

    @Test
    public void unauthorizedFetchClearsAccountButGetPurchasesDoesNot() throws Exception
    {
        IvsService.Account account = account("ann", "pw", 101);
        logIn("ann", "pw");
        RecordingListener listener = new RecordingListener();
        IvsManager.getInstance().addListener(listener);
        IvsManager.startPeriodicCheck(app, true);
        runTasks();
        // The first change event lists only catalog index 0, the product for feature 101.
        assertEquals(Collections.singletonList(catalog.get(0)), listener.changes.get(0));

        // The stub now answers HTTP_CODE_401_UNAUTHORIZED_PASSWORD for the stored credentials.
        account.password = "changed";
        // getPurchases returns null on this failure yet keeps the credentials; only the periodic
        // check clears them and the inventory, and over the whole test the listener gets exactly
        // one sync request.
        assertNull(IvsManager.getPurchases(app));
        runTasks();
        assertFalse(Credentials.load(new IvsSession(app)).isEmpty());
        IvsManager.startPeriodicCheck(app, true);
        runTasks();
        assertTrue(Credentials.load(new IvsSession(app)).isEmpty());
        assertTrue(Inventory.getIvsPurchases().isEmpty());
        assertEquals(1, listener.syncRequests);
    }

    @Test
    public void fetchKeepsActiveProductsOfThisPlatformPreferringLongest() throws Exception
    {
        long now = System.currentTimeMillis();
        IvsService.Account account = account("ann", "pw");
        logIn("ann", "pw");
        // An account with no products gives an empty map, not null.
        assertEquals(Collections.emptyMap(), IvsManager.getPurchases(app));
        account.addProduct(101, null, Platform.IOS);
        account.addProduct(102, null, Platform.ANY);
        // The iOS product for 101 is dropped and the ANY product for 102 kept, leaving only
        // catalog index 1.
        assertEquals(Collections.singleton(catalog.get(1)), IvsManager.getPurchases(app).keySet());

        IvsProduct later = product(102, now + 2000);
        IvsProduct forever = product(103, null);
        // For 102, now+2000 beats now+1000, and for 103 the never-expiring product beats now+5000.
        // Feature 104 adds no entry, so two entries are expected.
        Map<Product, IvsProduct> purchases = IvsManager.mapProductsToPurchases(Arrays.asList(product(102, now + 1000), later,
                product(103, now + 5000), forever, product(104, null)));
        assertEquals(2, purchases.size());
        assertSame(later, purchases.get(catalog.get(1)));
        assertSame(forever, purchases.get(catalog.get(2)));
        // A product that expired a second ago gives an empty map.
        assertTrue(IvsManager.mapProductsToPurchases(Collections.singletonList(product(101, now - 1000))).isEmpty());
    }

    @Test
    public void syncReportsDeletedAndRegisteredProducts()
    {
        Map<Product, IvsProduct> purchases = new HashMap<Product, IvsProduct>();
        purchases.put(catalog.get(0), null);
        purchases.put(catalog.get(1), null);
        // Inventory starts with indexes 0 and 1; null values are allowed because only the keys are
        // compared here.
        Inventory.setIvsPurchases(purchases);
        purchases.remove(catalog.get(0));
        purchases.put(catalog.get(2), product(103, null));
        purchases.put(catalog.get(1), product(102, null));
        LinkedList<Product> registered = new LinkedList<Product>();
        LinkedList<Product> deleted = new LinkedList<Product>();

        // Against the stored keys {0, 1}, the new keys {1, 2} give deleted [0] and registered [2].
        // Index 1 is in both and is not reported, even though its value changed.
        assertTrue(IvsManager.syncProducts(purchases, registered, deleted));
        assertEquals(Collections.singletonList(catalog.get(0)), deleted);
        assertEquals(Collections.singletonList(catalog.get(2)), registered);
        // The same map now yields false, so the first call is expected to have stored it in
        // Inventory.
        assertFalse(IvsManager.syncProducts(purchases, new LinkedList<Product>(), deleted));
        registered.clear();
        // With true, every current product is reported as registered, two here; a null map gives
        // false.
        assertTrue(IvsManager.syncProducts(purchases, registered, true, deleted));
        assertEquals(2, registered.size());
        assertFalse(IvsManager.syncProducts(null, registered, true, deleted));
    }

    @Test
    public void availableUntilIsTheUtcDate()
    {
        TimeZone zone = TimeZone.getDefault();
        // Kiritimati is UTC+14. 1700000000000 ms falls at 22:13:20 UTC, so the local calendar
        // already shows the next day, and the expected text proves the UTC date is used.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try
        {
            assertEquals("Available until 14.11.2023", IvsManager.formatAvailableUntil(1700000000000L).toString());
        }
        finally
        {
            // The default zone is JVM-wide, so it is restored even if the assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
