/*
 * Holds the minimum gap between unforced purchase checks: 24 × 60 × 60 × 1000 = 86,400,000 ms.
 */
package com.zenrotia.dictionaries.app.ivs;

public final class IvsConstants
{
    public static final long PENDING_CHECK_DELAY = 24 * 60 * 60 * 1000L; //24 hrs
}
