/*
 * Sends one RegisterRequest off the main thread. When the status is OK, it drops that request from
 * the ones stored for the credentials' login; any other status keeps it stored.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.app.Application;
import android.os.AsyncTask;

import com.paragon.component.ivs.IvsClient;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.IvsResponse;
import com.paragon.component.ivs.model.RegisterRequest;
import com.paragon.component.ivs.result.ResultCode;

/**
 * Sends one register request for the given account. Once accepted it is removed from the
 * requests stored for that login; otherwise it stays for the next start.
 */
final class RegisterPurchaseTask extends AsyncTask<Void, Void, IvsResponse>
{
    final Application application;
    final IvsSession session;
    final Credentials creds;
    final RegisterRequest request;

    RegisterPurchaseTask(Application application, IvsSession session, Credentials creds, RegisterRequest request)
    {
        this.application = application;
        this.session = session;
        this.creds = creds;
        this.request = request;
    }

    @Override
    protected IvsResponse doInBackground(Void... params)
    {
        // A new client is made for each task, built on the given session.
        return new IvsClient(session).registerPurchase(creds, request);
    }

    @Override
    protected void onPostExecute(IvsResponse response)
    {
        if (response.getStatus() == ResultCode.OK)
        {
            // Holds the Application's lock while the stored requests are rewritten, so any other
            // code that holds the same lock sees them whole.
            synchronized (application)
            {
                IvsManager.forgetRegisterRequest(application, creds.getLogin(), request);
            }
        }
    }
}
