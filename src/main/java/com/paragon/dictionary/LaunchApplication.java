/*
 * Keeps the running Application in a static field from onCreate on, so Branding, Catalog,
 * IvsConfig and NetworkUtils can reach resources and services without a Context, and then asks
 * IvsManager to restore pending requests.
 */
package com.paragon.dictionary;

import android.app.Application;

import com.zenrotia.dictionaries.app.ivs.IvsManager;

public class LaunchApplication extends Application
{
    private static LaunchApplication instance;

    public static LaunchApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        IvsManager.restorePendingRequests(this);
    }
}
