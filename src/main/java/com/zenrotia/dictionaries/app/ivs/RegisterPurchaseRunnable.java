/*
 * Re-submits a stored purchase registration request once connectivity returns. It holds the
 * application lock that the other registration paths also take, so the stored request set is read
 * and rewritten by one path at a time.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Application;

import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.RegisterRequest;

final class RegisterPurchaseRunnable implements Runnable {
    final Application application;
    final RegisterRequest request;

    RegisterPurchaseRunnable(Application application, RegisterRequest request) {
        this.application = application;
        this.request = request;
    }

    @Override
    public final void run() {
        synchronized (application)
        {
            // The request is stored already: forgotten first, or it is dropped as a duplicate.
            IvsManager.forgetRegisterRequest(application, Credentials.load(new IvsSession(application)).getLogin(), request);
            IvsManager.registerPurchaseRequest(application, request);
        }
    }
}
