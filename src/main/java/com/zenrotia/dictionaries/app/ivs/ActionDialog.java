/*
 * Shows a message with a single button; the button and every other kind of dismissal pass through
 * onDismiss to dismissCallback, which subclasses such as MessageDialog set.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zenrotia.dictionaries.app.R;

/**
 * A dialog with a message and one button that dismisses it. On dismiss it calls its callback.
 */
public class ActionDialog extends Dialog implements DialogInterface.OnDismissListener
{
    /**
     * Package-visible so that subclasses can set it; when it is null, dismissal does nothing
     * further.
     */
    DismissCallback dismissCallback;

    public ActionDialog(Activity activity, CharSequence message)
    {
        super(activity);
        setContentView(R.layout.ivs_action_dialog);
        ((TextView) findViewById(R.id.ivs_dialog_message)).setText(message);
        findViewById(R.id.ivs_dialog_button).setOnClickListener(new DismissClickListener(this));
        // Any dismissal reaches the callback, including the back key or an outside touch, not only
        // the button.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (dismissCallback != null)
        {
            dismissCallback.onDismiss(this);
        }
    }
}
