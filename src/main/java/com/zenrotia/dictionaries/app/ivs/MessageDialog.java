/*
 * Joins the optional extra onto the message on a new line, and sets itself as its own dismiss
 * callback so that every dismissal is forwarded to the confirm listener.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Activity;
import android.text.TextUtils;

/**
 * A message, with an optional extra line, and an OK button. Its confirm listener runs when it is
 * dismissed.
 */
public class MessageDialog extends ActionDialog implements DismissCallback
{
    private DialogConfirmListener confirmListener;

    public MessageDialog(Activity activity, CharSequence message)
    {
        this(activity, message, null);
    }

    public MessageDialog(Activity activity, CharSequence message, String extra)
    {
        // For example, a message with the extra 423 shows the message, a line break, then 423, as
        // in the locked-account dialog the tests check.
        super(activity, extra == null ? message : TextUtils.concat(message, "\n", extra));
        dismissCallback = this;
    }

    public MessageDialog setConfirmListener(DialogConfirmListener listener)
    {
        confirmListener = listener;
        // Returns this so that construction and setting the listener can be chained.
        return this;
    }

    @Override
    public void onDismiss(ActionDialog dialog)
    {
        if (confirmListener != null)
        {
            confirmListener.onConfirm(this);
        }
    }
}
