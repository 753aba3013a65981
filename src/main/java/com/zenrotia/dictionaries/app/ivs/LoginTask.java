/*
 * Runs one IVS login in the background and shows the outcome. onPreExecute builds the session and
 * a cancelable wait dialog, doInBackground waits briefly and sends the login request, and
 * onPostExecute dismisses the dialog and branches on the response status. On success it saves the
 * returned credentials, replaces the inventory's IVS purchases, queues registration of store
 * purchases, then shows a message or opens the manage screen. On failure it shows an error dialog
 * whose confirm action may call onLoginFinished, which subclasses define and which cancelling the
 * wait dialog also calls.
 */
package com.zenrotia.dictionaries.app.ivs;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.zenrotia.dictionaries.app.Inventory;
import com.zenrotia.dictionaries.app.Navigator;
import com.zenrotia.dictionaries.app.R;
import com.zenrotia.dictionaries.app.Screen;
import com.zenrotia.dictionaries.app.WaitDialog;
import com.zenrotia.dictionaries.app.data.Product;
import com.paragon.ActionBarActivity;
import com.paragon.component.ivs.IvsClient;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.IvsProduct;
import com.paragon.component.ivs.model.IvsResponse;
import com.paragon.component.ivs.model.Platform;
import com.slovoed.branding.Branding;

import java.util.HashMap;
import java.util.List;

/**
 * Login task. Waits briefly before sending the login request.
 */
public abstract class LoginTask extends AsyncTask
{
    final ActionBarActivity activity;
    /**
     * Created in onPreExecute on the main thread, then read by the background login and by
     * onPostExecute.
     */
    private IvsSession session;
    private final Credentials credentials;
    /**
     * Shown in onPreExecute and dismissed when a result arrives, unless the task was cancelled.
     */
    private WaitDialog progressDialog;

    public LoginTask(ActionBarActivity activity, Credentials credentials)
    {
        this.activity = activity;
        this.credentials = credentials;
    }

    /**
     * Waits 200 ms before logging in; an interruption during the wait, as cancel(true) causes,
     * returns null without sending the request.
     */
    private IvsResponse performLogin()
    {
        try
        {
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
            return null;
        }
        Log.e("shdd", "login: " + credentials.getLogin());
        return new IvsClient(session).login(credentials);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return performLogin();
    }

    @Override
    protected void onPostExecute(Object object)
    {
        IvsResponse response = (IvsResponse) object;
        // A cancelled login leaves the dialog to CancelLoginListener, which has already dismissed
        // it.
        if (isCancelled())
            return;
        progressDialog.dismiss();

        switch (response.getStatus())
        {
            case OK:
                // Mark check time
                IvsManager.markCheckTime();
                List<IvsProduct> offeredProducts = IvsClient.filterByPlatform(response.getProducts(),
                        Platform.ANDROID,
                        Platform.ANY);
                // Maps each catalog product to its chosen active IVS product; catalog products
                // with no matching unexpired feature are left out.
                HashMap<Product, IvsProduct> products = IvsManager.mapProductsToPurchases(offeredProducts);
                // True when no offered product passes the platform filter or none maps to the
                // catalog. For example, if the only Android product has expired, products is empty
                // and the flag is true.
                boolean unknownProductPurchased = offeredProducts.isEmpty() || products.isEmpty();
                // Save session
                Credentials.save(response.getCredentials(), session);
                // Update inventory and register products on server
                Inventory.setIvsPurchases(products);
                // Runs after the credentials are saved, because registerPurchaseRequest returns
                // early on empty credentials and stores pending requests under the login.
                IvsManager.registerAvailablePurchases(activity.getApplication());
                // Calls checkReady on every listener; its return value is always false and is
                // ignored here.
                IvsManager.hasPendingUpdates();
                // Notify login success
                String message;
                if (unknownProductPurchased)
                {
                    // %ivs_my% becomes the branded account name and %linebreaks% becomes two HTML
                    // breaks before Html.fromHtml renders the text.
                    message = activity.getString(R.string.ivs_bought_product_not_found).replaceAll("%ivs_my%", Branding.getInstance().getIvsAccountName(activity)).replaceAll("%linebreaks%", "<br/><br/>");
                    // Confirming only notifies listeners with an empty list; this success path
                    // does not call onLoginFinished.
                    new MessageDialog(activity, Html.fromHtml(message)).setConfirmListener(new LoginSuccessAction(this)).show();
                }
                else
                {
                    // Branding chooses between a dialog whose confirm opens the manage screen and
                    // a toast followed by opening that screen at once.
                    if (Branding.getInstance().showLoggedInDialog())
                    {
                        message = activity.getString(R.string.ivs_logged_in_dialog).replaceAll("%ivs_my%", Branding.getInstance().getIvsAccountName(activity)).replaceAll("%linebreaks%", "<br/><br/>");
                        new MessageDialog(activity, Html.fromHtml(message)).setConfirmListener(new OpenManageAction(this)).show();
                    }
                    else
                    {
                        // replace treats %username% literally; the login is wrapped in bold tags
                        // for Html.fromHtml.
                        message = activity.getString(R.string.ivs_logged_in_toast).replace("%username%", "<b>" + response.getCredentials().getLogin() + "</b>");
                        // Show toast
                        Toast.makeText(activity, Html.fromHtml(message), Toast.LENGTH_LONG).show();
                        // Call manage dictionaries
                        Navigator.open(activity, Screen.MY_DICTIONARIES_MANAGE);
                    }
                }

                break;
            // Login and password rejections share one message, and confirming it calls
            // onLoginFinished.
            case HTTP_CODE_401_UNAUTHORIZED_LOGIN:
            case HTTP_CODE_401_UNAUTHORIZED_PASSWORD:
                // Bad login for sure
                new MessageDialog(activity, activity.getString(R.string.ivs_error_bad_username_or_password)).setConfirmListener(new RetryLoginAction(this)).show();
                break;
            // This dialog gets no confirm listener here, so onLoginFinished is not called from it.
            case HTTP_CODE_403_FORBIDDEN_DEVICE_LIMIT:
                // Notify user he has exceeded maximum link credential limit
                message = activity.getString(R.string.ivs_error_max_devices_limit_exceeded).replaceAll("%ivs_my%", Branding.getInstance().getIvsAccountName(activity));
                new MessageDialog(activity, message).show();
                break;
            // Any other status, including a plain HTTP_CODE_401_UNAUTHORIZED, shows the generic
            // error.
            default:
                // Some other error
                String extra = null;
                // Both the error and its code are checked, so a response without details shows the
                // message with a null extra.
                if (response.getError() != null && response.getError().getCode() != null)
                {
                    extra = String.valueOf(response.getError().getCode());
                }
                new MessageDialog(activity, activity.getText(R.string.ivs_error), extra).setConfirmListener(new ErrorDismissAction(this)).show();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // Built from the application context before doInBackground needs it.
        session = new IvsSession(activity.getApplicationContext());
        progressDialog = new WaitDialog(activity, activity.getString(R.string.ivs_loginning));
        progressDialog.setCancelable(true);
        // Cancelling the dialog cancels the task through CancelLoginListener, which also calls
        // onLoginFinished.
        progressDialog.setOnCancelListener(new CancelLoginListener(this));
        progressDialog.show();
    }

    /**
     * Called when the user confirms a bad-credentials or generic error dialog or cancels the wait
     * dialog; successful logins do not call it.
     */
    protected abstract void onLoginFinished();
}
