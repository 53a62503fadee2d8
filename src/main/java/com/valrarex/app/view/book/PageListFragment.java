/*
 * Runs the paged reader for one chapter. It shows a horizontal list of page rows, a header and
 * footer that load the next or previous chapter, and top and bottom panels that fade in where the
 * user taps. Page downloads run through picLoader and report to picLoaderCallback, which starts an
 * ImageLoader whose result comes back to this fragment's onSuccess or onError. Per-page state
 * lives in pageStates, rebuilt by initPageStates whenever the chapter changes. picLoader and
 * callback must be assigned before onCreate, or the activity is closed.
 */
package com.valrarex.app.view.book;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.ImageLoader;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.service.BookService;
import com.valrarex.app.service.HistoryManager;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.Logger;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.HorizontalListView;
import com.valrarex.app.view.FlingViewMoveDirection;
import com.valrarex.app.view.ScrollListener;
import com.valrarex.app.view.FlingViewMoveSpeed;
import com.valrarex.catalog.Library;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PageListFragment extends Fragment implements Animation.AnimationListener, AdapterView.OnItemClickListener, PageCallback<String>, ScrollListener{
	protected HorizontalListView listView;
	protected PageListAdapter adapter;
	private View bottomPanel,topPanel, headerView, footerView, rootView;
	private boolean dayMode = true;
	private boolean initialized;
	/**
	 * Pre-built row holders, sized to the list's cache size and shared with the adapter, which
	 * polls and offers them.
	 */
	BlockingQueue<PageViewHolder> holderPool;
	private Animation hideAnimation, showAnimation;
	boolean debug = false;
	/**
	 * One entry per page position, read by bindPage and getView to draw errors, progress and
	 * whether to load the image.
	 */
	PageLoadState[] pageStates;
	private PagesLoaderCallback headerHolder, footerHolder;
	/**
	 * A non-null loader marks a chapter load in flight; PagesLoaderCallback resets both to null
	 * when the load succeeds or fails.
	 */
	ProtobufLoader<Library> nextLoader, prevLoader;
	public PageTaskManager picLoader;
	PicLoaderCallback picLoaderCallback = new PicLoaderCallback(this);

	/**
	 * Tests the list's last touch-down point against the bottom panel first, then the top one. A
	 * point inside neither opens nothing.
	 */
	final void handleTouch() {
		Rect hitRect = new Rect();
		int x = listView.getLastDownX(), y = listView.getLastDownY();
		bottomPanel.getHitRect(hitRect);
		if ( hitRect.contains(x, y)) {
			showBottomPanel();
		} else {
			topPanel.getHitRect(hitRect);
			if ( hitRect.contains(x, y)) {
				showTopPanel();
			}
		}
	}
	/**
	 * Picks the landscape or portrait header layout and wraps it in a PagesLoaderCallback that
	 * shows the next-chapter load. The initial message is kept as defaultText so it can be
	 * restored after a load.
	 */
	private void addHeader(LayoutInflater inflater,HorizontalListView list) {
		if (getOrientationType() == 0) {
			headerView = inflater.inflate(R.layout.list_page_item_header_land,list, false);
		} else {
			headerView = inflater.inflate(R.layout.list_page_item_header, list, false);
		}
		list.setHeader(headerView);
		headerHolder = new PagesLoaderCallback(this, headerView);
		TextView messageText = headerHolder.messageText;
		if (messageText != null) {
			messageText.setText(R.string.list_page_item_header);
			headerHolder.defaultText = messageText.getText();
			messageText.setOnClickListener(new NextChapterClickListener(this));
		}
	}
	/**
	 * Mirror of addHeader for the footer, which loads the previous chapter.
	 */
	private void addFooter(LayoutInflater inflater,HorizontalListView list) {
		if (getOrientationType() == 0) {
			footerView = inflater.inflate(R.layout.list_page_item_header_land,
					list, false);
		} else {
			footerView = inflater.inflate(R.layout.list_page_item_header, list,
					false);
		}
		list.setFooter(footerView);
		footerHolder = new PagesLoaderCallback(this, footerView);
		TextView messageText = footerHolder.messageText;
		if (messageText != null) {
			messageText.setText(R.string.list_page_item_header_prev);
			footerHolder.defaultText = messageText.getText();
			messageText.setOnClickListener(new PrevChapterClickListener(this));
		}
	}
	// 0 for landscape, 1 for any other orientation
	protected int getOrientationType() {
		// Reads the orientation the activity requested, not the current one, so an unspecified or
		// sensor-driven request yields 1.
		int orientation = getActivity().getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			orientation = 0;
		} else {
			orientation = 1;
		}
		return orientation;
	}
	/**
	 * Needs rootView from inflateLayout. Only the show animation has this fragment as listener, so
	 * onAnimationEnd fires when a panel finishes fading in.
	 */
	protected void initViews() {
		topPanel = rootView.findViewById(R.id.ti_top_panel);
		bottomPanel = rootView.findViewById(R.id.ti_bottom_panel);
		hideAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_out);
		showAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
		showAnimation.setAnimationListener(this);
	}
	/**
	 * Stops every page download, both header and footer callbacks and any chapter load in flight.
	 */
	protected void cancelLoaders() {
		picLoader.cancelAll();
		if (headerHolder != null) {
			headerHolder.cancel();
		}
		if (footerHolder != null) {
			footerHolder.cancel();
		}
		if (nextLoader != null) {
			nextLoader.cancel();
		}
		if (prevLoader != null) {
			prevLoader.cancel();
		}
	}
	/**
	 * Ignored while a next-chapter load is running. The index is advanced before loading; at index
	 * 4 of 5 entries, 5 is not below 5, so only the last-chapter toast appears.
	 */
	protected void loadNextChapter() {
		if (nextLoader == null) {
			int nextIndex = BookService.getChapterIndex() + 1;
			if (nextIndex < BookService.getCurrentVolume().getEntries()
					.size()) {
				BookService.setChapterIndex(nextIndex);
				nextLoader = BookService.loadVolume(headerHolder);
				headerHolder.progressBar.setVisibility(View.VISIBLE);
				headerHolder.messageText.setVisibility(View.INVISIBLE);
			} else {
				// getActivity is null once the fragment is detached, so the application context is
				// used instead.
				Toast.makeText(
						(getActivity() == null ? AppVars.appContext : getActivity()),
						R.string.page_list_last_chapter_reached,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Like loadNextChapter but moving back; at index 0 the computed -1 fails the check and the
	 * first-chapter toast appears.
	 */
	protected void loadPrevChapter() {
		if (prevLoader == null) {
			int prevIndex = BookService.getChapterIndex() - 1;
			if (prevIndex > -1) {
				BookService.setChapterIndex(prevIndex);
				prevLoader = BookService.loadVolume(footerHolder);
				footerHolder.progressBar.setVisibility(View.VISIBLE);
				footerHolder.messageText.setVisibility(View.INVISIBLE);
			} else {
				Toast.makeText(
						getActivity() == null ? AppVars.appContext : getActivity(),
						R.string.page_list_first_chapter_reached,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Shows the bottom panel and hides the top one with a fade-out. When the fade-in ends,
	 * onAnimationEnd sets both panels to GONE, so the panel stays only for the animation's length.
	 */
	public void showBottomPanel() {
		bottomPanel.setVisibility(View.VISIBLE);
		topPanel.setVisibility(View.INVISIBLE);
		topPanel.setAnimation(hideAnimation);
		bottomPanel.startAnimation(showAnimation);
		listView.onBottomPanelShown();
	}
	public void showTopPanel() {
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.INVISIBLE);
		bottomPanel.setAnimation(hideAnimation);
		topPanel.startAnimation(showAnimation);
		listView.onTopPanelShown();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// rootView is built in onCreate, so here it is only returned; it stays null when onCreate
		// took its error branch.
		return rootView;
	}
	/**
	 * Draws a page's non-image state: the switcher goes to child 1 and the number shown is
	 * one-based (position 0 shows 1). Then either the stored error text or, once progress is above
	 * 0, the progress bar is visible.
	 */
	public void bindPage(int pos, PageViewHolder holder) {
		holder.switcher.setDisplayedChild(1);
		holder.pageNumber.setText(String.valueOf(pos + 1));
		if (pageStates[pos].errorMessage != null) {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.errorText.setText(pageStates[pos].errorMessage);
			holder.errorText.setVisibility(View.VISIBLE);
		} else {
			if (pageStates[pos].progress > 0) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			holder.errorText.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Landscape uses one layout; otherwise the layout follows the right-to-left setting. The
	 * adapter must exist before this runs, since it is attached here.
	 */
	protected void inflateLayout(LayoutInflater inflater, int position) {
		int layoutId, holderLayoutId;
		if (getOrientationType() == 0) {
			layoutId = R.layout.list_page_frag_landscape;
			holderLayoutId = R.layout.list_page_item;
		} else {
			layoutId = SettingUtil.rightToLeft ? R.layout.list_page_frag_rtl
					: R.layout.list_page_frag;
			holderLayoutId = R.layout.list_page_item_v;
		}
		rootView = inflater.inflate(layoutId, null);
		listView = (HorizontalListView) rootView
				.findViewById(R.id.ti_html_list);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		listView.setPosition(position);
		listView.setOnItemClickListener(this);
		addHeader(inflater, listView);
		addFooter(inflater, listView);
		listView.setOnHeaderClickListener(new HeaderClickListener(this));
		listView.setOnFooterClickListener(new FooterClickListener(this));
		// The pool holds exactly as many holders as the list caches, each inflated up front.
		int capacity = listView.getCacheSize();
		holderPool = new ArrayBlockingQueue<PageViewHolder>(capacity);
		for (int i = 0; i < capacity; i++) {
			PageViewHolder holder = PageViewHolder.create(
					inflater.inflate(holderLayoutId, null));
			holderPool.offer(holder);
		}
	}
	/**
	 * A loader already on the image is cancelled before a new one replaces it, so only the latest
	 * request completes on this view. The image's tag is where recycleView, getView and onError
	 * find the loader.
	 */
	public void loadPageImage(PageViewHolder holder, String url, String referer) {
		if (debug) {
			Logger.debugFormat("PageListFragment.LoadImg", "isDayMode:"	+ dayMode + ",url:" + url);
		}
		ImageLoader loader;
		loader = (ImageLoader) holder.pageImage.getTag();
		if (loader != null) {
			loader.cancel();
		}
		loader = new ImageLoader(url);
		holder.pageImage.setTag(loader);
		loader.useCache = true;
		loader.imageView = holder.pageImage;
		loader.listener = this;
		loader.nightMode = dayMode;
		loader.referer = referer;
		loader.restart();
	}
	@Override
	public void onFlingStart(FlingViewMoveDirection direction, FlingViewMoveSpeed speed) {
	}
	/**
	 * Shows the image child and clears the tag so the finished loader isn't cancelled later. It
	 * then re-lays out that position with the first view locked.
	 */
	@Override
	public void onSuccess(String url) {
		int p = picLoader.indexOfPage(url);
		if (p >= 0) {
			PageViewHolder holder = findHolder(p);
			if (holder != null) {
				holder.switcher.setDisplayedChild(0);
				holder.pageImage.setTag(null);
				listView.setLockFirstView(true);
				listView.setupChildLayout(p);
				listView.requestLayout();
				listView.setLockFirstView(false);
			}
		}
	}
	@Override
	public boolean onError(String url, DownloadError e) {
		// Image errors go to picLoaderCallback, the same as download errors.
		return picLoaderCallback.onError(url, e);
		}

	@Override
	public void onPageChanged(int index) {
		// Reports the page to the controller and reorders downloads to start from it.
		callback.showPage(index);
		picLoader.prioritizeFrom(index);
		}
	/**
	 * Every page starts not loadable and without error. The report flag is reset so a new chapter
	 * can be reported again.
	 */
	public void initPageStates(int pageCount) {
		pageStates = new PageLoadState[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageStates[i] = new PageLoadState(this);
			pageStates[i].loadEnabled = false;
		}
		picLoaderCallback.errorLimitReached = false;
	}
	public BookPagesController callback;
	/**
	 * Null when the position has no view in the list now.
	 */
	public PageViewHolder findHolder(int pos) {
		View v = listView.getViewAt(pos);
		return v != null ? (PageViewHolder) v.getTag() : null;
	}
	/**
	 * Only a real change is saved; the adapter then rebinds visible rows, reloading images for
	 * pages whose download finished.
	 */
	public void setDayMode(boolean mode) {
		if (dayMode != mode) {
			dayMode = mode;
			SettingUtil.dayMode = dayMode;
			SettingUtil.save();
			listView.setLockFirstView(true);
			adapter.notifyDataSetChanged();
			listView.setLockFirstView(false);
		}
	}

	@Override
	public void onScrollEnd() {
		// History is saved at each scroll end, and downloads are reprioritized from the page now
		// shown.
		HistoryManager.getInstance().recordHistory(BookService.currentHistory);
		picLoader.prioritizeFrom(listView.getPosition());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialized = false;
		if (picLoader != null && callback != null) {
			// The history position is clamped to the last page; for example, 12 in a 10-page
			// chapter becomes 9. Downloads start there, while the PAGE_POS intent extra may
			// override the shown page, with negative values raised to 0.
			int pos = (BookService.currentHistory == null) ? 0:BookService.currentHistory.pagePos;
			if (pos >= picLoader.getPageCount()) {
				pos = picLoader.getPageCount() - 1;
			}
			new PageLoadTask(this, pos).execute();
			pos = getActivity().getIntent().getIntExtra("PAGE_POS", pos);
			if (pos < 0) {
				pos = 0;
			}
			dayMode = SettingUtil.dayMode;
			callback.showPage(pos);
			HistoryManager.getInstance().recordHistory(BookService.currentHistory);
			// Page states must exist before the adapter and list are built, since getView and
			// bindPage index into them.
			initPageStates(picLoader.getPageCount());
			adapter = new PageListAdapter(this, getActivity());
			inflateLayout(LayoutInflater.from(getActivity()), pos);
			initViews();
			// Set only after every view exists, so onDestroy skips cleanup when setup failed.
			initialized = true;
		} else {
			Toast.makeText(getActivity() == null ? AppVars.appContext : getActivity(),
							R.string.unknown_error,
							Toast.LENGTH_SHORT).show();
			Logger.errorFormat("PageListFragment.onCreate","picLoader or callback is null,picloader:%s,callback:%s",
					picLoader, callback);
			getActivity().finish();
		}
	}
	/** The chapter being switched to opens at this page, which the reading history keeps. */
	public static void setCurrentPage(int page) {
		BookService.currentHistory.pagePos = page;
	}
	/** Drops the page downloads still queued for the chapter being left. */
	public static void resetPageState() {
		PageTaskManager.executor.getQueue().clear();
	}
	/**
	 * getView starts image loads only for pages marked loadable here.
	 */
	public void setAllLoadable(boolean loadable) {
		for (int i = 0; i < pageStates.length; i++) {
			pageStates[i].loadEnabled = loadable;
		}
	}
	@Override
	public void onAnimationEnd(Animation anim) {
		// Runs at the end of the fade-in, so both panels hide once a panel has finished appearing.
		topPanel.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.GONE);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// toggleControls reports whether the controls are now showing.
		boolean showingUI = callback.toggleControls();
		PageViewHolder holder = (PageViewHolder) view.getTag();
		// Tapping a failed page retries its download, and the error is cleared only if the task
		// manager accepted the restart. Otherwise, with controls hidden, the tap opens a panel
		// under the touch point.
		if (holder != null && pageStates[position].errorMessage != null) {
			if (picLoader.startTask(position)) {
				holder.errorText.setVisibility(View.INVISIBLE);
				pageStates[position].errorMessage = null;
			}
		} else if (holder != null && !showingUI) {
			handleTouch();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (initialized) {
			cancelLoaders();
			listView.reset();
			picLoader.releaseMemory();
		}
		if (debug) {
			Logger.debugFormat("PageListFragment.onDestroy", "onDestroy");
		}
	}
}
