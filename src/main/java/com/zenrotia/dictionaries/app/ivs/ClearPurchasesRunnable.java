/*
 * Signs the user out locally: clears stored IVS credentials, removes every IVS purchase from the
 * inventory, then asks each registered purchase listener to resync. fetchPurchases posts it to the
 * main looper after an unauthorized response when clearing on failure is requested.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.content.Context;

import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.data.Product;
import com.paragon.component.ivs.model.Credentials;

import java.util.LinkedList;

final class ClearPurchasesRunnable implements Runnable {
    final Context context;

    ClearPurchasesRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Credentials.clear(new IvsSession(context));

        // Remove IVS purchases
        LinkedList<Product> products = Inventory.getIvsPurchases();
        for (Product product : products)
        {
            Inventory.removeIvsPurchase(product);
        }
        // Notify listeners
        for (PurchaseListener listener : IvsManager.getInstance().listeners)
        {
            listener.onSyncRequested();
        }
    }
}
