package com.paragon.component.ivs.model;

/**
 * Replacement for the IVS client library's error part of an answer: the service's error code.
 */
public final class IvsError
{
    private final Integer code;

    public IvsError(Integer code)
    {
        this.code = code;
    }

    public Integer getCode()
    {
        return code;
    }
}
