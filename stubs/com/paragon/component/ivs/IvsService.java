package com.paragon.component.ivs;

import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.Feature;
import com.paragon.component.ivs.model.IvsError;
import com.paragon.component.ivs.model.IvsProduct;
import com.paragon.component.ivs.model.IvsResponse;
import com.paragon.component.ivs.model.Platform;
import com.paragon.component.ivs.model.RegisterRequest;
import com.paragon.component.ivs.result.ResultCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the IVS web service, in process: it holds the accounts (login, password, owned
 * products, linked devices, device limit, a locked flag) that the tests and the start example
 * seed, and works out every answer from them.
 */
public final class IvsService
{
    /**
     * Error code given with ERROR when the account is locked.
     */
    public static final int ERROR_ACCOUNT_LOCKED = 423;

    private static final IvsService instance = new IvsService();

    private final Map<String, Account> accounts = new HashMap<String, Account>();

    public static IvsService getInstance()
    {
        return instance;
    }

    public synchronized Account addAccount(String login, String password, int deviceLimit)
    {
        Account account = new Account(password, deviceLimit);
        accounts.put(login, account);
        return account;
    }

    public synchronized Account getAccount(String login)
    {
        return accounts.get(login);
    }

    /**
     * Links the device unless the account has its most devices already.
     */
    synchronized IvsResponse login(Credentials credentials, String deviceId)
    {
        Account account = accounts.get(credentials.getLogin());
        ResultCode status = authenticate(account, credentials);
        if (status == ResultCode.OK && !account.devices.contains(deviceId))
        {
            status = account.devices.size() < account.deviceLimit && account.devices.add(deviceId) ? ResultCode.OK : ResultCode.HTTP_CODE_403_FORBIDDEN_DEVICE_LIMIT;
        }
        return answer(status, account, credentials);
    }

    /**
     * A device not linked to the account gets a plain 401.
     */
    synchronized IvsResponse fetchProducts(Credentials credentials, String deviceId)
    {
        Account account = accounts.get(credentials.getLogin());
        ResultCode status = authenticate(account, credentials);
        if (status == ResultCode.OK && !account.devices.contains(deviceId))
        {
            status = ResultCode.HTTP_CODE_401_UNAUTHORIZED;
        }
        return answer(status, account, credentials);
    }

    /**
     * Adds the purchased feature to the account as a never-expiring Android product.
     */
    synchronized IvsResponse registerPurchase(Credentials credentials, RegisterRequest request)
    {
        Account account = accounts.get(credentials.getLogin());
        ResultCode status = authenticate(account, credentials);
        if (status == ResultCode.OK)
        {
            account.addProduct(request.featureId, null, Platform.ANDROID);
        }
        return answer(status, account, credentials);
    }

    synchronized IvsResponse deleteAccount(Credentials credentials)
    {
        ResultCode status = authenticate(accounts.get(credentials.getLogin()), credentials);
        if (status == ResultCode.OK)
        {
            accounts.remove(credentials.getLogin());
        }
        return answer(status, null, credentials);
    }

    private static ResultCode authenticate(Account account, Credentials credentials)
    {
        if (account == null)
        {
            return ResultCode.HTTP_CODE_401_UNAUTHORIZED_LOGIN;
        }
        if (!Objects.equals(account.password, credentials.getPassword()))
        {
            return ResultCode.HTTP_CODE_401_UNAUTHORIZED_PASSWORD;
        }
        return account.locked ? ResultCode.ERROR : ResultCode.OK;
    }

    private static IvsResponse answer(ResultCode status, Account account, Credentials credentials)
    {
        if (status != ResultCode.OK)
        {
            return new IvsResponse(status, null, null, status == ResultCode.ERROR ? new IvsError(ERROR_ACCOUNT_LOCKED) : null);
        }
        return new IvsResponse(status, account == null ? null : account.getProducts(), credentials, null);
    }

    public static final class Account
    {
        public String password;
        public boolean locked;
        final int deviceLimit;
        final List<IvsProduct> products = new ArrayList<IvsProduct>();
        final Set<String> devices = new HashSet<String>();

        Account(String password, int deviceLimit)
        {
            this.password = password;
            this.deviceLimit = deviceLimit;
        }

        public void addProduct(int featureId, Long expirationTime, Platform platform)
        {
            synchronized (instance)
            {
                products.add(new IvsProduct(Collections.singletonList(new Feature(featureId)), expirationTime, platform));
            }
        }

        public List<IvsProduct> getProducts()
        {
            synchronized (instance)
            {
                return new ArrayList<IvsProduct>(products);
            }
        }
    }
}
