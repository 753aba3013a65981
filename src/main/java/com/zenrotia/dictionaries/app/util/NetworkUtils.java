/*
 * Reports whether the system has a connected active network, either for a given context or through
 * the launch application.
 */
package com.zenrotia.dictionaries.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.paragon.dictionary.LaunchApplication;

public final class NetworkUtils
{
    public static boolean isOnline(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline; the tests'
        // setOnline(false) produces exactly this case.
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAvailable()
    {
        return isOnline(LaunchApplication.getInstance());
    }
}
