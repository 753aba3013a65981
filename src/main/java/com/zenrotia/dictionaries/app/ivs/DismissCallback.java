/*
 * Receives the action dialog that was dismissed.
 */
package com.zenrotia.dictionaries.app.ivs;

public interface DismissCallback
{
    void onDismiss(ActionDialog dialog);

}
