package com.paragon.component.ivs.model;

import com.paragon.component.ivs.Session;
import com.paragon.component.ivs.result.IvsException;

/**
 * Replacement for the IVS client library's account credentials: a login with a password or a
 * Facebook token, kept in the session's storage.
 */
public final class Credentials
{
    private static final String LOGIN_KEY = "IVS_LOGIN";
    private static final String PASSWORD_KEY = "IVS_PASSWORD";
    private static final String FB_TOKEN_KEY = "IVS_FB_TOKEN";

    private final String login;
    private final String password;
    private final String facebookToken;

    private Credentials(String login, String password, String facebookToken)
    {
        this.login = login;
        this.password = password;
        this.facebookToken = facebookToken;
    }

    public static Credentials fromPassword(Session session, String login, String password) throws IvsException
    {
        if (isBlank(login) || isBlank(password))
        {
            throw new IvsException("Login and password must not be empty");
        }
        return new Credentials(login, password, null);
    }

    public static Credentials fromFacebookToken(String login, String token) throws IvsException
    {
        if (isBlank(login) || isBlank(token))
        {
            throw new IvsException("Login and Facebook token must not be empty");
        }
        return new Credentials(login, null, token);
    }

    /**
     * Never null: without stored credentials the result is empty.
     */
    public static Credentials load(Session session)
    {
        return new Credentials(session.getValue(LOGIN_KEY), session.getValue(PASSWORD_KEY), session.getValue(FB_TOKEN_KEY));
    }

    public static void save(Credentials credentials, Session session)
    {
        session.setValue(LOGIN_KEY, credentials.login);
        session.setValue(PASSWORD_KEY, credentials.password);
        session.setValue(FB_TOKEN_KEY, credentials.facebookToken);
    }

    public static void clear(Session session)
    {
        save(new Credentials(null, null, null), session);
    }

    public boolean isEmpty()
    {
        return isBlank(login);
    }

    public String getLogin()
    {
        return login;
    }

    public String getPassword()
    {
        return password;
    }

    public String getFacebookToken()
    {
        return facebookToken;
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.isEmpty();
    }
}
