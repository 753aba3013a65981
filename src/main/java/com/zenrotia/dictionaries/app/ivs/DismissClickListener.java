/*
 * Dismisses the action dialog it was given, whichever view was clicked.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ActionDialog dialog;

    DismissClickListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
