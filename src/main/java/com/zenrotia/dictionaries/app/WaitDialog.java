/*
 * A ProgressDialog whose message is set once, in the constructor.
 */
package com.zenrotia.dictionaries.app;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog extends ProgressDialog
{
    public WaitDialog(Context context, CharSequence message)
    {
        super(context);
        setMessage(message);
    }
}
