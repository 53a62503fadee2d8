/*
 * Extends the support library's FragmentTabHost with pass-through constructors only; each forwards
 * the context and, where given, the attribute set, and the three-argument one forwards just those
 * two.
 */
package com.valrarex.app.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class FragmentTabHostProxy extends FragmentTabHost {

    public FragmentTabHostProxy(Context context) {
        super(context);
    }

    public FragmentTabHostProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentTabHostProxy(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs);
    }
}
