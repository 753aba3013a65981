/*
 * Waits for the network to come back. On each broadcast it checks availability, and once the
 * network is up it unregisters itself and runs its callback.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrotia.dictionaries.app.util.NetworkUtils;

final class ConnectivityReceiver extends BroadcastReceiver {
    final Application application;
    final Runnable callback;

    ConnectivityReceiver(Application application, Runnable callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable())
        {
            // Unregistering before the callback runs keeps later connectivity broadcasts from
            // running it again.
            application.unregisterReceiver(this);
            callback.run();
        }
    }
}
