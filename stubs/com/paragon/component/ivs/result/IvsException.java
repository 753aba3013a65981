package com.paragon.component.ivs.result;

/**
 * Replacement for the IVS client library's exception: thrown for input the client refuses.
 */
public final class IvsException extends Exception
{
    public IvsException(String message)
    {
        super(message);
    }
}
