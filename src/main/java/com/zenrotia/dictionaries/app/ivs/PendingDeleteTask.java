/*
 * Runs a deleteAccount call off the main thread with the given session and credentials. Back on
 * the main thread, it removes the three pending-delete keys from the IVS preferences only when the
 * status is OK; any other status leaves them in place for a later attempt.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.paragon.component.ivs.IvsClient;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.IvsResponse;
import com.paragon.component.ivs.result.ResultCode;

/**
 * Asks the service to delete an account. Once done the stored pending request is dropped;
 * otherwise it stays for the next start.
 */
final class PendingDeleteTask extends AsyncTask<Void, Void, IvsResponse>
{
    final Application application;
    final IvsSession session;
    final Credentials deletedCreds;

    PendingDeleteTask(Application application, IvsSession session, Credentials deletedCreds)
    {
        this.application = application;
        this.session = session;
        this.deletedCreds = deletedCreds;
    }

    @Override
    protected IvsResponse doInBackground(Void... params)
    {
        // A new client is made for each run, built on the caller's session.
        return new IvsClient(session).deleteAccount(deletedCreds);
    }

    @Override
    protected void onPostExecute(IvsResponse response)
    {
        if (response.getStatus() == ResultCode.OK)
        {
            // All three keys are removed in a single edit, so none of them is left behind on its
            // own.
            application.getSharedPreferences("IVS", Context.MODE_PRIVATE).edit().remove("PENDING_DELETE_REQUEST_USER_KEY").remove("PENDING_DELETE_REQUEST_PASS_KEY").remove("PENDING_DELETE_REQUEST_FB_TOKEN_KEY").apply();
        }
    }
}
