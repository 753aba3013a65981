package com.zenrotia.dictionaries.app.ivs;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.LicenseManager;
import com.zenrotia.dictionaries.app.R;
import com.zenrotia.dictionaries.app.TaskExecutor;
import com.zenrotia.dictionaries.app.data.Catalog;
import com.zenrotia.dictionaries.app.data.IvsConfig;
import com.zenrotia.dictionaries.app.data.IvsProductIds;
import com.zenrotia.dictionaries.app.data.Product;
import com.zenrotia.dictionaries.app.util.NetworkUtils;
import com.paragon.component.ivs.IvsClient;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.Feature;
import com.paragon.component.ivs.model.IvsProduct;
import com.paragon.component.ivs.model.IvsResponse;
import com.paragon.component.ivs.model.Platform;
import com.paragon.component.ivs.model.RegisterRequest;
import com.paragon.component.ivs.result.IvsException;
import com.paragon.component.ivs.result.ResultCode;
import com.paragon.dictionary.LaunchApplication;
import com.paragon.vending.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IVS lifecycle management, purchase checker and shared logic.
 *
 */
public final class IvsManager
{
    private static IvsManager instance;
    /**
     * Time of the last successful fetch or login. It starts at 0, so the first unforced check
     * always passes the delay test.
     */
    private static final AtomicLong lastCheckTime = new AtomicLong(0);

    /**
     * Listeners for product changes, sync requests and readiness checks. As a set, adding the same
     * listener twice has no effect.
     */
    HashSet<PurchaseListener> listeners = new HashSet<PurchaseListener>();

    /**
     * Non-null while a check is running. startPeriodicCheck starts no other check until
     * releaseChecker or cancelCheck clears it.
     */
    PurchaseChecker checker;

    private IvsManager()
    {
        // just singleton
    }

    /**
     * Looks from a list of products for a product encoded in a specified string.
     *
     * @param products source list.
     * @param productId product encoded in a string.
     * @return found product or null.
     */
    private static IvsProduct findActiveProduct(List<IvsProduct> products, String productId)
    {
        // A product qualifies when any of its feature ids, as a string, equals productId and it
        // has not expired. A null productId matches nothing, so null is returned.
        // ProductComparator picks among several matches and the first one wins.
        List<IvsProduct> found = new ArrayList<IvsProduct>();
        for (IvsProduct product : products)
        {
            for (Feature feature : product.getFeatures())
            {
                if (feature.getId().toString().equals(productId))
                {
                    // A null expiration never expires. Otherwise it must be later than the current
                    // time in milliseconds.
                    boolean activeProduct = product.getExpirationTime() == null || product.getExpirationTime() > Calendar.getInstance().getTimeInMillis();
                    if (activeProduct)
                    {
                        found.add(product);
                    }
                }
            }
        }
        if (!found.isEmpty())
        {
            if (found.size() > 1)
            {
                Collections.sort(found, new ProductComparator());
            }
            return found.get(0);
        }
        return null;
    }

    /**
     * Formats a string that shows date based on the specified timestamp with the same format every locale.
     */
    public static CharSequence formatAvailableUntil(Long timestamp)
    {
        // The fixed pattern, US locale and UTC give the same text for a timestamp on every device,
        // e.g. 0 gives 01.01.1970. A null timestamp throws when it is unboxed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Every %date% placeholder in the resource string is replaced.
        return LaunchApplication.getInstance().getResources().getString(R.string.ivs_prod_available_until).replaceAll("%date%",
                sdf.format(new Date(timestamp)));
    }

