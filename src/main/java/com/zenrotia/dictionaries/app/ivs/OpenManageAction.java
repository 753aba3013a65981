/*
 * Confirm action for the logged-in dialog; it opens the manage-dictionaries screen from the login
 * task's activity without calling onLoginFinished.
 */
package com.zenrotia.dictionaries.app.ivs;

import com.zenrotia.dictionaries.app.Navigator;
import com.zenrotia.dictionaries.app.Screen;

final class OpenManageAction implements DialogConfirmListener {
    final LoginTask task;

    OpenManageAction(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onConfirm(MessageDialog dialog) {
        Navigator.open(task.activity, Screen.MY_DICTIONARIES_MANAGE);
    }
}
