/*
 * Fetches the account's purchases in the background. Unless the check was stopped or a listener is
 * busy, it syncs them into the inventory and notifies listeners. The PurchaseChecker is released
 * on both the finish path and the cancel path.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.os.AsyncTask;

import com.zenrotia.dictionaries.app.data.Product;
import com.paragon.component.ivs.model.IvsProduct;

import java.util.LinkedList;
import java.util.Map;

final class PurchaseCheckTask extends AsyncTask<Void, Void, Map<Product, IvsProduct>>
{
    final PurchaseChecker checker;

    PurchaseCheckTask(PurchaseChecker checker)
    {
        this.checker = checker;
    }

    @Override
    protected Map<Product, IvsProduct> doInBackground(Void... params)
    {
        return IvsManager.fetchPurchases(checker.context, true);
    }

    @Override
    protected void onPostExecute(Map<Product, IvsProduct> purchases)
    {
        // Released before the early return below, so every run that finishes gives the checker
        // back.
        IvsManager.getInstance().releaseChecker(checker);
        // A stopped check, or a listener still busy, leaves the inventory as it is.
        if (checker.stopped || IvsManager.hasPendingListenerWork())
        {
            return;
        }
        LinkedList<Product> registered = new LinkedList<Product>();
        // Only the products that syncProducts puts in registered reach the listeners; the second
        // list is discarded.
        if (IvsManager.syncProducts(purchases, registered, new LinkedList<Product>()))
        {
            IvsManager.notifyProductsChanged(registered);
        }
    }

    @Override
    protected void onCancelled()
    {
        IvsManager.getInstance().releaseChecker(checker);
    }
}
