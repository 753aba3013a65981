/*
 * Looks up a product's IVS id by its position in the catalog, which must match its position in the
 * catalog_ivs_ids array.
 */
package com.zenrotia.dictionaries.app.data;

import com.paragon.dictionary.LaunchApplication;
import com.zenrotia.dictionaries.app.R;

public final class IvsProductIds
{
    /**
     * The product's IVS feature id, or null when it has none.
     */
    public static String getIvsId(Product product)
    {
        int index = Catalog.getInstance().getProducts().indexOf(product);
        String[] ivsIds = LaunchApplication.getInstance().getResources().getStringArray(R.array.catalog_ivs_ids);
        // Product does not override equals, so indexOf matches only the catalog's own instances;
        // any other instance gives -1 and so null.
        return index < 0 || ivsIds[index].isEmpty() ? null : ivsIds[index];
    }
}
