package com.valrarex.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Base of the reader's page lists. It keeps a window of item views in slots: slot firstChildIndex
 * holds the item at firstPosition, the slot before it the previous item (null at the first item),
 * and the slots after it the following items. Subclasses lay the items out along their own axis
 * from offsetX/offsetY, clamp the offsets and move the window with moveToNextItem and
 * loadPreviousItem; this class turns touches into scrolls, flings, taps and zooms. A slot view
 * that was not laid out in the last pass sits at -1,-1,-1,-1.
 */
public abstract class HorizontalListView extends AdapterView<RecyclableAdapter> {
	protected RecyclableAdapter adapter;
	protected ScrollListener scrollListener;
	/** One previous item, the current one and the ones after it. */
	protected final int childSlotCount = 5;
	protected final View[] itemViews = new View[childSlotCount];
	/**
	 * Slot 0 holds the previous item, so position = firstPosition + slot - 1. For example,
	 * firstPosition 10 puts items 9 to 13 in slots 0 to 4.
	 */
	protected int firstChildIndex = 1;
	protected int firstPosition = 0;
	protected int itemSpacing;
	protected View headerView, footerView;
	/** Whether the header and footer follow the scroll across the list's axis. */
	protected boolean headerScrollsX, footerScrollsX;
	protected float offsetX, offsetY;
	protected int lastFlingX, lastFlingY;
	protected final Scroller scroller;
	protected boolean isFlinging;
	protected final Runnable flingRunnable;
	/** The page last reported to the listener. */
	protected int currentPage = -1;
	protected boolean isMeasured;
	protected final float density;

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnClickListener headerClickListener, footerClickListener;
	private boolean lockFirstView, dragging, tapOnList;
	private int lastDownX, lastDownY;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The slot views are bound again in place, those past the new count released; unless
			// the first view is locked the list goes back to the start of the first item.
			for (int i = 0; i < childSlotCount; i++) {
				int position = firstPosition + i - firstChildIndex;
				if (position >= adapter.getCount()) {
					releaseSlot(i);
				} else if (itemViews[i] != null) {
					// The returned view is ignored, so the adapter has to bind into the view it is
					// given.
					adapter.getView(position, itemViews[i], HorizontalListView.this);
					measureItem(itemViews[i], adapter.isZoomable(position));
				}
			}
			if (!lockFirstView) {
				offsetX = 0;
				offsetY = 0;
			}
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// 8 dp between items, for example 16 px at density 2.
		itemSpacing = (int) (8 * density);
		scroller = new Scroller(context);
		flingRunnable = new Runnable() {
			@Override
			public void run() {
				// Moves by the scroller's change since the last run. lastFlingX and lastFlingY
				// must hold the scroller's start values when a fling begins, or the first step
				// jumps.
				if (scroller.computeScrollOffset()) {
					int x = scroller.getCurrX(), y = scroller.getCurrY();
					int dx = x - lastFlingX, dy = y - lastFlingY;
					lastFlingX = x;
					lastFlingY = y;
					scrollByOffset(dx, dy);
				} else {
					// One more layout reports the end of the fling.
					requestLayout();
				}
			}
		};
		GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A finger down stops a running fling. The layout that follows sees it has ended.
				if (isFlinging) {
					scroller.forceFinished(true);
					requestLayout();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// No panning while a pinch runs, so two fingers only zoom.
				if (!scaleDetector.isInProgress()) {
					dragging = true;
					scrollByOffset(distanceX, distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				dragging = true;
				return onFlingVelocity(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only taps whose down reached the list itself, not a child, count as taps on the
				// list.
				if (tapOnList) {
					onTap((int) e.getX(), (int) e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return zoomOnDoubleTap(e.getX(), e.getY());
			}
		};
		gestureDetector = new GestureDetector(context, gestures);
		gestureDetector.setOnDoubleTapListener(gestures);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				dragging = true;
				zoomAt(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
				return true;
			}
		});
	}

	/** Clamps a new horizontal offset. */
	protected abstract float clampScrollX(float dx);

	/** Clamps a new vertical offset. */
	protected abstract float clampScrollY(float dy);

	public abstract void zoomAt(float focusX, float focusY, float scale);

	public abstract void measureItem(View child, boolean zoomable);

	protected abstract boolean zoomOnDoubleTap(float touchX, float touchY);

	protected abstract boolean onFlingVelocity(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	/** Reports the page and moves the window after the offsets changed. */
	protected abstract boolean updateVisibleItems();

	/** Moves one step forward. */
	public abstract void scrollToNearestItem();

	/** Moves one step back. */
	public abstract void scrollToPreviousItem();

	/** Measures an item again after its content changed, keeping the list in place. */
	public abstract void setupChildLayout(int itemIndex);

	/**
	 * Runs on the first measure after a subclass has taken its base size.
	 */
	protected void measureOnce() {
		remeasureItems();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always takes the spec sizes, so wrap_content acts like match_parent.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		measureOnce();
		fillSlots();
		// After reset or setPosition the page shown is reported once its view is there.
		if (currentPage < 0 && scrollListener != null && itemViews[firstChildIndex] != null) {
			currentPage = firstPosition;
			scrollListener.onPageChanged(firstPosition);
		}
		if (headerView != null) {
			measureItem(headerView, false);
		}
		if (footerView != null) {
			measureItem(footerView, false);
		}
		// The layout that follows places only the items it shows.
		for (View child : itemViews) {
			if (child != null) {
				recycleView(child);
			}
		}
	}

	/**
	 * Puts a view of the adapter into every empty slot that has an item; the adapter is asked only
	 * from the first measure on.
	 */
	private void fillSlots() {
		if (adapter == null || getMeasuredWidth() == 0) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < childSlotCount; i++) {
			int position = firstPosition + i - firstChildIndex;
			// Only empty slots are filled. Slot 0 at the first item and slots past the last item
			// stay null.
			if (itemViews[i] == null && position >= 0 && position < count) {
				View child = adapter.getView(position, null, this);
				itemViews[i] = child;
				// measureItem gives a view without layout params its own.
				measureItem(child, adapter.isZoomable(position));
				// preventRequestLayout is true, so adding a child during measure does not ask for
				// another layout.
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
		}
	}

	private void releaseSlot(int i) {
		View child = itemViews[i];
		if (child != null) {
			itemViews[i] = null;
			removeViewInLayout(child);
			adapter.recycleView(child);
		}
	}

	/** Hides a view that the current layout does not show. */
	protected void recycleView(View child) {
		child.layout(-1, -1, -1, -1);
	}

	/** The first item has left the view: the window moves one item on. */
	protected void moveToNextItem() {
		// For example, firstPosition 10 becomes 11. Slots held items 9 to 13 and now hold 10 to
		// 14, and fillSlots fills slot 4.
		releaseSlot(0);
		System.arraycopy(itemViews, 1, itemViews, 0, childSlotCount - 1);
		itemViews[childSlotCount - 1] = null;
		firstPosition++;
		fillSlots();
	}

	/** The previous item comes into view: the window moves one item back. */
	protected void loadPreviousItem() {
		// For example, firstPosition 10 becomes 9. Slots now hold items 8 to 12, and fillSlots
		// fills slot 0 when item 8 exists.
		releaseSlot(childSlotCount - 1);
		System.arraycopy(itemViews, 0, itemViews, 1, childSlotCount - 1);
		itemViews[0] = null;
		firstPosition--;
		fillSlots();
	}

	protected int getPositionAt(int x, int y) {
		// Starts at the current item, so the previous item in slot 0 never takes a tap.
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			if (itemViews[i] != null && contains(itemViews[i], x, y)) {
				return firstPosition + i - firstChildIndex;
			}
		}
		return -1;
	}

	private static boolean contains(View v, int x, int y) {
		// Right and bottom are exclusive. A hidden view at -1,-1,-1,-1 has no size and never
		// matches.
		return x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom();
	}

	protected void remeasureItems() {
		for (int i = 0; i < childSlotCount; i++) {
			if (itemViews[i] != null) {
				measureItem(itemViews[i], adapter.isZoomable(firstPosition + i - firstChildIndex));
			}
		}
	}

	protected void scrollByOffset(float dx, float dy) {
		offsetX = clampScrollX(offsetX + dx);
		offsetY = clampScrollY(offsetY + dy);
		updateVisibleItems();
	}

	/** Whether the first item has been placed by a layout. */
	protected boolean hasLaidOutItems() {
		View first = itemViews[firstChildIndex];
		// A hidden view has zero width, so only a view placed by the last layout passes.
		return first != null && first.getRight() > first.getLeft();
	}

	private void onTap(int x, int y) {
		int position = getPositionAt(x, y);
		if (position >= 0) {
			performItemClick(getViewAt(position), position, adapter.getItemId(position));
		} else if (headerView != null && headerClickListener != null && contains(headerView, x, y)) {
			headerClickListener.onClick(headerView);
		} else if (footerView != null && footerClickListener != null && contains(footerView, x, y)) {
			footerClickListener.onClick(footerView);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastDownX = (int) ev.getX();
			lastDownY = (int) ev.getY();
			dragging = false;
			tapOnList = false;
		}
		// Read before the detectors run, so the cancel below is sent once, on the event where
		// dragging starts.
		boolean wasDragging = dragging;
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Until the list moves, children get the events as usual.
		if (!dragging) {
			return super.dispatchTouchEvent(ev);
		}
		if (!wasDragging) {
			// Once the list moves, the child that took the touch loses it.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		// Once dragging, the rest of the gesture stays with the list.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached only by touches that no child took.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			tapOnList = true;
		}
		return true;
	}

	@Override
	public RecyclableAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(RecyclableAdapter adapter) {
		if (this.adapter != null) {
			// Views go back to the old adapter before it is unregistered.
			reset();
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// adapter must not be null.
		adapter.registerDataSetObserver(dataObserver);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getViewAt(getPosition());
	}

	@Override
	public void setSelection(int position) {
		setPosition(position);
	}

	/**
	 * Shows the item at position from its start; its views are taken from the adapter on the next
	 * measure, which reports the page to the listener.
	 */
	public void setPosition(int position) {
		reset();
		firstPosition = position;
		requestLayout();
	}

	public int getPosition() {
		// The page last reported, or -1 from reset until the next measure has a view for it.
		return currentPage;
	}

	public View getViewAt(int position) {
		// Same slot mapping as above. Positions outside the window give null.
		int i = position - firstPosition + firstChildIndex;
		return i >= 0 && i < childSlotCount ? itemViews[i] : null;
	}

	/** The most item views the list holds at once. */
	public int getCacheSize() {
		return childSlotCount;
	}

	/** Gives every item view back to the adapter and stops scrolling. */
	public void reset() {
		for (int i = 0; i < childSlotCount; i++) {
			releaseSlot(i);
		}
		scroller.forceFinished(true);
		isFlinging = false;
		offsetX = 0;
		offsetY = 0;
		// -1 makes the next measure report the page again.
		currentPage = -1;
	}

	public void setOnScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void setHeader(View header) {
		if (headerView != null) {
			// A replaced header stops being a child.
			removeViewInLayout(headerView);
		}
		headerView = header;
		addViewInLayout(header, -1, header.getLayoutParams() == null ? generateDefaultLayoutParams() : header.getLayoutParams(), true);
		requestLayout();
	}

	public void setFooter(View footer) {
		if (footerView != null) {
			removeViewInLayout(footerView);
		}
		footerView = footer;
		addViewInLayout(footer, -1, footer.getLayoutParams() == null ? generateDefaultLayoutParams() : footer.getLayoutParams(), true);
		requestLayout();
	}

	public void setOnHeaderClickListener(OnClickListener listener) {
		headerClickListener = listener;
	}

	public void setOnFooterClickListener(OnClickListener listener) {
		footerClickListener = listener;
	}

	/** While locked, a change of the adapter's data keeps the first view where it is. */
	public void setLockFirstView(boolean lock) {
		lockFirstView = lock;
	}

	public int getLastDownX() {
		return lastDownX;
	}

	public int getLastDownY() {
		return lastDownY;
	}

	/** A tap on the top panel goes one step back. */
	public void onTopPanelShown() {
		scrollToPreviousItem();
	}

	/** A tap on the bottom panel goes one step forward. */
	public void onBottomPanelShown() {
		scrollToNearestItem();
	}
}
