package com.paragon.component.ivs;

import com.paragon.component.ivs.model.Credentials;
import com.paragon.component.ivs.model.IvsProduct;
import com.paragon.component.ivs.model.IvsResponse;
import com.paragon.component.ivs.model.Platform;
import com.paragon.component.ivs.model.RegisterRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the IVS client library: sends each request, with this device's id from the
 * session, to the in-process stand-in service (IvsService) instead of the network.
 */
public final class IvsClient
{
    private final Session session;

    public IvsClient(Session session)
    {
        this.session = session;
    }

    public IvsResponse login(Credentials credentials)
    {
        return IvsService.getInstance().login(credentials, session.getDeviceId());
    }

    /**
     * Lists the products of the account whose credentials the session holds.
     */
    public IvsResponse fetchPurchases()
    {
        return IvsService.getInstance().fetchProducts(Credentials.load(session), session.getDeviceId());
    }

    public IvsResponse registerPurchase(Credentials credentials, RegisterRequest request)
    {
        return IvsService.getInstance().registerPurchase(credentials, request);
    }

    public IvsResponse deleteAccount(Credentials credentials)
    {
        return IvsService.getInstance().deleteAccount(credentials);
    }

    /**
     * Keeps the products of the given platforms.
     */
    public static List<IvsProduct> filterByPlatform(List<IvsProduct> products, Platform... platforms)
    {
        List<IvsProduct> filtered = new ArrayList<IvsProduct>();
        for (IvsProduct product : products)
        {
            if (Arrays.asList(platforms).contains(product.getPlatform()))
            {
                filtered.add(product);
            }
        }
        return filtered;
    }
}
