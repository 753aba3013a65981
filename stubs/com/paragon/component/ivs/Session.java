package com.paragon.component.ivs;

/**
 * Replacement for the IVS client library's session: the app's storage for the client's values
 * and this device's id.
 */
public interface Session
{
    String getValue(String key);

    /**
     * A null value removes the key.
     */
    void setValue(String key, String value);

    String getDeviceId();
}
