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
                return list.contains(c.getUrl());
            else
                return list.contains(c.getPath());
        }

        return false;
    }

    /**
     * Returns one slot per listing across all catalogs, in order; a slot holds the catalog referer
     * only if one chapter of that listing matches the catalog urls, otherwise null.
     */
    public static String[] pickUrls(List<Catalog> catalogs) {
        int size = 0;
        for (Catalog catalog : catalogs) {
            size += catalog.getListings().size();
        }

        String[] urls = new String[size];
        // Reused as the write index after sizing the array.
        size = 0;

        boolean bHttp;
        for (Catalog catalog : catalogs) {
            for (Listing catalogListing : catalog.getListings()) {
                urls[size] = null;
                if (catalog.getUrls() != null && catalog.getUrls().size() > 0) {
                    // Whether chapters match by URL or by path is decided from the first catalog
                    // url only.
                    bHttp = catalog.getUrls().get(0).toLowerCase(Locale.US).startsWith("http://");
                    for (Chapter c : catalogListing.getChapters()) {
                        if (bHttp && catalog.getUrls().contains(c.getUrl())) {
                            urls[size] = catalog.getReferer();
                            break;
                        } else if (!bHttp && catalog.getUrls().contains(c.getPath())) {
                            urls[size] = catalog.getReferer();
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
