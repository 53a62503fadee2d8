package com.valrarex.app.view.book;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valrarex.app.R;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseActivity;
import com.valrarex.app.view.offline.OfflinePageTaskManager;
import com.valrarex.app.view.offline.OfflinePageListFragment;

/**
 * The reader of the current chapter. A PAGE_POS extra opens it at that page, an OFFLINE extra reads
 * downloaded chapters only; back then goes to the book's detail.
 */
public class BookPagesActivity extends BaseActivity {
	PageTaskManager pages;
	Animation arrowShowAnim, arrowHideAnim;
	private BookPagesController controller;
	private PageListFragment pageList;
	private boolean offline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SettingUtil.orientation);
		setContentView(R.layout.activity_book_pages);
		arrowShowAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		arrowHideAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		offline = getIntent().getBooleanExtra("OFFLINE", false);
		// Offline reading swaps in the offline task manager here and the matching fragment in
		// refreshPages.
		pages = offline ? new OfflinePageTaskManager() : new PageTaskManager();
		controller = new BookPagesController(this);
		arrowHideAnim.setAnimationListener(controller);
		// The controller must exist first, as the new fragment gets it as its callback.
		refreshPages();
		controller.updatePageArrows();
	}

	/**
	 * Builds the page list again, for the current reading direction and orientation.
	 */
	void refreshPages() {
		// A new fragment each time. replace drops the old one, while the same page task manager
		// carries over.
		pageList = offline ? new OfflinePageListFragment() : new PageListFragment();
		pageList.callback = controller;
		pageList.picLoader = pages;
		getFragmentManager().beginTransaction().replace(R.id.page_list, pageList).commit();
	}

	PageListFragment getPageListFragment() {
		return pageList;
	}

	@Override
	protected void onDestroy() {
		// Stops the controller's clock before the screen goes away.
		controller.cancelClockTimer();
		super.onDestroy();
	}
}
