/*
 * Sorts IvsProducts by expiration time, treating a null time as no expiry.
 */
package com.zenrotia.dictionaries.app.ivs;

import com.paragon.component.ivs.model.IvsProduct;

import java.util.Comparator;

/**
 * Orders never-expiring products first, then the latest expiration first.
 */
final class ProductComparator implements Comparator<IvsProduct>
{
    @Override
    public int compare(IvsProduct first, IvsProduct second)
    {
        Long firstExpiration = first.getExpirationTime();
        Long secondExpiration = second.getExpirationTime();
        if (firstExpiration == null || secondExpiration == null)
        {
            // When both are null, == compares two null references and gives 0; when only one is
            // null, that product sorts first.
            return firstExpiration == secondExpiration ? 0 : firstExpiration == null ? -1 : 1;
        }
        // The arguments are reversed so that the later time comes first; for example, 200 sorts
        // before 100.
        return secondExpiration.compareTo(firstExpiration);
    }
}
