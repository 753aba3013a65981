/*
 * Sends AsyncTasks to an executor named explicitly, serial or pooled, so their ordering does not
 * depend on the platform's default for execute.
 */
package com.zenrotia.dictionaries.app;

import android.os.AsyncTask;

public final class TaskExecutor
{
    /**
     * Runs the task after those started before it, one at a time.
     */
    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params)
    {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    /**
     * Runs the task beside the others, on the thread pool.
     */
    @SafeVarargs
    public static <Params> void executeConcurrently(AsyncTask<Params, ?, ?> task, Params... params)
    {
        // Tasks sent here keep no order relative to each other or to the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
