/*
 * Checks that an account delete saved as pending is carried out against IvsService, and that the
 * pending marker in the IVS preferences is cleared only when the delete succeeds. A wrong password
 * or being offline keeps the marker, and a connectivity broadcast retries it. At app start, a
 * pending delete for a login other than the signed-in one is resumed, while one for the signed-in
 * login is dropped without deleting that account.
 */
package com.zenrotia.dictionaries.app.ivs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.paragon.component.ivs.IvsService;
import com.paragon.component.ivs.model.Credentials;

import org.junit.Test;

public class PendingDeleteTest extends IvsTestBase
{
    private void savePendingDelete(String login, String password) throws Exception
    {
        // Credentials.fromPassword throws IvsException for a blank login or password, hence the
        // throws clause.
        IvsSession session = new IvsSession(app);
        IvsManager.savePendingDelete(app, session, Credentials.fromPassword(session, login, password));
    }

    private boolean pending()
    {
        // Only the user key is tested; the password key may stay behind without counting as
        // pending.
        return ivsPrefs().contains("PENDING_DELETE_REQUEST_USER_KEY");
    }

    @Test
    public void pendingDeleteDeletesTheAccount() throws Exception
    {
        account("bob", "pw");
        savePendingDelete("bob", "pw");
        assertTrue(pending());
        runTasks();
        assertFalse(pending());
        assertNull(IvsService.getInstance().getAccount("bob"));
    }

    @Test
    public void failedOrOfflineDeleteStaysUntilItSucceeds() throws Exception
    {
        account("bob", "pw");
        // The stub's deleteAccount answers HTTP_CODE_401_UNAUTHORIZED_PASSWORD for "wrong", so the
        // marker must survive the run.
        savePendingDelete("bob", "wrong");
        runTasks();
        assertTrue(pending());

        setOnline(false);
        savePendingDelete("bob", "pw");
        runTasks();
        // With the correct password but no connection, the account must still exist after the
        // tasks run.
        assertNotNull(IvsService.getInstance().getAccount("bob"));
        setOnline(true);
        // setOnline alone is not followed by a run here; the connectivity broadcast is what
        // triggers the retry.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runTasks();
        assertFalse(pending());
        assertNull(IvsService.getInstance().getAccount("bob"));
    }

    @Test
    public void appStartResumesAnotherUsersDeleteAndDropsTheCurrentUsers() throws Exception
    {
        account("ann", "pw");
        account("bob", "pw");
        logIn("ann", "pw");
        // The keys are written directly with an empty password, which fromPassword rejects, and
        // the test expects the marker to remain after onCreate.
        ivsPrefs().edit().putString("PENDING_DELETE_REQUEST_USER_KEY", "bob").putString("PENDING_DELETE_REQUEST_PASS_KEY", "").apply();
        app.onCreate();
        runTasks();
        assertTrue(pending());

        // Only the password is replaced, so the user key still names bob and the next start
        // deletes that account.
        ivsPrefs().edit().putString("PENDING_DELETE_REQUEST_PASS_KEY", "pw").apply();
        app.onCreate();
        runTasks();
        assertNull(IvsService.getInstance().getAccount("bob"));

        // ann is the signed-in login, so this start is expected to clear the marker and keep ann's
        // account.
        ivsPrefs().edit().putString("PENDING_DELETE_REQUEST_USER_KEY", "ann").putString("PENDING_DELETE_REQUEST_PASS_KEY", "pw").apply();
        app.onCreate();
        runTasks();
        assertFalse(pending());
        assertNotNull(IvsService.getInstance().getAccount("ann"));
    }
}
