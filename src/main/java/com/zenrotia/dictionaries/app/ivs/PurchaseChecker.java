/*
 * Wraps one background purchase check. start creates a PurchaseCheckTask holding this checker and
 * runs it, and stop cancels that task with interruption unless it has finished. IvsManager keeps
 * the current checker, sets stopped before calling stop, and clears its reference through
 * releaseChecker.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrotia.dictionaries.app.TaskExecutor;
import com.zenrotia.dictionaries.app.data.Product;
import com.paragon.component.ivs.Session;
import com.paragon.component.ivs.model.IvsProduct;

import java.util.Map;

/**
 * Asynchronous checker thread for actualizing ivs purchases.
 */
final class PurchaseChecker
{
    public boolean stopped;
    final Context context;
    private Session session;
    private AsyncTask<Void,Void,Map<Product, IvsProduct>> task;

    public PurchaseChecker(Context context)
    {
        this.context = context;
        this.session = new IvsSession(context);
    }

    public final void start()
    {
        task = new PurchaseCheckTask(this);
        TaskExecutor.execute(task, new Void[]{});
    }

    protected final void stop()
    {
        if (task.getStatus() != AsyncTask.Status.FINISHED)
        {
            task.cancel(true);
        }
    }
}
