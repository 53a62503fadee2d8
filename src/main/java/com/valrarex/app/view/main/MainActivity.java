/*
 * Builds three fragment tabs on a FragmentTabHostProxy, opens the reader center on its favourites
 * or the search screen from two buttons, and keeps an EmptyViewObserver on BookUpdateCache's
 * change observable from onCreate to onDestroy. trackTab raises the static tabChanging flag,
 * schedules a ResetFlagTask on the daemon timer for 500 ms later and logs the tag to
 * AnalyticsHelper.
 */
package com.valrarex.app.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.service.BookUpdateCache;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.FragmentTabHostProxy;
import com.valrarex.app.view.readercenter.ReaderCenterActivity;

import java.util.Timer;

/**
 * The home screen: channels, tags and new scans in tabs, and the ways to search and to the reader
 * center.
 */
public class MainActivity extends BaseActivity {
	/** Set while a tab change settles. */
	static boolean tabChanging = false;
	FragmentTabHostProxy tabHost;
	/**
	 * A daemon timer does not keep the process alive; onDestroy cancels it, which discards any
	 * task still scheduled.
	 */
	private final Timer timer = new Timer(true);
	private EmptyViewObserver updateObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = (FragmentTabHostProxy) findViewById(android.R.id.tabhost);
		// Setup gives the host its fragment manager and content container before the tabs are
		// added.
		tabHost.setup(this, getFragmentManager(), R.id.tab_content);
		tabHost.addTab(tabHost.newTabSpec("10").setIndicator(getString(R.string.tab_channels)), ChannelListFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("30").setIndicator(getString(R.string.tab_tags)), TagListFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("40").setIndicator(getString(R.string.tab_new)), NewScanFragment.class, null);
		tabHost.setOnTabChangedListener(new TabChangeListener(this));

		findViewById(R.id.reader_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ReaderCenterActivity.class).putExtra("MODE", ReaderCenterActivity.FAVORITES));
			}
		});
		findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, BookSearchActivity.class));
			}
		});
		updateObserver = new EmptyViewObserver(this);
		BookUpdateCache.changeObservable.registerObserver(updateObserver);
		// Called once by hand so the screen matches the cache's current state before any change
		// arrives.
		updateObserver.onChanged();
	}

	void trackTab(String tag) {
		tabChanging = true;
		timer.schedule(new ResetFlagTask(this), 500);
		AnalyticsHelper.logEvent("Tab", tag);
	}

	@Override
	protected void onDestroy() {
		BookUpdateCache.changeObservable.unregisterObserver(updateObserver);
		timer.cancel();
		super.onDestroy();
	}
}