    /**
     * Takes a list of purchased products and returns map of local product -> IVS purchase.
     */
    public static HashMap<Product, IvsProduct> mapProductsToPurchases(List<IvsProduct> offeredProducts)
    {
        // Only catalog products whose IVS id matches an active offered product get an entry.
        // Unmatched products, and those without an IVS id, are left out rather than mapped to
        // null.
        HashMap<Product, IvsProduct> purchases = new HashMap<Product, IvsProduct>();
        Catalog catalog = Catalog.getInstance();
        for (Product product : catalog.getProducts())
        {
            String ivsString = IvsProductIds.getIvsId(product);
            IvsProduct offeredProduct = findActiveProduct(offeredProducts, ivsString);
            if (offeredProduct != null)
                purchases.put(product, offeredProduct);
        }
        return purchases;
    }

    public static Map<Product, IvsProduct> getPurchases(Context context)
    {
        // Never clears credentials. It returns null on any non-OK status.
        return fetchPurchases(context, false);
    }

    /**
     * Returns null on any non-OK status and an empty map when the server lists no products.
     * Otherwise it returns the platform-filtered mapping. Only an OK response resets the check
     * timer.
     */
    public static Map<Product, IvsProduct> fetchPurchases(Context context, boolean clearOnFail)
    {
        Map<Product, IvsProduct> result = null;
        IvsSession session = new IvsSession(context);
        IvsClient ivsClient = new IvsClient(session);
        IvsResponse response = ivsClient.fetchPurchases();
        ResultCode status = response.getStatus();
        if (status == ResultCode.OK)
        {
            markCheckTime();
            if (response.getProducts() == null || response.getProducts().isEmpty())
            {
                result = Collections.emptyMap();
            }
            else
            {
                // Only Android and platform-independent products count.
                List<IvsProduct> offeredProducts = IvsClient.filterByPlatform(response.getProducts(), Platform.ANDROID, Platform.ANY);
                result = mapProductsToPurchases(offeredProducts);
            }
        }
        else if (clearOnFail)
        {
            // Only these three unauthorized codes clear the stored credentials and IVS purchases.
            // Other failures leave both in place.
            if (status == ResultCode.HTTP_CODE_401_UNAUTHORIZED || status == ResultCode.HTTP_CODE_401_UNAUTHORIZED_LOGIN || status == ResultCode.HTTP_CODE_401_UNAUTHORIZED_PASSWORD)
            {
                // The clearing runs later on the main thread, not on the caller's thread. This
                // method still returns null.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new ClearPurchasesRunnable(context));
            }
        }
        return result;
    }

    /**
     * Updates last check time with current time.
     */
    public static void markCheckTime()
    {
        lastCheckTime.set(System.currentTimeMillis());
    }

    /**
     * Resumes work cut short earlier: a pending account deletion and stored purchase registrations
     * for the current login. Nothing happens when IVS is disabled.
     */
    public static void restorePendingRequests(Application application)
    {
        if (IvsConfig.isEnabled())
        {
            // Restore interrupted deletion request
            final SharedPreferences ivsPrefs = application.getSharedPreferences("IVS", Context.MODE_PRIVATE);
            // A deletion is resumed only when both a user and a password entry exist.
            if (ivsPrefs.contains("PENDING_DELETE_REQUEST_USER_KEY") && ivsPrefs.contains("PENDING_DELETE_REQUEST_PASS_KEY"))
            {
                IvsSession session = new IvsSession(application);
                String deletingUser = ivsPrefs.getString("PENDING_DELETE_REQUEST_USER_KEY", null);
                String currentUser = Credentials.load(session).getLogin();
                if (TextUtils.equals(currentUser, deletingUser))
                {
                    // The user pending deletion is the current user: drop the pending request
                    application.getSharedPreferences("IVS", Context.MODE_PRIVATE).edit().remove("PENDING_DELETE_REQUEST_USER_KEY").remove("PENDING_DELETE_REQUEST_PASS_KEY").remove("PENDING_DELETE_REQUEST_FB_TOKEN_KEY").apply();
                }
                else
                {
                    Credentials deletedCreds = null;
                    try
                    {
                        if (ivsPrefs.contains("PENDING_DELETE_REQUEST_PASS_KEY"))
                        {
                            deletedCreds = Credentials.fromPassword(session, deletingUser, ivsPrefs.getString("PENDING_DELETE_REQUEST_PASS_KEY", null));
                        }
                        else
                        {
                            deletedCreds = Credentials.fromFacebookToken(deletingUser, ivsPrefs.getString("PENDING_DELETE_REQUEST_FB_TOKEN_KEY", null));
                        }
                        // Rewrites the pending entries and then either runs the deletion now or
                        // waits for connectivity.
                        savePendingDelete(application, session, deletedCreds);
                    }
                    catch (IvsException e)
                    {
                        // The pending entries stay stored, so the next restore tries again.
                        e.printStackTrace();
                    }
                }
            }
            // Restore interrupted IAP register requests
            String login = Credentials.load(new IvsSession(application)).getLogin();
            Set<RegisterRequest> registerRequests = loadRegisterRequests(application, login);
            // Requests are stored per login, so only those saved under the currently loaded login
            // are passed back through registerPurchaseRequest.
            for (RegisterRequest request : registerRequests)
            {
                // This is the same lock that registerPurchase holds. The load, add and save of the
                // stored request list does not interleave between these callers.
                synchronized (application)
                {
                    // Forgotten first, or registerPurchaseRequest drops it as a duplicate of itself.
                    forgetRegisterRequest(application, login, request);
                    registerPurchaseRequest(application, request);
                }
            }
        }
    }

