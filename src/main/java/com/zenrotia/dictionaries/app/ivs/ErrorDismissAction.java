/*
 * Confirm action for the generic login error dialog; it ends the login flow through
 * onLoginFinished.
 */
package com.zenrotia.dictionaries.app.ivs;

final class ErrorDismissAction implements DialogConfirmListener {
    final LoginTask task;

    ErrorDismissAction(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onConfirm(MessageDialog dialog) {
        task.onLoginFinished();
    }
}
