package com.paragon.vending;

/**
 * Stand-in for the billing library's purchase record: the store's fields as strings, as the
 * billing flow hands them over.
 */
public final class Purchase
{
    public final String orderId;
    public final String purchaseToken;
    public final String signature;
    public final String purchaseTime;
    public final String purchaseState;

    public Purchase(String orderId, String purchaseToken, String signature, String purchaseTime, String purchaseState)
    {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }
}
