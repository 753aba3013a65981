package com.paragon.component.ivs.model;

import java.util.List;

/**
 * Replacement for the IVS client library's product owned by an account. A null expiration time
 * never expires.
 */
public final class IvsProduct
{
    private final List<Feature> features;
    private final Long expirationTime;
    private final Platform platform;

    public IvsProduct(List<Feature> features, Long expirationTime, Platform platform)
    {
        this.features = features;
        this.expirationTime = expirationTime;
        this.platform = platform;
    }

    public List<Feature> getFeatures()
    {
        return features;
    }

    public Long getExpirationTime()
    {
        return expirationTime;
    }

    public Platform getPlatform()
    {
        return platform;
    }
}
