package com.zenrotia.dictionaries.app.data;

import android.content.res.Resources;

import com.paragon.dictionary.LaunchApplication;
import com.zenrotia.dictionaries.app.R;

import java.util.Arrays;

public final class IvsProductIds
{
    /**
     * The product's IVS feature id, or null when it has none.
     */
    public static String getIvsId(Product product)
    {
        Resources resources = LaunchApplication.getInstance().getResources();
        int index = Arrays.asList(resources.getStringArray(R.array.catalog_products)).indexOf(product.id);
        String[] ivsIds = resources.getStringArray(R.array.catalog_ivs_ids);
        return index < 0 || ivsIds[index].isEmpty() ? null : ivsIds[index];
    }
}
