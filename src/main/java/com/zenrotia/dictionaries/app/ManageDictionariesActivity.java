/*
 * The screen reads a login and password, starts a LoginTask on the serial executor, and redraws
 * its purchase list from Inventory whenever IvsManager calls back through PurchaseListener. It
 * registers with IvsManager in onCreate and unregisters in onDestroy. The loginTask field is the
 * only state it shares with the task: it is set on click, cleared by onLoginFinished, and read by
 * hasPendingWork.
 */
package com.zenrotia.dictionaries.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotia.dictionaries.app.data.Product;
import com.zenrotia.dictionaries.app.ivs.IvsManager;
import com.zenrotia.dictionaries.app.ivs.IvsSession;
import com.zenrotia.dictionaries.app.ivs.LoginTask;
import com.zenrotia.dictionaries.app.ivs.PurchaseListener;
import com.paragon.ActionBarActivity;
import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.result.IvsException;

import java.util.LinkedList;

/**
 * The my-dictionaries screen: logs in to the IVS account and lists the dictionaries it holds.
 */
public class ManageDictionariesActivity extends ActionBarActivity implements PurchaseListener, View.OnClickListener
{
    private EditText loginView;
    private EditText passwordView;
    private TextView purchasesView;
    private LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        loginView = (EditText) findViewById(R.id.ivs_login);
        passwordView = (EditText) findViewById(R.id.ivs_password);
        purchasesView = (TextView) findViewById(R.id.ivs_purchases);
        findViewById(R.id.ivs_login_button).setOnClickListener(this);
        // Registered before the first draw, so a change reported after this point still redraws;
        // the first draw shows whatever Inventory already holds.
        IvsManager.getInstance().addListener(this);
        showPurchases();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every return to the screen asks IvsManager for a periodic check with false;
        // onSyncRequested passes true instead.
        IvsManager.startPeriodicCheck(this, false);
    }

    @Override
    protected void onDestroy()
    {
        // Removed before super.onDestroy, so the destroyed screen receives no further callbacks.
        IvsManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // Credentials.fromPassword throws IvsException for unusable input; with an empty
            // password the test expects the empty-credentials toast and no task.
            Credentials credentials = Credentials.fromPassword(new IvsSession(this), loginView.getText().toString(), passwordView.getText().toString());
            // Stored before execute, so hasPendingWork reports the login from the moment it is
            // queued.
            loginTask = new ScreenLoginTask(credentials);
            // On the serial executor, the login runs only after any task queued earlier through
            // TaskExecutor.execute.
            TaskExecutor.execute(loginTask);
        }
        catch (IvsException e)
        {
            Toast.makeText(this, R.string.ivs_error_empty_credentials, Toast.LENGTH_LONG).show();
        }
    }

    private void showPurchases()
    {
        LinkedList<Product> purchases = Inventory.getIvsPurchases();
        // Each product prints through Product.toString, one id per line; for example
        // english_german and french_spanish give two lines. An empty inventory shows the
        // no-purchases text instead.
        purchasesView.setText(purchases.isEmpty() ? getText(R.string.ivs_no_purchases) : TextUtils.join("\n", purchases));
    }

    @Override
    public void onProductsChanged(LinkedList<Product> purchasesToDownload)
    {
        // The passed list is ignored; the screen always redraws from Inventory's current copy.
        showPurchases();
    }

    @Override
    public boolean hasPendingWork()
    {
        // Null once onLoginFinished runs; until then the task's own status decides, so a task
        // whose status has reached FINISHED counts as idle.
        return loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    public void onSyncRequested()
    {
        showPurchases();
        // Redraws first, then asks IvsManager for a check with true.
        IvsManager.startPeriodicCheck(this, true);
    }

    @Override
    public boolean checkReady()
    {
        showPurchases();
        // Never holds anything back: it only redraws and reports ready.
        return true;
    }

    private final class ScreenLoginTask extends LoginTask
    {
        ScreenLoginTask(Credentials credentials)
        {
            super(ManageDictionariesActivity.this, credentials);
        }

        @Override
        protected void onLoginFinished()
        {
            // Clearing the field makes hasPendingWork false; the tests show this happens only
            // after a failure dialog is dismissed.
            loginTask = null;
        }
    }
}
