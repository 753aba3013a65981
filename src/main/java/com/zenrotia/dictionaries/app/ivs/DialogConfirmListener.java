/*
 * Receives the MessageDialog after it has been dismissed, whatever dismissed it.
 */
package com.zenrotia.dictionaries.app.ivs;

public interface DialogConfirmListener
{
    void onConfirm(MessageDialog dialog);
}