    /**
     * Saves delete request data into storage and launches runnable for executing it.
     */
    public static void savePendingDelete(Application application, final IvsSession session, final Credentials deletedCreds)
    {
        // Written before any network attempt, so an interrupted deletion can be restored at the
        // next start. A null value given to putString removes that entry rather than storing null.
        application.getSharedPreferences("IVS", Context.MODE_PRIVATE).edit().putString("PENDING_DELETE_REQUEST_USER_KEY", deletedCreds.getLogin()).putString("PENDING_DELETE_REQUEST_PASS_KEY", deletedCreds.getPassword()).putString("PENDING_DELETE_REQUEST_FB_TOKEN_KEY", deletedCreds.getFacebookToken()).apply();

        if (NetworkUtils.isNetworkAvailable())
        {
            TaskExecutor.executeConcurrently(new PendingDeleteTask(application, session, deletedCreds), new Void[0]);
        }
        else
        {
            // When offline, a one-shot connectivity receiver calls savePendingDelete again.
            deferPendingDelete(application, session, deletedCreds);
        }
    }

    /**
     * Ignored when IVS is disabled or the item has no IVS id. A purchase with unparsable time,
     * state or id throws a NumberFormatException, which is caught here and only logged.
     */
    public static void registerPurchase(Application application, Product item, Purchase purchase)
    {
        if (!IvsConfig.isEnabled())
            return;
        if (IvsProductIds.getIvsId(item) == null)
            return;
        try
        {
            synchronized (application)
            {
                RegisterRequest request = new RegisterRequest(purchase.orderId, item.id, purchase.purchaseToken, purchase.signature,
                        Long.parseLong(purchase.purchaseTime), Integer.parseInt(purchase.purchaseState),
                        Integer.parseInt(IvsProductIds.getIvsId(item)));
                registerPurchaseRequest(application, request);
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    private static void runOnConnectivityRestored(Application application, Runnable runnable)
    {
        // Each call registers a new receiver. It unregisters after the first broadcast that finds
        // the network available, so the runnable runs at most once per call.
        application.registerReceiver(new ConnectivityReceiver(application, runnable), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Iterates the live listener set, so a callback must not add or remove listeners, or the
     * iteration throws ConcurrentModificationException.
     */
    public static void notifyProductsChanged(LinkedList<Product> added)
    {
        for (PurchaseListener listener : getInstance().listeners)
        {
            listener.onProductsChanged(added);
        }
    }

    /**
     * With force off, only products not already in the inventory are reported as registered.
     */
    public static boolean syncProducts(Map<Product, IvsProduct> purchases, List<Product> registered, LinkedList<Product> deleted)
    {
        return syncProducts(purchases, registered, false, deleted);
    }

    /**
     * Updates local inventory with purchases, returns whether products were removed or newly
     * registered. If 'force' parameter is set, products already in the inventory are registered too.
     *
     * @param purchases ivs purchases.
     * @param registered collection where all registered purchases are stored
     * @param force whether to force listener update or not.
     * @param deleted collection where deleted purchases are stored
     *
     * @return whether anything was deleted or registered.
     */
    public static boolean syncProducts(Map<Product, IvsProduct> purchases, List<Product> registered, boolean force, LinkedList<Product> deleted)
    {
        boolean changed = false;
        // A null map, which fetchPurchases returns on failure, changes nothing and returns false.
        if (purchases != null)
        {
            LinkedList<Product> inventory = Inventory.getIvsPurchases();
            for (Product product : inventory)
            {
                if (purchases.get(product) == null)
                {
                    Inventory.removeIvsPurchase(product);
                    deleted.add(product);
                    changed = true;
                }
            }
            Inventory.setIvsPurchases(purchases);
            for (Product product : purchases.keySet())
            {
                // Example: inventory {A, B} and purchases {B, C} put A in deleted and C in
                // registered, and return true. With force, B is reported too. The contains check
                // keeps registered free of duplicates, and a product already listed does not set
                // changed.
                if (force || !inventory.contains(product))
                {
                    if (!registered.contains(product))
                    {
                        registered.add(product);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Loads register purchase requests from given context.
     *
     * @return collection of pending requests saved in storage.
     */
    static Set<RegisterRequest> loadRegisterRequests(Application application, String username)
    {
        Set<RegisterRequest> requests;
        SharedPreferences ivsPrefs = application.getSharedPreferences("IVS", Context.MODE_PRIVATE);
        String requestsJson = ivsPrefs.getString("PENDING_REGISTER_IAP_REQUEST_KEY_" + username, null);
        if (requestsJson != null)
        {
            requests = new HashSet<RegisterRequest>(RegisterRequest.fromJson(requestsJson));
        }
        else
        {
            requests = new HashSet<RegisterRequest>();
        }
        return requests;
    }

    /**
     * Removes a request from those stored for the given login.
     */
    static void forgetRegisterRequest(Application application, String username, RegisterRequest request)
    {
        Set<RegisterRequest> requests = loadRegisterRequests(application, username);
        requests.remove(request);
        application.getSharedPreferences("IVS", Context.MODE_PRIVATE).edit().putString("PENDING_REGISTER_IAP_REQUEST_KEY_" + username, RegisterRequest.toJson(requests)).apply();
    }

    /**
     * Registers all available purchases that are listed in local inventory.
     */
    public static void registerAvailablePurchases(final Application application)
    {
        // registerPurchase skips items without an IVS id, and registerPurchaseRequest drops
        // duplicates.
        for (final Pair<Product, Purchase> product : Inventory.getStorePurchases())
        {
            registerPurchase(application, product.first, product.second);
        }
    }

    static void registerPurchaseRequest(final Application application, final RegisterRequest request)
    {
        IvsSession session = new IvsSession(application);
        Credentials creds = Credentials.load(session);
        // Without stored credentials nothing is queued or sent.
        if (creds.isEmpty())
        {
            return;
        }
        Set<RegisterRequest> registerRequests = loadRegisterRequests(application, creds.getLogin());
        if (registerRequests.contains(request))
        {
            // A request equal to one already stored is logged and dropped.
            Log.w("shdd", "IVS register purchase. Request duplicate: " + request.productId + " " + request.purchaseState);
            return;
        }
        registerRequests.add(request);
        // Saved before sending, so restorePendingRequests can find it after a restart.
        application.getSharedPreferences("IVS", Context.MODE_PRIVATE).edit().putString("PENDING_REGISTER_IAP_REQUEST_KEY_" + creds.getLogin(), RegisterRequest.toJson(registerRequests)).apply();

        if (NetworkUtils.isNetworkAvailable())
        {
            TaskExecutor.executeConcurrently(new RegisterPurchaseTask(application, session, creds, request), new Void[0]);
        }
        else
        {
            // When offline, RegisterPurchaseRunnable calls this method again once the network is
            // back.
            runOnConnectivityRestored(application, new RegisterPurchaseRunnable(application, request));
        }
    }

    /**
     * Checks if enough time passed since last check or it is forced.
     *
     * @param context Used to check online conditions.
     * @param force Force check regardless of time.
     */
    public static void startPeriodicCheck(Context context, boolean force)
    {
        // IVS disabled
        if (!IvsConfig.isEnabled())
        {
            return;
        }
        // No credentials - so no purchases
        Credentials creds = Credentials.load(new IvsSession(context));
        if (creds.isEmpty())
        {
            return;
        }
        // If purchase checker is already running, return
        if (getInstance().checker != null)
        {
            return;
        }
        // Deferred while the license manager has a check pending.
        if (LicenseManager.getInstance().isCheckPending())
        {
            return;
        }
        // Skip checks if offline
        if (!NetworkUtils.isOnline(context))
        {
            return;
        }
        // Example: after a check at 1,000 ms, an unforced check starts only once the clock passes
        // 86,401,000 ms. A failed fetch leaves the time unchanged.
        if (force || System.currentTimeMillis() - lastCheckTime.get() > IvsConstants.PENDING_CHECK_DELAY)
        {
            getInstance().cancelCheck();
            // Assigned before start(), so a repeat call sees a running checker and returns.
            getInstance().checker = new PurchaseChecker(context);
            getInstance().checker.start();
        }
    }

    /**
     * Saves the pending delete request again when network connection is restored.
     */
    static void deferPendingDelete(Application application, final IvsSession session, final Credentials deletedCreds)
    {
        runOnConnectivityRestored(application, new PendingDeleteRunnable(application,session,deletedCreds));
    }

    /**
     * Notifies listeners that there are some updates to handle.
     *
     * @return always false.
     */
    static boolean hasPendingUpdates()
    {
        // TODO: why notify them?
        // The results of checkReady are discarded.
        for (PurchaseListener listener : getInstance().listeners)
        {
            listener.checkReady();
        }
        return false;
    }

    /**
     * Checks if any of the PurchaseListeners are performing an asynchronous task,
     * actual only at the time of this method call.
     *
     * @return true if any listener is working, false otherwise.
     */
    static boolean hasPendingListenerWork()
    {
        boolean hasPendingTasks = false;
        for (PurchaseListener listener : getInstance().listeners)
        {
            // |= does not short-circuit, so every listener is asked even after one reports work.
            hasPendingTasks |= listener.hasPendingWork();
        }
        return hasPendingTasks;
    }

    /**
     * Retrieves singleton object.
     *
     * @return singleton instance.
     */
    public static IvsManager getInstance()
    {
        // Created on first call without a lock, so the first call must come from a single thread.
        return instance == null ? instance = new IvsManager() : instance;
    }

    /**
     * Forgets the given checker if it is the current one.
     */
    final void releaseChecker(PurchaseChecker finished)
    {
        // Compared by identity, so a checker that finishes after being replaced does not clear its
        // successor.
        if (this.checker == finished)
        {
            this.checker = null;
        }
    }

    public final void addListener(PurchaseListener listener)
    {
        this.listeners.add(listener);
    }

    public final void cancelCheck()
    {
        if (this.checker != null)
        {
            // Set before stop(). stop() cancels only a task that has not finished.
            this.checker.stopped = true;
            this.checker.stop();
            this.checker = null;
        }
    }

    public final void removeListener(PurchaseListener listener)
    {
        this.listeners.remove(listener);
    }
}
