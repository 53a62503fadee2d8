/*
 * Extends the horizontal list with zooming and paging: zoomable items are measured at baseHeight,
 * which zoomAt keeps between 1 and 2 times the view height, while other items fill the view
 * exactly. clampScrollX and clampScrollY stop scrolling at the footer and at the content's
 * vertical bounds, and updateVisibleItems shifts the window of item views and reports page changes
 * as the first item crosses the left edge. onLayout places the header, items and footer from
 * offsetX and offsetY. A fling either runs freely or snaps to a neighbouring item through fling,
 * which caps how far the scroller may travel.
 */
package com.valrarex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalZoomListView extends HorizontalListView {

	/**
	 * The height zoomable items are measured at; -1 until measureOnce or the first onLayout sets
	 * it to the view's height.
	 */
	int baseHeight = -1;

	public HorizontalZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void flingAt(float velocityX, float velocityY) {
		if (this.itemViews[firstChildIndex] == null)
			return;

		// In this free fling, x starts at 0 or 20000 according to direction, inside the scroller's
		// 0 to 20000 x bounds, and y is bounded by the first item's top and bottom.
		if (velocityX < 0) {
			this.lastFlingX = 0;
		} else {
			this.lastFlingX = 20000;
		}
		if (velocityY < 0) {
			this.lastFlingY = this.itemViews[firstChildIndex].getTop();
		} else {
			this.lastFlingY = this.itemViews[firstChildIndex].getBottom();
		}
		this.lastFlingY = 0;//fling的是cur里面的东西。而不是添加到左边或者右边的东西。所以如此。

		this.scroller.fling(this.lastFlingX, this.lastFlingY, (int) (-velocityX), (int) -velocityY, 0,
				20000, this.itemViews[firstChildIndex].getTop(), this.itemViews[firstChildIndex].getBottom());
		this.requestLayout();
		isFlinging = true;
		if (this.scrollListener != null) {
			// A negative velocityX is reported as ToEnd, and speeds under 5500 in absolute value
			// count as Normal, faster ones as Hard.
			this.scrollListener.onFlingStart(velocityX < 0 ? FlingViewMoveDirection.ToEnd : FlingViewMoveDirection.ToStart,
					Math.abs(velocityX) < 5500f ? FlingViewMoveSpeed.Normal : FlingViewMoveSpeed.Hard);
		}
	}

	/**
	 * 滚动X 越界不回弹
	 */
	@Override
	protected float clampScrollX(float deltaX) {
		int screenWidth = getMeasuredWidth();
		int left = getLeft(), right = left + getWidth(), distance = 0;
		// Walks the visible items from the first, adding widths and spacing to find where the last
		// adapter item would end after moving by deltaX; if that end plus the footer falls short
		// of the right edge, deltaX is cut so the footer ends flush and any fling stops. E.g.
		// right 1000, last item ending at 900, footer 60 wide plus spacing 10: deltaX drops by 100
		// - 70 = 30.
		int count = adapter.getCount(), absIndex = firstPosition;
		int footerSize = (footerView == null ? 0 : footerView.getMeasuredWidth() + itemSpacing);
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			View cur = itemViews[i];
			if (cur == null)
				break;
			// A zero width means the view has not been measured, so deltaX is returned unchanged.
			if (screenWidth <= 0)
				break;
			int itemWidth = cur.getMeasuredWidth();
			if (i > firstChildIndex) {
				distance += itemWidth + itemSpacing;
			} else {

				// The first item's right edge after the move.
				distance = (int) (left - deltaX) + itemWidth;
			}
			if (distance < right && absIndex == count - 1) {
				if (distance + footerSize < right) {
					deltaX = deltaX - (right - distance) + footerSize;
					this.scroller.forceFinished(true);
					if (scrollListener != null && this.isFlinging) {
						this.scrollListener.onScrollEnd();
					}
					this.isFlinging = false;
				}
				break;
			}
			absIndex++;
			if (absIndex >= count) {
				break;
			}
		}
		return deltaX;
	}

	@Override
	protected void measureOnce() {
		if (this.isMeasured)
			return;

		// Captured before super.measureOnce() so that items are first measured at the unzoomed
		// height.
		baseHeight = getMeasuredHeight();
		super.measureOnce();
		this.isMeasured = true;
	}

	@Override
	public void zoomAt(float screenX, float screenY, float scale) {
		final float[] zoomPos = new float[2];
		final int[] currentAnchorView = {-1, -1};

		// Nothing happens unless the touched position is a zoomable item; if no visible item is
		// zoomable, the anchor stays at (-1, -1).
		int oldIndex = getPositionAt((int) screenX, (int) screenY);
		if (oldIndex >= 0 && adapter.isZoomable(oldIndex)) {
			zoomPos[0] = screenX;
			zoomPos[1] = screenY;

			for (int i = firstChildIndex; i < childSlotCount; i++) {
				if (adapter.isZoomable(firstPosition + i - firstChildIndex)) {
					currentAnchorView[0] = itemViews[i].getLeft();
					currentAnchorView[1] = itemViews[i].getTop();
					break;
				}
			}
			// The current scale is baseHeight over the view height, and the new one is that times
			// scale, clamped to 1..2; e.g. height 800, baseHeight 800 and scale 1.5 give
			// baseHeight 1200.
			float oldScale = 1.0f * baseHeight / getMeasuredHeight();
			float newScale = scale * oldScale;
			if (newScale < 1) {
				newScale = 1;
			} else if (newScale > 2) {
				newScale = 2;
			}
			baseHeight = (int) (getMeasuredHeight() * newScale);

			remeasureItems();

			// Keeps the touched point still: its distance from the anchor item's corner divided by
			// the old scale is its distance at scale 1, and the scale change times that is how far
			// it moves; e.g. 300 px at scale 1 zoomed to 1.5 scrolls by 150.
			scrollByOffset((zoomPos[0] - currentAnchorView[0]) / oldScale
					* (newScale - oldScale), (zoomPos[1] - currentAnchorView[1])
					/ oldScale * (newScale - oldScale));
		}
	}

	/**
	 * Snap fling over a bounded distance: the scroller starts at 0 for negative velocity and at
	 * pageWidth for positive, with x bounds 0..pageWidth and no vertical travel, so it moves at
	 * most pageWidth; zero distance or velocity throws IllegalArgumentException.
	 */
	public void fling(int pageWidth, float velocityX) {
		if (pageWidth == 0) {
			throw new IllegalArgumentException("Param 'distance' is zero.");
		}
		if (velocityX == 0) {
			throw new IllegalArgumentException("Param 'velocity' is zero.");
		}

		if (velocityX < 0) {
			this.lastFlingX = 0;
		} else {
			this.lastFlingX = pageWidth;
		}
		this.lastFlingY = 0;

		this.scroller.fling(this.lastFlingX, 0, (int) (-velocityX), 0, 0, pageWidth, 0, 0);
		this.requestLayout();
		isFlinging = true;
		if (this.scrollListener != null) {
			this.scrollListener.onFlingStart(velocityX > 0 ? FlingViewMoveDirection.ToStart : FlingViewMoveDirection.ToEnd,
					Math.abs(velocityX) < 5500f ? FlingViewMoveSpeed.Normal : FlingViewMoveSpeed.Hard);
		}
	}

	@Override
	public void measureItem(View view, boolean zoomable) {
		// measureChild reads the view's layout params, so a view without any gets MATCH_PARENT
		// both ways.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Zoomable items are exactly baseHeight tall with their width left open; other items are
		// forced to exactly the view's size.
		if (zoomable) {
			measureChild(view,
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(baseHeight,
							MeasureSpec.EXACTLY));
		} else {
			measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected boolean zoomOnDoubleTap(float posX, float posY) {
		// When zoomed, the view height over baseHeight makes zoomAt land back on scale 1: height
		// 800 and baseHeight 1200 give 0.667, and 0.667 × 1.5 = 1; unzoomed, it zooms to 1.5.
		if (baseHeight != getMeasuredHeight()) {
			float scale = 1.0f * getMeasuredHeight() / baseHeight;
			zoomAt(posX, posY, scale);

		} else {
			zoomAt(posX, posY, 1.5f);

		}

		return true;
	}

	@Override
	protected boolean onFlingVelocity(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// 判断速度,增量
		float dx = Math.abs(velocityX);
		// Horizontal speeds below 700 or above 10000 fling freely; in between, the list snaps,
		// positive velocity to scrollToPreviousItem and negative to scrollToNearestItem.
		if (dx < 700 || dx > 10000) {
			this.flingAt(velocityX, velocityY);
		} else if (velocityX > 0) {
			// 右滑
			this.scrollToPreviousItem();
		} else {
			this.scrollToNearestItem();
		}

		return true;
	}

	/**
	 * 滚动 Y，不超出边界
	 */
	@Override
	protected float clampScrollY(float distanceY) {
		// Treats the content top as the view top moved by distanceY and its bottom as baseHeight
		// below that, so the top never moves down past the view top nor the bottom up past the
		// view bottom; e.g. top 0, bottom 800, baseHeight 1200 and distanceY -50 give newTop 50,
		// so distanceY becomes 0.
		float top = getTop();
		float bottom = getBottom();

		float newTop = top - distanceY;
		float newBottom = newTop + baseHeight;

		if (newTop > top) {
			distanceY += newTop - top;
		} else if (newBottom < bottom) {
			distanceY -= bottom - newBottom;
		}

		return distanceY;
	}

	@Override
	protected boolean updateVisibleItems() {
		int screenWidth = getMeasuredWidth();
		int absIndex = this.firstPosition;
		int left = getLeft(), right = left + getWidth(), itemRight = 0;
		int count = this.adapter.getCount(), distance = 0;
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			View curView = itemViews[i];
			if (curView == null)
				break;
			if (distance >= screenWidth)
				break;
			int itemWidth = curView.getMeasuredWidth();
			if (i > firstChildIndex) {
				// 不是当前屏
				itemRight = itemRight + itemWidth + itemSpacing;
			} else {
				itemRight = (int) (left - offsetX) + itemWidth;
			}

			// When less than half the screen width is left between the left edge and the first
			// item's right edge, the next position becomes current, otherwise the first one does;
			// onPageChanged fires only when currentPage changes, e.g. width 1000 and right edge
			// 400 past left give 0.4, so the next position.
			if (scrollListener != null && i == firstChildIndex) {
				// 移动过半的情况
				if ((float) (itemRight - left) / screenWidth < 0.5f) {
					if ((firstPosition + 1) < count) {
						if (currentPage != firstPosition + 1) {
							scrollListener.onPageChanged(firstPosition + 1);
						}
						currentPage = firstPosition + 1;
					}
				} else {
					if (currentPage != firstPosition) {
						scrollListener.onPageChanged(firstPosition);
					}
					currentPage = firstPosition;
				}
			}
			// 界限判断
			if (i == firstChildIndex && itemRight - itemWidth > left) {
				// A gap has opened left of the first item. With no previous view the list is at
				// its start, so once the gap exceeds the header plus spacing, offsetX is pinned to
				// show the header and any fling stops; otherwise a gap wider than the spacing
				// loads the previous item and shifts offsetX to match.
				if (itemViews[i - 1] == null) {
					int headerSize = headerView == null ? 0 : (headerView.getMeasuredWidth() + itemSpacing);

					if (itemRight - itemWidth - headerSize > left) {
						offsetX = -headerSize;
						this.scroller.forceFinished(true);
						if (scrollListener != null && isFlinging) {
							this.scrollListener.onScrollEnd();
						}
						isFlinging = false;
					}
					break;
				} else {
					if (itemRight - itemWidth > left + itemSpacing) {
						loadPreviousItem();
						offsetX = -(itemRight - itemWidth - left - itemSpacing - itemViews[i]
								.getMeasuredWidth());
						break;
					}
				}
			}

			if (itemRight < left && i == firstChildIndex) {
				// The first item has left the screen; once its trailing spacing has too and it is
				// not the last item, the window advances, its view is recycled and offsetX carries
				// the overshoot into the next item.
				if (itemRight + itemSpacing <= left && absIndex < count - 1) {
					moveToNextItem();
					recycleView(curView);
					offsetX = -(itemRight - left + itemSpacing);
					break;
				} else {
					break;
				}
			}
			// distance adds only the on-screen width of each item and ends the loop once it covers
			// the screen.
			distance = distance + itemRight - Math.max(left, itemRight - itemWidth);
			if (itemRight > right) {
				break;
			}
			absIndex++;
			if (absIndex >= count) {
				break;
			}
		}
		requestLayout();
		return true;
	}

	@Override
	public void scrollToNearestItem() {
		int residual = 0, currentRight = -1;
		float scale = 0;
		View targetView = null;
		final int screenWidth = getWidth(), screenRight = getRight(), screenLeft = getLeft();

		// targetView becomes the first item reaching past the right edge by more than a quarter of
		// the smaller of the screen and its own width, or the last item tried.
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			targetView = itemViews[i];
			if (targetView == null)
				break;
			currentRight = targetView.getRight();
			if (currentRight > screenRight
					+ Math.min(screenWidth, targetView.getMeasuredWidth()) / 4) {
				break;
			} else if (currentRight == -1) {
				if (i == firstChildIndex && headerView.getWidth() > 0) {
					fling(headerView.getWidth(),
							1.0f * screenWidth * 5);
					return;
				}
				scale = 1.0F * targetView.getMeasuredWidth() / screenWidth;
				if (scale > 1 && scale <= 1.2) {
					fling(
                            itemViews[i - 1].getRight()
                                    - screenLeft
                                    + itemSpacing
                                    + (targetView.getMeasuredWidth() - screenWidth)
									/ 2,
                            1.0f * screenWidth * -5);
					return;
				}
				fling(itemViews[i - 1].getRight() - screenLeft + itemSpacing,
						1.0f * screenWidth * -5);
				return;
			}
		}
		// An item 1 to 1.2 screens wide is centred, one starting in the last third of the screen
		// is brought to the left edge, and otherwise the list moves by the item's overhang, at
		// most 0.8 screens; e.g. screen 1000, left 200, right 1500 give 500.
		if (targetView != null) {
			scale = 1.0F * targetView.getWidth() / screenWidth;
			if (scale > 1 && scale <= 1.2) {
				fling(targetView.getLeft() - screenLeft
						+ (targetView.getWidth()-screenWidth)/2 ,
						1.0f * screenWidth * -5);

			} else if (1.0F * (screenRight - targetView.getLeft()) / screenWidth <= 0.333) {
				fling(targetView.getLeft() - screenLeft,
						(float) screenWidth * -5);
			} else {
				// 限制最大滑动距离
				residual = Math.min(currentRight - screenRight,
						(int) (screenWidth * 0.8F));
				fling(residual, 1.0f * screenWidth * -5);
			}
		} else {
			// With no view in the first slot, two screen widths are flung.
			fling(screenWidth * 2, 1.0f * screenWidth * -5);
		}
	}

	@Override
	public void scrollToPreviousItem() {
		int residual = 0, currentLeft = -1;
		float scale = 0;
		if (itemViews[firstChildIndex] == null)
			return;

		currentLeft = itemViews[firstChildIndex].getLeft();
		if (currentLeft <= getLeft()) {

			int tgW = itemViews[firstChildIndex].getMeasuredWidth();
			// The first item is more than a quarter of the smaller of the screen and its width
			// past the left edge: if it is fully off screen the list moves one screen plus
			// spacing, an item 1 to 1.2 screens wide is centred, and others are brought back to
			// the left edge, at most one screen away.
			if ((getLeft()-currentLeft ) > Math.min(getWidth(), tgW)/4) {
				if (itemViews[firstChildIndex].getRight() <= getLeft()) {
					residual = getWidth() + itemSpacing;
				} else {
					scale = 1.0F * tgW / getWidth();
					if (scale > 1 && scale <= 1.2) {
						residual = getLeft() - currentLeft
								- (tgW - getWidth()) / 2;
					} else {
						residual = Math.min(getLeft() - currentLeft,
								getWidth());
					}
				}

			} else {
				// Otherwise the list goes back past the first item to the previous one, adding
				// half the extra width when that item is 1 to 1.2 screens wide; e.g. screen 1000,
				// first item 100 past the left, spacing 10: residual 1110.
				currentLeft = itemViews[firstChildIndex - 1] == null ? 0 : itemViews[firstChildIndex - 1]
						.getMeasuredWidth();
				scale = 1.0F * currentLeft / getWidth();
				if (scale > 1 && scale <= 1.2) {
					// 图片差量 的1/2呢平滑过渡。
					residual = getLeft() - itemViews[firstChildIndex].getLeft() + itemSpacing + getWidth()
							+ (currentLeft - getWidth()) / 2;
				} else {
					residual = getLeft() - itemViews[firstChildIndex].getLeft() + itemSpacing + getWidth();
				}
			}

		} else {
			// The first item already starts at or right of the left edge, so a whole screen width
			// is flung.
			currentLeft = getWidth();
			residual = currentLeft;
		}
		fling(residual, 1.0f * getWidth() * 5);
	}

	@Override
	protected void onLayout(boolean changed, int ll, int tt, int rr, int bb) {

		int curWidth = rr - ll;
		int curHeight = bb - tt;
		int count = adapter.getCount();
		int end = 0;
		int absIndex = firstPosition;

		// baseHeight takes the laid-out height if measureOnce has not set it.
		if(baseHeight<0){
			baseHeight = curHeight;
		}
		// Subtracting itemSpacing keeps a gap between the header and the first item.
		int start = (int) (ll - offsetX - itemSpacing);

		// The header is shown only while adapter item 0 is first and there is room left of it, and
		// end starts at its visible width.
		if (headerView != null && absIndex == 0 && start > ll) {
			int headLeft = start - headerView.getMeasuredWidth();
			int headRight = start;
			int headTop = (int) (headerScrollsX ? tt - offsetY : tt);
			int headBottom = headerView.getMeasuredHeight() + headTop;
			headerView.layout(headLeft, headTop, headRight, headBottom);
			end = headRight - ll;
		} else if (headerView != null
				&& headerView.getRight() >= ll) {
			// A header no longer shown but still at or right of the left edge is recycled.
			recycleView(headerView);
		}

		int itemRight = 0;
		for (int i = firstChildIndex; i < childSlotCount; i++) {
			View curView = itemViews[i];
			if (curView == null)
				break;
			// Once the visible widths fill the view, the current view is recycled and layout
			// stops.
			if (end >= curWidth) {
				recycleView(curView);
				break;
			}
			int width = curView.getMeasuredWidth();
			int height = curView.getMeasuredHeight();
			if (i > firstChildIndex) {
				start = itemRight + itemSpacing;
			} else {
				start = (int) (ll - offsetX);
			}
			int top;
			// Only zoomable items follow the vertical offset; the others stay at the top.
			if (adapter.isZoomable(absIndex)) {
				top = (int) (tt - offsetY);
			} else {
				top = tt;
			}
			itemRight = start + width;
			curView.layout(start, top, itemRight, top + height);
			// end adds only the visible part of each item, from max(ll, start) to its right edge.
			end = itemRight - Math.max(ll, start) + end;
			absIndex++;
			if (absIndex >= count) {
				break;
			}
		}
		int footLeft = itemRight + itemSpacing;
		// The footer follows the last item after one spacing, but only when that item was placed
		// and the footer's left edge fits before the right edge.
		if (footerView != null
				&& absIndex == count && footLeft <= rr) {
			int footRight = footLeft + footerView.getMeasuredWidth();
			int footTop = (int) (footerScrollsX ? tt - offsetY : tt);
			footerView.layout(footLeft, footTop, footRight, footerView.getMeasuredHeight() + footTop);
		} else if (footerView != null
				&& footerView.getLeft() >= ll) {
			recycleView(footerView);
		}
		// While the scroller is still running, the next fling step is queued. onScrollEnd fires
		// once, on the first layout after the fling stops.
		if (!scroller.isFinished()) {
			this.post(flingRunnable);
		} else if (this.isFlinging) {
			if (this.scrollListener != null) {
				this.scrollListener.onScrollEnd();
			}
			this.isFlinging = false;
		}
	}

	@Override
	public void setupChildLayout( int itemIndex) {
		// The adapter position is mapped to a slot through firstPosition and firstChildIndex.
		int i = itemIndex - firstPosition + firstChildIndex;
		int prevWidth = 0;
		boolean needSetOffset = false;
		View requestView = itemViews[i];
		if(hasLaidOutItems() && i == firstChildIndex && requestView.getMeasuredWidth()>0){
			if(itemViews[i+1] != null && itemViews[i+1].getLeft()>getLeft()){
				needSetOffset = true;
				prevWidth = requestView.getMeasuredWidth();
			}else if(footerView!= null&& footerView.getRight()>=getLeft()){
				needSetOffset = true;
				prevWidth = requestView.getMeasuredWidth();
			}
		}
		measureItem( requestView,
				adapter.isZoomable(itemIndex));
		if(needSetOffset){
			// When the first visible item changes width while the next item or the footer is on
			// screen, offsetX grows by the change so the item's right edge stays put; e.g. 400 to
			// 600 adds 200.
			offsetX=offsetX+requestView.getMeasuredWidth()-prevWidth;
		}
	}
}
