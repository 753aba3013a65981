/*
 * A dictionary identified by its id string; it prints as its id and compares by identity.
 */
package com.zenrotia.dictionaries.app.data;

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
