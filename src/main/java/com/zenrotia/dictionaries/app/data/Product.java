package com.zenrotia.dictionaries.app.data;

/**
 * A catalog product.
 */
public final class Product
{
    public final String id;

    public Product(String id)
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return id;
    }
}
