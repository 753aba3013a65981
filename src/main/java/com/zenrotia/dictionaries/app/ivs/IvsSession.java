/*
 * Implements the IVS client's Session over the IVS_SESSION preferences file: it stores string
 * values by key, plus a random device id that is created on the first request and reused after
 * that.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.content.Context;
import android.content.SharedPreferences;

import com.paragon.component.ivs.Session;

import java.util.UUID;

/**
 * Keeps the IVS client's values, and this device's id, in shared preferences.
 */
public final class IvsSession implements Session
{
    private final SharedPreferences preferences;

    public IvsSession(Context context)
    {
        preferences = context.getSharedPreferences("IVS_SESSION", Context.MODE_PRIVATE);
    }

    @Override
    public String getValue(String key)
    {
        // A key that is missing gives null.
        return preferences.getString(key, null);
    }

    @Override
    public void setValue(String key, String value)
    {
        // apply writes to disk in the background, but the new value is visible to later reads at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String getDeviceId()
    {
        // Each caller makes its own session; the preferences object is the one they share.
        synchronized (preferences)
        {
            String deviceId = getValue("DEVICE_ID");
            // The first call stores a random UUID and later calls return that same value, so the
            // device keeps one id across sessions.
            if (deviceId == null)
            {
                deviceId = UUID.randomUUID().toString();
                setValue("DEVICE_ID", deviceId);
            }
            return deviceId;
        }
    }
}
