package com.paragon.component.ivs.model;

import com.paragon.component.ivs.result.ResultCode;

import java.util.List;

/**
 * Replacement for the IVS client library's answer: status, the account's products, the
 * credentials it accepted and, on failure, the service's error.
 */
public final class IvsResponse
{
    private final ResultCode status;
    private final List<IvsProduct> products;
    private final Credentials credentials;
    private final IvsError error;

    public IvsResponse(ResultCode status, List<IvsProduct> products, Credentials credentials, IvsError error)
    {
        this.status = status;
        this.products = products;
        this.credentials = credentials;
        this.error = error;
    }

    public ResultCode getStatus()
    {
        return status;
    }

    public List<IvsProduct> getProducts()
    {
        return products;
    }

    public Credentials getCredentials()
    {
        return credentials;
    }

    public IvsError getError()
    {
        return error;
    }
}
