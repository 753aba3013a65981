package com.paragon.component.ivs.model;

/**
 * Replacement for the IVS client library's feature: the numeric id a product unlocks.
 */
public final class Feature
{
    private final Integer id;

    public Feature(Integer id)
    {
        this.id = id;
    }

    public Integer getId()
    {
        return id;
    }
}
