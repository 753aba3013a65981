package com.zenrotia.dictionaries.app.ivs;

public interface DialogConfirmListener
{
    /**
     * Called once the dialog is dismissed.
     */
    void onConfirm(MessageDialog dialog);
}
