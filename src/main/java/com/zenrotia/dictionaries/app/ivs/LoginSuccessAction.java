/*
 * Confirm action for the dialog shown when login finds no known purchased product. It only
 * notifies listeners of a product change with an empty list of added products.
 */
package com.zenrotia.dictionaries.app.ivs;

import com.zenrotia.dictionaries.app.data.Product;

import java.util.LinkedList;

final class LoginSuccessAction implements DialogConfirmListener {
    final LoginTask task;

    LoginSuccessAction(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onConfirm(MessageDialog dialog) {
        final LinkedList<Product> purchasesAdded = new LinkedList<Product>();
        IvsManager.notifyProductsChanged(purchasesAdded);
    }
}
