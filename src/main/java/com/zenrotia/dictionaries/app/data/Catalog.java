/*
 * Builds, once and under the class lock, a list of Products from the catalog_products resource
 * array, in the array's order.
 */
package com.zenrotia.dictionaries.app.data;

import com.paragon.dictionary.LaunchApplication;
import com.zenrotia.dictionaries.app.R;

import java.util.ArrayList;
import java.util.List;

public final class Catalog
{
    private static Catalog instance;

    private final List<Product> products = new ArrayList<Product>();

    private Catalog(String[] productIds)
    {
        for (String id : productIds)
        {
            products.add(new Product(id));
        }
    }

    public static synchronized Catalog getInstance()
    {
        if (instance == null)
        {
            instance = new Catalog(LaunchApplication.getInstance().getResources().getStringArray(R.array.catalog_products));
        }
        return instance;
    }

    public List<Product> getProducts()
    {
        // Returns the live list; IvsProductIds depends on each position here matching the same
        // position in the catalog_ivs_ids array.
        return products;
    }
}
