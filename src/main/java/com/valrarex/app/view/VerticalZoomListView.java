/*
 * Vertical, page-like list with pinch and double-tap zoom, built on HorizontalListView's item
 * slots. Items in itemViews from firstChildIndex are stacked top to bottom with itemSpacing gaps,
 * starting at top - offsetY. An optional header sits above the first adapter item and a footer
 * after the last. Zoomable items are measured at baseWidth, which zoomAt keeps between 1 and 2
 * times the view width, and shifted horizontally by offsetX; other items fill the view.
 * updateVisibleItems swaps items at the top edge and reports the current page, and clampScrollY
 * stops scrolling past the last item. onLayout places the views and keeps posting flingRunnable
 * until the scroller finishes.
 */
package com.valrarex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class VerticalZoomListView extends HorizontalListView {
	int baseWidth = -1;

	public VerticalZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Keeps the zoomed content covering the view horizontally. With the content's left edge at
	 * left - dx and its width baseWidth, dx is reduced so that edge never goes right of the view's
	 * left and the right edge never goes left of the view's right. For example, with left 0, right
	 * 1000 and baseWidth 1500, a dx of -100 becomes 0 and a dx of 600 becomes 500.
	 */
	@Override
	protected float clampScrollX(float dx) {
		float left = getLeft();
		float right = getRight();
		float leftPos = left - dx;
		float rightPos = leftPos + baseWidth;
		if (leftPos > left) {
			dx += leftPos - left;
		}
		else if (rightPos < right) {
			dx -= right - rightPos;
		}
		return dx;
	}

	/**
	 * Records the measured width as the unzoomed baseWidth, then lets the superclass measure;
	 * isMeasured stops later calls from resetting the zoom.
	 */
	@Override
	protected void measureOnce() {
		if (!isMeasured) {
			baseWidth = getMeasuredWidth();
			super.measureOnce();
			isMeasured = true;
		}
	}
	
	/**
	 * Zooming is ignored when the focus is over no item or over a non-zoomable one.
	 */
	@Override
	public void zoomAt(float focusX, float focusY, float scale) {
		// get current point position
		int position = getPositionAt((int) focusX, (int) focusY);
		if (position < 0 || !adapter.isZoomable(position)) {
			return;
		}
		
		// The anchor is the top-left of the first loaded zoomable item; it stays at -1 if there is
		// none.
		float childBaseX = -1, childBaseY = -1;
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			if (adapter.isZoomable(firstPosition + i - firstChildIndex)) {
				childBaseX = itemViews[i].getLeft();
				childBaseY = itemViews[i].getTop();
				break;
			}
		}
		
		// update view size
		float beforeScale = (float) baseWidth / getMeasuredWidth();
		// beforeScale is the current zoom. For example, baseWidth 1500 on width 1000 gives 1.5; a
		// scale of 2 gives 3.0, which is clamped to 2, so baseWidth becomes 2000.
		float afterScale = beforeScale * scale;
		if (afterScale < 1f) {
			afterScale = 1f;
		}
		else if (afterScale > 2f) {
			afterScale = 2f;
		}
		baseWidth = (int) (getMeasuredWidth() * afterScale);
		// Items are remeasured at the new width first. The scroll is then shifted by the focus's
		// distance from the anchor, in unzoomed units, times the zoom change, so the point under
		// the fingers stays put: focusX 400, anchor 0, zoom 1.0 to 1.5 scrolls X by 200.
		remeasureItems();

		// update scroll
		scrollByOffset((focusX - childBaseX) / beforeScale * (afterScale - beforeScale), (focusY - childBaseY) / beforeScale * (afterScale - beforeScale));
	}

	/**
	 * Flings the content by exactly distance pixels on a Y range of 0 to distance. A positive
	 * velocity starts at distance and runs toward 0, because the scroller's velocity is negated; a
	 * negative one starts at 0 and runs toward distance. A zero distance or velocity throws
	 * IllegalArgumentException.
	 */
	public void flingWithDistance(int distance, float velocity) {
		if (distance == 0) {
			throw new IllegalArgumentException("Param 'distance' is zero.");
		}
		else if (velocity == 0) {
			throw new IllegalArgumentException("Param 'velocity' is zero.");
		}
		
		// update distance
		if (velocity < 0) {
			lastFlingY = 0;
		}
		else {
			lastFlingY = distance;
		}
		lastFlingX = 0;
		
		int startX = 0;
		int startY = lastFlingY;
		int velocityX = 0;
		int velocityY = (int) -velocity;
		int minX = 0;
		int maxX = 0;
		int minY = 0;
		int maxY = distance;
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);

		requestLayout();
		isFlinging = true;

		// callback
		if (scrollListener != null) {
			// A positive velocity is reported as ToStart and a negative one as ToEnd; magnitudes
			// under 5500 count as Normal. The snap methods pass 5 × height, so a height of 1200
			// gives 6000, which counts as Hard.
			scrollListener.onFlingStart(velocity > 0 ? FlingViewMoveDirection.ToStart : FlingViewMoveDirection.ToEnd, Math.abs(velocity) < 5500f ? FlingViewMoveSpeed.Normal : FlingViewMoveSpeed.Hard);
		}
	}

	/**
	 * Zoomable items get exactly baseWidth with an unbounded height, so their height follows their
	 * content at the zoomed width; other items are forced to the view's exact size. Missing layout
	 * params are set first, because measureChild reads them.
	 */
	@Override
	public void measureItem(View child, boolean zoomable) {
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		if (zoomable) {
			measureChild(child, MeasureSpec.makeMeasureSpec(baseWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
		}
		else {
			measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Toggles the zoom. When zoomed, the scale width / baseWidth brings the zoom back to 1:
	 * baseWidth 1500 on width 1000 gives 0.667. When not zoomed, it zooms by 1.5. The tap is
	 * always consumed.
	 */
	@Override
	protected boolean zoomOnDoubleTap(float touchX, float touchY) {
		if (baseWidth != getMeasuredWidth()) {
			zoomAt(touchX, touchY, (float) getMeasuredWidth() / baseWidth);
		}
		else {
			zoomAt(touchX, touchY, 1.5f);
		}
		return true;
	}

	/**
	 * Free fling: Y runs over 0 to 20000, starting at 20000 for a positive velocity and at 0 for a
	 * negative one, so either direction has the full range. X starts at 0, bounded by the first
	 * item's left and right. Returns false when no first item is loaded.
	 */
	@Override
	protected boolean onFlingVelocity(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (itemViews[firstChildIndex] == null) {
			return false;
		}
		
		// update distance
		if (velocityY < 0) {
			lastFlingY = 0;
		}
		else {
			lastFlingY = 20000;
		}
		if (velocityX < 0) {
			lastFlingX = itemViews[firstChildIndex].getLeft();
		}
		else {
			lastFlingX = itemViews[firstChildIndex].getRight();
		}

		lastFlingX = 0;
		int startX = lastFlingX;
		int startY = lastFlingY;
		int scrollerVelocityX = (int) -velocityX;
		int scrollerVelocityY = (int) -velocityY;
		int minX = itemViews[firstChildIndex].getLeft();
		int maxX = itemViews[firstChildIndex].getRight();
		int minY = 0;
		int maxY = 20000;
		scroller.fling(startX, startY, scrollerVelocityX, scrollerVelocityY, minX, maxX, minY, maxY);

		requestLayout();
		isFlinging = true;

		// callback
		if (scrollListener != null) {
			scrollListener.onFlingStart(velocityY < 0 ? FlingViewMoveDirection.ToEnd : FlingViewMoveDirection.ToStart, Math.abs(velocityY) < 5500f ? FlingViewMoveSpeed.Normal : FlingViewMoveSpeed.Hard);
		}
		
		return true;
	}
	
	/**
	 * Places the loaded items as in layout, with the first one's top at top - dy, to see where the
	 * last adapter item would end. If it would end more than headerHeight above the view's bottom,
	 * dy is changed so its bottom lands headerHeight above the bottom. The fling is then stopped,
	 * and onScrollEnd fires if a fling was running. For example, with bottom 1000, the last item's
	 * bottom at 700 and headerHeight 100, dy shifts by 200 and that bottom moves to 900.
	 */
	@Override
	protected float clampScrollY(float dy) {
		int height = getMeasuredHeight(); 
		int top = getTop();
		int bottom = top + getHeight();
		int count = adapter.getCount();
		int headerHeight = 0;
		if (headerView != null) {
			headerHeight = headerView.getMeasuredHeight() + itemSpacing;
		}
		int position = firstPosition;
		int offset = 0;	

		for (int i = firstChildIndex; i < childSlotCount; i++) {
			View child = itemViews[i];
			if (child == null) {
				break;
			}
			if (0 < height) {
				int childHeight = child.getMeasuredHeight();
				int childTop;
				if (i > firstChildIndex) {
					childTop = offset + itemSpacing;
				}
				else {
					childTop = (int)(top - dy);
				}
				int childBottom = childTop + childHeight;
				if (childBottom < bottom) {
					if (position == count - 1) {
						if (childBottom + headerHeight < bottom) {
							dy = dy - (bottom - childBottom) + headerHeight;
							scroller.forceFinished(true);
							if (scrollListener != null) {
								if (isFlinging) {
									scrollListener.onScrollEnd();
								}
							}
							isFlinging = false;
						}
						break;
					}
				}
				offset = childBottom;
			}
			if (++position >= count) {
				break;
			}
		}

		return dy;
	}
	
	/**
	 * Recomputes item positions from offsetY as onLayout does and reports page changes. At the top
	 * edge it makes at most one change per call: it stops at the header, loads a previous item
	 * into a gap, or recycles a first item that has scrolled past the top. offsetY is then rebased
	 * to the new first item.
	 */
	@Override
	protected boolean updateVisibleItems() {
		// init variables
		int height = getMeasuredHeight();
		int position = firstPosition;
		int top = getTop();
		int bottom = top + getHeight();
		int count = adapter.getCount();

		// update visible area
		int offset = 0;
		int visibleArea = 0;
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			View child = itemViews[i];
			if (child == null) {
				break;
			}
			if (visibleArea < height) {
				int childHeight = child.getMeasuredHeight();
				int childTop;
				if (i > firstChildIndex) {
					childTop = offset + itemSpacing;
				}
				else {
					childTop = (int) (top - offsetY + visibleArea);
				}
				int childBottom = childTop + childHeight;
				offset = childBottom;

				if (scrollListener != null && i == firstChildIndex) {
					// The page is the first item while at least half the view height still shows
					// it, otherwise the next item. For example, with height 1000 and the first
					// item's bottom 400 below top, the page is the next item. onPageChanged fires
					// only when the page changes.
					if ((float) (childBottom - top) / height < 0.5f) {
						if (firstPosition + 1 < count) {
							if (currentPage != firstPosition + 1) {
								scrollListener.onPageChanged(firstPosition + 1);
							}
							currentPage = firstPosition + 1;
						}
					}
					else {
						if (currentPage != firstPosition) {
							scrollListener.onPageChanged(firstPosition);
						}
						currentPage = firstPosition;
					}
				}

				// skip out of sight 
				if (i == firstChildIndex && childTop > top) {
					// There is a gap above the first item. With no slot filled before it, the list
					// is at its start. Otherwise a previous item is loaded, and offsetY is rebased
					// so the item now at firstChildIndex ends itemSpacing above the old first
					// item's top.
					if (itemViews[i-1] == null) {// no more previous items
						int headerHeight = 0;
						if (headerView != null) {
							headerHeight = headerView.getMeasuredHeight() + itemSpacing;
						}
						// A gap up to headerHeight is allowed. Beyond it, offsetY -headerHeight
						// puts the first item headerHeight down, onLayout places the header's top
						// at the view's top, and the fling ends.
						if (childTop - headerHeight > top) {
							offsetY = -headerHeight;
							scroller.forceFinished(true);
							if (scrollListener != null) {
								if (isFlinging) {
									scrollListener.onScrollEnd();
								}
							}
							isFlinging = false;
						}
						break;
					}
					else if (childTop > top + itemSpacing) {
						// bring in the previous item
						loadPreviousItem();
						
						// correct list position
						offsetY = -(childTop - top - itemSpacing - itemViews[firstChildIndex].getMeasuredHeight());
						break;
					}
				}
				else if (childBottom < top && i == firstChildIndex) {
					// A first item that left the top by no more than itemSpacing, or that is the
					// last adapter item, is kept.
					if (childBottom + itemSpacing > top || position >= count - 1) {
						break;
					}
					
					// recycle first item
					moveToNextItem();
					recycleView(child);
					
					// Rebases offsetY so the next item keeps its screen position: its top was
					// childBottom + itemSpacing, and top - offsetY now gives that value.
					offsetY = -(childBottom - top + itemSpacing);
					break;
				}
	
				// Only the on-screen part of each item counts; an item ending past the bottom ends
				// the walk.
				visibleArea += childBottom - Math.max(top, childTop);
				if (childBottom > bottom) {
					break;
				}
			}
			if (++position >= count) {
				break;
			}
		}

		// refresh layout
		requestLayout();
		return true;
	}

	/**
	 * Snaps to an item with velocity -5 × height. The target is the first loaded item whose bottom
	 * is more than 20 × density below the view's bottom. If the walk reaches an empty slot, there
	 * is no target and the fling covers two view heights.
	 */
	@Override
	public void scrollToNearestItem() {
		int height = getHeight();
		int scrollPos = getBottom();
		int top = getTop();
		
		View target = null;
		
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			View child = itemViews[i];
			target = child;
			if (child == null) {
				break;
			}
			int itemPos = child.getBottom();
			if (itemPos > scrollPos + 20 * density) {
				break;
			}
			
			if (itemPos == -1) {
				if (i == firstChildIndex && headerView.getHeight() > 0) {
					flingWithDistance(headerView.getHeight(), 5 * height);
				}
				else {
					flingWithDistance(itemViews[i-1].getBottom() - top + itemSpacing, -5 * height);
				}
				return;
			}
		}

		if (target != null) {
			int targetTop = target.getTop();
			// progress is how far the target's top lies above the view's bottom, as a share of the
			// height. With height 1000 and that top 300 above the bottom it is 0.3, so the
			// distance is targetTop - top. Above 0.4 the distance is the target's part below the
			// bottom, capped at 800.
			float progress = (float) (scrollPos - targetTop) / height;
			if (progress <= 0.4) {
				flingWithDistance(targetTop - top, -5 * height);
			}
			else {
				flingWithDistance(Math.min(target.getBottom() - scrollPos, (int) (height * 0.8f)), -5 * height);
			}
		}
		else {
			flingWithDistance(height * 2, -5 * height);
		}
	}
	
	/**
	 * Chooses a distance and flings it with velocity 5 × height. If the first item's top is below
	 * the view's top, the distance is a full height. If it is more than 20 × density above, the
	 * distance is height plus spacing when the item is fully above, otherwise the hidden part
	 * capped at 80% of height. Otherwise the distance is the hidden part plus spacing plus a
	 * height. For example, height 1000, density 2 and 300 px hidden give 300.
	 */
	@Override
	public void scrollToPreviousItem() {
		if (itemViews[firstChildIndex] == null) {
			return;
		}

		int currTop =  itemViews[firstChildIndex].getTop();
		int top = getTop();
		int height = getHeight();

		int distance;

		if (currTop > top) {
			distance = height;
		}
		else if (top - currTop > 20 * density ) {
			if (itemViews[firstChildIndex].getBottom() <= top) {
				distance = height + itemSpacing;
			}
			else {
				distance = Math.min(top - currTop, (int) (height * 0.8f));
			}
		}
		else {
			distance = top - currTop + itemSpacing + height;
		}

		flingWithDistance(distance, 5 * height);
	}

	/**
	 * Lays everything out from offsetY. Items stack downward with itemSpacing gaps, and zoomable
	 * ones shift left by offsetX. The header is placed only while the first adapter item is loaded
	 * and starts below the top; the footer only when the last adapter item was placed and the
	 * footer starts on screen. Views that no longer fit are recycled.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childRight;
		int childBottom = 0;

		int position = firstPosition;
		int width = right - left;
		int height = bottom - top;
		int count = adapter.getCount();

		// init base width
		if (baseWidth < 0) {
			// The first layout sets the unzoomed width if measureOnce has not.
			baseWidth = width; 
		}

		// layout header
		int visibleArea;
		// A negative offsetY pushes the first item down. For example, offsetY -100 and spacing 10
		// put the header's bottom at top + 90.
		int childTop = (int) (top - offsetY - itemSpacing);
		if (headerView != null && position == 0 && childTop > top) {
			int x = (int) (headerScrollsX ? left - offsetX : left);
			childRight = x + headerView.getMeasuredWidth();
			headerView.layout(x, childTop - headerView.getMeasuredHeight(), childRight, childTop);
			visibleArea = childTop - top;
		}
		else {
			visibleArea = 0;
			if (headerView != null && headerView.getBottom() >= top) {
				recycleView(headerView);
			}
		}

		// update each items
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			// find the next empty item holder
			View child = itemViews[i];
			if (child == null) {
				break;
			}
			// Once the filled height reaches the view height, the next item is recycled and the
			// walk ends.
			if (visibleArea >= height) {
				recycleView(child);
				break;
			}

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (i > firstChildIndex) {
				childTop = childBottom + itemSpacing;
			}
			else {
				childTop = (int) (top - offsetY);
			}
			childBottom = childTop + childHeight;

			int childLeft;
			if (adapter.isZoomable(position)) {
				childLeft = (int) (left - offsetX);
			}
			else {
				childLeft = left;
			}
			childRight = childLeft + childWidth;
			child.layout(childLeft, childTop, childRight, childBottom);

			// and add visible size
			visibleArea += childBottom - Math.max(top, childTop);

			if (++position >= count) {
				break;
			}
		}

		// update footer position
		childTop = childBottom + itemSpacing;
		// position equals count only when the loop placed the last adapter item.
		if (footerView != null && position == count && childTop <= bottom) {
			int x = (int) (footerScrollsX ? left - offsetX : left);
			childRight = x + footerView.getMeasuredWidth();
			childBottom = childTop + footerView.getMeasuredHeight();
			footerView.layout(x, childTop, childRight, childBottom);
		}
		else {
			if (footerView != null && footerView.getTop() >= top) {
				recycleView(footerView);
			}
		}

		// check out whether fling finished, call scroll end event
		if (scroller.isFinished()) {
			if (isFlinging) {
				if (scrollListener != null) {
					scrollListener.onScrollEnd();
				}
				isFlinging = false;
			}
		}
		else {
			post(flingRunnable);
		}
	}

	/**
	 * Remeasures the item at adapter position itemIndex. If it is the first loaded item and the
	 * next item or the footer is on screen, offsetY grows by its height change, so its bottom and
	 * everything below stay in place. For example, a first item growing from 300 to 500 adds 200
	 * to offsetY.
	 */
	@Override
	public void setupChildLayout(int itemIndex) {
		// find view
		int childIndex = itemIndex - firstPosition + firstChildIndex;
		View child = itemViews[childIndex];

		// reset old child size
		boolean needAdjust = false;
		int prevHeight = 0;
		if (hasLaidOutItems() && childIndex == firstChildIndex) {
			if (child.getMeasuredHeight() > 0) {
				if (itemViews[childIndex + 1] != null && itemViews[childIndex + 1].getTop() > getTop()) {
					needAdjust = true;
					prevHeight = child.getMeasuredHeight();
				}
				else if (footerView != null && footerView.getBottom() >= getTop()) {
					needAdjust = true;
					prevHeight = child.getMeasuredHeight();
				}
			}
		}

		// measure view
		measureItem(child, adapter.isZoomable(itemIndex));

		// and fix scroll
		if (needAdjust) {
			offsetY += child.getMeasuredHeight() - prevHeight;
		}
	}
}
