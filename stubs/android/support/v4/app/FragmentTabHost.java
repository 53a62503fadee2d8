// Stand-in for the support library's FragmentTabHost: a TabHost whose tabs show framework fragments.
package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class FragmentTabHost extends TabHost {
    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
