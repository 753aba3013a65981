/*
 * Handles cancellation of the login wait dialog by cancelling the login task with interruption,
 * dismissing the dialog, then calling the task's finish hook.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.content.DialogInterface;

final class CancelLoginListener implements DialogInterface.OnCancelListener {
    final LoginTask task;

    CancelLoginListener(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
        dialog.dismiss();
        task.onLoginFinished();
    }
}
