/*
 * Gets product changes, resync requests and readiness checks from IvsManager, and reports pending
 * work.
 */
package com.zenrotia.dictionaries.app.ivs;

import com.zenrotia.dictionaries.app.data.Product;

import java.util.LinkedList;

public interface PurchaseListener
{
    void onProductsChanged(LinkedList<Product> purchasesToDownload);

    boolean hasPendingWork();

    void onSyncRequested();

    boolean checkReady();
}
