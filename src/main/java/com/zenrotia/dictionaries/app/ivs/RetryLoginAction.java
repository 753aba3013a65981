/*
 * Confirm action for the bad username or password dialog; it calls onLoginFinished.
 */
package com.zenrotia.dictionaries.app.ivs;

final class RetryLoginAction implements DialogConfirmListener {
    final LoginTask task;

    RetryLoginAction(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onConfirm(MessageDialog dialog) {
        task.onLoginFinished();
    }
}
