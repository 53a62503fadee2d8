// Stand-in for the support library's FragmentTabHost: a TabHost whose tabs show framework
// fragments in a container, each made once and then detached and attached again.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the support library's FragmentTabHost, this keeps no current tab in saved instance state.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
    private final Map<String, Bundle> arguments = new HashMap<String, Bundle>();
    private final Map<String, android.app.Fragment> fragments = new HashMap<String, android.app.Fragment>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private OnTabChangeListener listener;
    private android.app.Fragment shown;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    public void addTab(TabSpec spec, Class<?> fragmentClass, Bundle args) {
        spec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(FragmentTabHost.this.context);
            }
        });
        classes.put(spec.getTag(), fragmentClass);
        arguments.put(spec.getTag(), args);
        addTab(spec);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown == null && getCurrentTabTag() != null) {
            show(getCurrentTabTag());
        }
    }

    @Override
    public void onTabChanged(String tag) {
        show(tag);
        if (listener != null) {
            listener.onTabChanged(tag);
        }
    }

    /**
     * Unlike the support library, this detaches and attaches again even when tag is already shown,
     * and never reuses fragments the manager holds by tag.
     */
    private void show(String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (shown != null) {
            transaction.detach(shown);
        }
        shown = fragments.get(tag);
        if (shown == null) {
            shown = android.app.Fragment.instantiate(context, classes.get(tag).getName(), arguments.get(tag));
            fragments.put(tag, shown);
            transaction.add(containerId, shown, tag);
        } else {
            transaction.attach(shown);
        }
        transaction.commit();
    }
}
