package com.valrarex.app.util;

import com.valrarex.catalog.Catalog;
import com.valrarex.catalog.Chapter;
import com.valrarex.catalog.Listing;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RefererUtil {

    public static boolean listContainsUrl(boolean bHttp, List<String> list, Chapter c) {
        if (list != null) {
            if (bHttp)
                return list.contains(c.getHref());
            else
                return list.contains(c.getAnchor());
        }

        return false;
    }

    public static String[] pickUrls(List<Catalog> catalogs) {
        int size = 0;
        for (Catalog catalog : catalogs) {
            size += catalog.getSections().size();
        }

        // One slot per section across all catalogs, in order; catalogs with 2 and 3 sections give
        // 5 slots, each holding the catalog's ISBN if any entry of that section matches, else
        // null.
        String[] urls = new String[size];
        size = 0;

        boolean bHttp;
        for (Catalog catalog : catalogs) {
            for (Listing catalogListing : catalog.getSections()) {
                urls[size] = null;
                if (catalog.getTags() != null && catalog.getTags().size() > 0) {
                    // Only the first tag decides the mode, so every entry is compared by a single
                    // field for the whole section.
                    bHttp = catalog.getTags().get(0).toLowerCase(Locale.US).startsWith("http://");
                    for (Chapter c : catalogListing.getEntries()) {
                        if (bHttp && catalog.getTags().contains(c.getHref())) {
                            urls[size] = catalog.getIsbn();
                            break;
                        } else if (!bHttp && catalog.getTags().contains(c.getAnchor())) {
                            urls[size] = catalog.getIsbn();
                            break;
                        }
                    }
                }
                size++;
            }
        }
        return urls;
    }

    public static boolean isHttpList(List<String> urls) {
        if (urls != null && urls.size() > 0)
            return urls.get(0).toLowerCase(Locale.US).startsWith("http://");
        else
            return false;
    }
}
