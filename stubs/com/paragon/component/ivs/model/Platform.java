package com.paragon.component.ivs.model;

/**
 * Replacement for the IVS client library's platform of a product; ANY is platform-independent.
 */
public enum Platform
{
    ANDROID,
    IOS,
    ANY
}
