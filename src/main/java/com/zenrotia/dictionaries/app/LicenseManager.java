/*
 * A single eagerly created instance reports whether a licence check is running; the flag is
 * volatile, so a read from any thread sees the latest write.
 */
package com.zenrotia.dictionaries.app;

public final class LicenseManager
{
    private static final LicenseManager instance = new LicenseManager();

    /**
     * True while a licence check runs. No part of this module starts one.
     */
    private volatile boolean checkPending;

    private LicenseManager()
    {
    }

    public static LicenseManager getInstance()
    {
        return instance;
    }

    public boolean isCheckPending()
    {
        return checkPending;
    }
}
