/*
 * Retries a deferred account deletion once connectivity returns. It calls savePendingDelete again,
 * which rewrites the pending-delete preferences and either starts the delete task or defers again
 * while still offline.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Application;

import com.paragon.component.ivs.model.Credentials;

final class PendingDeleteRunnable implements Runnable {
    final Application application;
    final IvsSession session;
    final Credentials deletedCreds;

    PendingDeleteRunnable(Application application, final IvsSession session, final Credentials deletedCreds) {
        this.application = application;
        this.session = session;
        this.deletedCreds = deletedCreds;
    }

    @Override
    public final void run() {
        IvsManager.savePendingDelete(application, session, deletedCreds);
    }
}
