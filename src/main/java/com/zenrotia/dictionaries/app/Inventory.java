/*
 * Holds two process-wide lists of owned products: the IVS-account products, which setIvsPurchases
 * replaces as a whole, and store products paired with their Purchase record. The IVS list is
 * guarded by the class lock and handed out only as copies, while the store list is returned as the
 * live object, so callers add to it and clear it in place.
 */
package com.zenrotia.dictionaries.app;

import android.util.Pair;

import com.zenrotia.dictionaries.app.data.Product;
import com.paragon.component.ivs.model.IvsProduct;
import com.paragon.vending.Purchase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The products the user owns: those from the IVS account, and the store's purchases.
 */
public final class Inventory
{
    private static final LinkedList<Product> ivsPurchases = new LinkedList<Product>();
    private static final List<Pair<Product, Purchase>> storePurchases = new ArrayList<Pair<Product, Purchase>>();

    /**
     * A new list each call, so callers may remove purchases while iterating it.
     */
    public static synchronized LinkedList<Product> getIvsPurchases()
    {
        return new LinkedList<Product>(ivsPurchases);
    }

    public static synchronized void removeIvsPurchase(Product product)
    {
        ivsPurchases.remove(product);
    }

    /**
     * The map's keys become the IVS purchases.
     */
    public static synchronized void setIvsPurchases(Map<Product, IvsProduct> purchases)
    {
        ivsPurchases.clear();
        // The map's values are dropped; only which products are owned is kept, in the map's
        // iteration order.
        ivsPurchases.addAll(purchases.keySet());
    }

    /**
     * Neither synchronized nor copied: the tests add to this list and clear it directly.
     */
    public static List<Pair<Product, Purchase>> getStorePurchases()
    {
        return storePurchases;
    }
}
