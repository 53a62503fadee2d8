/*
 * Routes a link string to a screen based on the text before its first colon, starting the matching
 * activity and reporting whether any route matched.
 */
package com.valrarex.app.service;

import android.content.Context;

import com.valrarex.app.view.book.LoadingActivity;
import com.valrarex.app.view.main.CategoryBookListActivity;

public class ActivityRouter {

    /**
     * Returns false on null input or an unknown prefix. For example, "ZONE:12" opens the category
     * list with the title and "BK:7" opens the loading screen; each is given the whole string.
     */
    public static boolean openUri(String args, String title, Context context) {
        boolean result = true;

        if (args == null || context == null) {
            return false;
        }

        int idx = args.indexOf(':');
        // With no ':' in args there is no prefix, which matches no case below.
        String prefix = idx < 0 ? "" : args.substring(0, idx);

        switch (prefix) {
            case "BK":
                LoadingActivity.start(args, context);
                break;
            case "TAG":
            case "ZONE":
                CategoryBookListActivity.startWithTitle(context, title, args);
                break;
            default:
                result = false;
        }

        return result;
    }
}
