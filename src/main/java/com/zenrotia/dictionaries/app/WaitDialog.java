package com.zenrotia.dictionaries.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, shown while a request runs.
 */
public class WaitDialog extends ProgressDialog
{
    public WaitDialog(Context context, CharSequence message)
    {
        super(context);
        setIndeterminate(true);
        setMessage(message);
    }
}
