/*
 * Lays out a zoomable horizontal list from right to left, using the item records, scroll offsets
 * and scroller it inherits from HorizontalListView. updateVisibleItems moves the window of loaded
 * records as offsetX changes. onLayout then places the header, the records and the footer from
 * that same offsetX, and clampScrollX and clampScrollY bound each scroll delta. Zooming changes
 * viewHeight and remeasures the items through measureItem. The fling helpers start the shared
 * scroller and set isFlinging; onLayout keeps posting flingRunnable until the scroller finishes,
 * then reports onScrollEnd once.
 */
package com.valrarex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal zoomable list that places items from right to left: the first item's right edge meets
 * the view's right edge and later items extend leftward, each separated by itemSpacing.
 */
public class RTLHorizontalZoomListView extends HorizontalListView {

    /**
     * Zoomed height given to zoomable items; -1 until the first layout or measureOnce sets
     * it. Zoom scale is viewHeight divided by the measured height, so 1.0 means unzoomed.
     */
    int viewHeight = -1;

    public RTLHorizontalZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places the header, the records and the footer from offsetX and offsetY, mirroring the
     * positions updateVisibleItems computes. It must stay in step with that method and with
     * clampScrollX, which repeat the same arithmetic.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        int left = 0;
        int right = 0;
        int filledWidth = 0;

        final int count = adapter.getCount();
        int index = firstPosition;

        // If measureOnce has not set the unzoomed height yet, the first layout uses the view
        // height, so the zoom scale starts at 1.0.
        if (viewHeight < 0) {
            viewHeight = height;
        }

        // The header sits to the right of the first item
        left = (int) (r - offsetX + itemSpacing);
        // The header is placed only while adapter position 0 is the first record and its left edge
        // lies left of r. With r = 1080, offsetX = 100 and itemSpacing = 10, the header starts at
        // 990.
        if ((headerView != null) && (index == 0) && (left < r)) {
            right = left + headerView.getMeasuredWidth();
            int top = t;
            if (headerScrollsX == true) {
                top = (int) (t - offsetY);
            }
            int bottom = top + headerView.getMeasuredHeight();
            headerView.layout(left, top, right, bottom);

            // The part of the header inside the view counts as filled (90 px in that example), so
            // fewer records are needed to cover the width.
            filledWidth = r - left;
        } else // See if we need to remove the header
            if ((headerView != null) && (headerView.getLeft() <= r)) {
                recycleView(headerView);
            }

        // Items are laid out from right to left
        left = 0;
        int recordIndex = firstChildIndex;
        View child;
        // Walks consecutive records from firstChildIndex and stops at the first empty slot or once the
        // view is full; the first child left over is cleared.
        while ((recordIndex < childSlotCount) && ((child = itemViews[recordIndex]) != null)) {
            // Once the width is covered, the next loaded record is recycled and the loop ends. Any
            // records after it are left untouched.
            if (filledWidth >= width) {
                recycleView(child);
                break;
            }
            // Add the layout to the child and increment the filled size
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Only the first record is anchored to the scroll offset; every later record ends
            // itemSpacing to the left of the previous one.
            if (recordIndex > firstChildIndex) {
                right = left - itemSpacing;
            } else {
                // With r = 1080 and offsetX = 100, the first record ends at 980. A negative
                // offsetX pushes it past the right edge.
                right = (int) (r - offsetX);
            }
            int top = t;
            // Only zoomable items follow the vertical scroll; the others stay pinned to the top
            // edge.
            if (adapter.isZoomable(index)) {
                top = (int) (t - offsetY);
            }
            left = right - childWidth;

            int bottom = top + childHeight;
            child.layout(left, top, right, bottom);

            // Only the part of a child left of r counts. A child spanning 100 to 1180 with r =
            // 1080 adds 980 to filledWidth.
            int rightClipped = right;
            if (rightClipped > r) {
                rightClipped = r;
            }
            filledWidth += (rightClipped - left);

            // index tracks the adapter position of the next record. Stopping at count leaves index
            // == count, which is how the footer check below knows the last item was placed.
            if (++index >= count) {
                break;
            }
            ++recordIndex;
        }

        // The footer sits itemSpacing to the left of the last item.
        left -= itemSpacing;

        // See if we need to add or remove a footer
        if ((footerView != null) && (index == count) && (left >= l)) {
            // Reached only when every item up to the last was laid out and the footer still starts
            // at or right of l. It ends itemSpacing left of the last item.
            right = left;
            left = right - footerView.getMeasuredWidth();
            int top = t;
            if (footerScrollsX == true) {
                top = (int) (t - offsetY);
            }

            int bottom = top + footerView.getMeasuredHeight();
            footerView.layout(left, top, right, bottom);
        } else if ((footerView != null) && (footerView.getRight() >= l)) {
            recycleView(footerView);
        }

        // Finish adjusting the layout if it is still going
        if (!(scroller.isFinished())) {
            // While the scroller is running, the fling step is posted again, so layout and fling
            // keep driving each other until the scroller is done.
            post(flingRunnable);
        } else if (isFlinging) {
            if (scrollListener != null) {
                scrollListener.onScrollEnd();
            }
            // Clearing the flag here means onScrollEnd fires once per fling, not on every later
            // layout.
            isFlinging = false;
        }
    }

    /**
     * Replays the record layout as if deltaX were applied, with the first record's right at right
     * - deltaX. A larger deltaX moves every record further left.
     */
    @Override
    protected float clampScrollX(float deltaX) {
        final int measuredWidth = getMeasuredWidth();
        final int left = getLeft();
        final int right = left + getWidth();
        final int count = adapter.getCount();
        int footerSize;
        if (footerView == null) {
            footerSize = 0;
        } else {
            // The footer reserves its own width plus one itemSpacing left of the last item.
            footerSize = footerView.getMeasuredWidth() + itemSpacing;
        }
        int index = firstPosition;
        int childLeft = 0;
        for (int recordIndex = firstChildIndex; recordIndex < childSlotCount; recordIndex++) {
            View child = itemViews[recordIndex];
            if (child == null) {
                break;
            }
            // With no measured width yet, no positions are computed and only index advances, so
            // deltaX is returned unchanged.
            if (measuredWidth > 0) {
                int childWidth = child.getMeasuredWidth();
                int childRight = recordIndex > firstChildIndex ? childLeft - itemSpacing : (int) (right - deltaX);
                childLeft = childRight - childWidth;
                // Stop scrolling once the last item would leave a gap on the left
                if (childLeft > left && index == count - 1) {
                    if (childLeft - footerSize > left) {
                        // The overshoot beyond the footer is added back. With left = 0, footerSize
                        // = 210 and childLeft = 260, deltaX grows by 50, which brings the footer's
                        // left edge to 0 and stops the fling.
                        deltaX += (float) (childLeft - footerSize - left);
                        scroller.forceFinished(true);
                        if (scrollListener != null && isFlinging) {
                            scrollListener.onScrollEnd();
                        }
                        isFlinging = false;
                    }
                    return deltaX;
                }
            }
            if (++index >= count) {
                break;
            }
        }
        return deltaX;
    }

    /**
     * Captures the unzoomed height before super.measureOnce runs, so viewHeight is already valid
     * during that first measure. isMeasured keeps later calls from resetting the zoom.
     */
    @Override
    protected void measureOnce() {
        if (isMeasured == false) {
            viewHeight = getMeasuredHeight();
            super.measureOnce();
            isMeasured = true;
        }
    }

    @Override
    protected float clampScrollY(float deltaY) {
        final float top = getTop();
        final float bottom = getBottom();

        // pos is the new top of the content, which is viewHeight tall.
        float pos = top - deltaY;
        float newbottom = pos + viewHeight;

        // Keeps the content covering the whole view. With top 0, bottom 1000 and viewHeight 1500,
        // a deltaY of -100 returns 0 and a deltaY of 600 returns 500. When unzoomed (viewHeight
        // 1000), every deltaY returns 0.
        if (pos > top) {
            return deltaY + (pos - top);
        } else if (newbottom < bottom) {
            return deltaY - (bottom - newbottom);
        }
        return deltaY;
    }

    @Override
    public void zoomAt(float centerx, float centery, float scaling) {
        // Zooms only when the touch point is over a zoomable item. The right and top of the first
        // zoomable record serve as the anchor for keeping the touch point in place.
        int pos = getPositionAt(
                (int) centerx, (int) centery);

        if (pos >= 0 && adapter.isZoomable(pos)) {

            int right = -1;
            int top = -1;
            int index = firstChildIndex;
            while (index < childSlotCount) {
                // Converts a record slot to its adapter position. If no loaded record is zoomable,
                // right and top stay -1.
                if (adapter.isZoomable(firstPosition + index - firstChildIndex)) {
                    right = itemViews[index].getRight();
                    top = itemViews[index].getTop();
                    break;
                }
                ++index;
            }

            // scaling base on current scale
            float oldScale = (float) viewHeight / getMeasuredHeight();
            // The gesture scale is relative, so it is multiplied by the current scale and then
            // clamped to 1 to 2. With a measured height of 1000 and viewHeight 1500, a 1.5 gesture
            // gives 2.25, which is clamped to 2, so viewHeight becomes 2000.
            scaling = scaling * oldScale;

            if (scaling < 1.0f) {
                scaling = 1;
            } else if (scaling > 2) {
                scaling = 2;
            }

            viewHeight = (int) (getMeasuredHeight() * scaling);

            remeasureItems();

            // The scroll grows the touch point's distance from the anchor by the scale change. At
            // oldScale 1.5, a change of 0.5 and an x offset of -300 from the right edge, the list
            // scrolls by -100 in x.
            float xCenterOfTarget = centerx - right;
            float scaleChange = scaling - oldScale;
            float yCenterOfTarget = centery - top;
            scrollByOffset(xCenterOfTarget / oldScale * scaleChange,
                    yCenterOfTarget / oldScale * scaleChange);

        }
    }

    @Override
    protected boolean zoomOnDoubleTap(float x, float y) {
        // Reset the zoom if zoomed, otherwise zoom in
        if (viewHeight != getMeasuredHeight()) {
            // Passing measured/viewHeight makes zoomAt's product with oldScale exactly 1. For
            // example, 1000/1500 × 1.5 = 1.0, so the zoom resets.
            zoomAt(x, y, (float) getMeasuredHeight() / viewHeight);
        } else {
            zoomAt(x, y, 1.5F);
        }
        return true;
    }

    @Override
    public void measureItem(View child, boolean zoomable) {
        // Give the child full-size layout params if it has none
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(p);
        }

        if (zoomable == true) {
            // Zoomable items get exactly viewHeight in height and an UNSPECIFIED width, so their
            // width can follow the zoom. Other items are measured to exactly the view's size.
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(),
                    View.MeasureSpec.UNSPECIFIED);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(viewHeight,
                    View.MeasureSpec.EXACTLY);
            measureChild(child, childWidthSpec, childHeightSpec);

        } else {
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(),
                    View.MeasureSpec.EXACTLY);
            measureChild(child, childWidthSpec, childHeightSpec);
        }

    }

    /**
     * Recomputes record positions from offsetX and shifts the window of loaded records when the
     * first record leaves the view or a gap opens on the right. It rewrites offsetX so nothing
     * moves on screen, then requests a layout and always returns true.
     */
    @Override
    protected boolean updateVisibleItems() {
        final int measuredWidth = getMeasuredWidth();
        int index = firstPosition;
        final int left = getLeft();
        final int right = left + getWidth();
        final int count = adapter.getCount();
        int childLeft = 0;
        int filledWidth = 0;
        for (int recordIndex = firstChildIndex; recordIndex < childSlotCount; recordIndex++) {
            View child = itemViews[recordIndex];
            if (child == null) {
                break;
            }
            if (filledWidth < measuredWidth) {
                int childWidth = child.getMeasuredWidth();
                int childRight;
                if (recordIndex > firstChildIndex) {
                    childRight = childLeft - itemSpacing;
                } else {
                    childRight = (int) (right - offsetX);
                }
                childLeft = childRight - childWidth;

                // Report the page that covers most of the view
                if (scrollListener != null && recordIndex == firstChildIndex) {
                    // right - childLeft is how far the first record reaches into the view from the
                    // right. With width 1080 and childLeft 700, 380/1080 is about 0.35 < 0.5, so
                    // the next position is reported as the page.
                    if ((float) (right - childLeft) / measuredWidth < 0.5F) {
                        if (firstPosition + 1 < count) {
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
                if (recordIndex == firstChildIndex && childRight < right) {
                    // Reads the record before firstChildIndex, so firstChildIndex must be at least 1.
                    if (itemViews[recordIndex - 1] == null) {
                        // No previous item: stop at the header
                        int headerSize;
                        if (headerView == null) {
                            headerSize = 0;
                        } else {
                            headerSize = headerView.getMeasuredWidth() + itemSpacing;
                        }
                        if (childRight + headerSize < right) {
                            // The first record is pinned so the header ends exactly at the right
                            // edge. With a 200 px header and itemSpacing 10, offsetX becomes 210
                            // and the header spans right - 200 to right.
                            offsetX = headerSize;
                            scroller.forceFinished(true);
                            if (scrollListener != null && isFlinging) {
                                scrollListener.onScrollEnd();
                            }
                            isFlinging = false;
                        }
                        break;
                    }
                    // A gap wider than itemSpacing on the right brings the previous item in. The
                    // offset is chosen so that item's right part exactly fills the gap.
                    if (childRight < right - itemSpacing) {
                        loadPreviousItem();
                        // With a 300 px gap, itemSpacing 10 and a 1080 px item width, offsetX
                        // becomes -790. The item then ends at right + 790 and starts at right -
                        // 290, which is itemSpacing from the old first item.
                        offsetX = -(itemViews[recordIndex].getMeasuredWidth()
                                - (right - childRight - itemSpacing));
                        break;
                    }
                }
                // The first record now lies wholly right of the view. It is dropped only if it is
                // at least itemSpacing past the edge and is not the last item.
                if (childLeft > right && recordIndex == firstChildIndex) {
                    if (childLeft - itemSpacing >= right && index < count - 1) {
                        moveToNextItem();
                        recycleView(child);
                        // The next record stays where it was drawn. With childLeft = right + 50
                        // and itemSpacing 10, offsetX becomes -40, so the next record's right is
                        // right + 40 = childLeft - 10.
                        offsetX = -(childLeft - right - itemSpacing);
                    }
                    break;
                }
                // Once a record reaches past the view's left edge, the view is covered and no more
                // records are needed.
                filledWidth += Math.min(right, childRight) - childLeft;
                if (childLeft < left) {
                    break;
                }
            }
            if (++index >= count) {
                break;
            }
        }
        requestLayout();
        return true;
    }

    @Override
    public void scrollToNearestItem() {
        final int width = getWidth();
        final int right = getRight();
        final int left = getLeft();
        View child = null;
        for (int recordIndex = firstChildIndex; recordIndex < childSlotCount; recordIndex++) {
            child = itemViews[recordIndex];
            if (child == null) {
                break;
            }
            int childLeft = child.getLeft();
            if (childLeft < left - Math.min(width, child.getMeasuredWidth()) / 4) {
                break;
            }
            // A left of exactly -1 takes its distance from the header width or from the previous
            // record's left instead.
            if (childLeft == -1) {
                if (recordIndex == firstChildIndex && headerView.getWidth() > 0) {
                    fling(headerView.getWidth(), 5 * width);
                    return;
                }
                float scaling = (float) child.getMeasuredWidth() / width;
                if (scaling > 1.0f && scaling <= 1.2) {
                    int leftspace = (child.getMeasuredWidth() - width) / 2;
                    fling(right - itemViews[recordIndex - 1].getLeft() + itemSpacing + leftspace, 5 * width);
                    return;
                }
                fling(right - itemViews[recordIndex - 1].getLeft() + itemSpacing, 5 * width);
                return;
            }
        }
        if (child != null) {
            float scaling = (float) child.getWidth() / width;
            int distance;
            // A child up to 1.2× the view width is centred. A child showing no more than a third
            // of the width is brought in by its right edge. Otherwise the list moves at most 0.8×
            // the width.
            if (scaling > 1.0f && scaling <= 1.2) {
                distance = right - child.getRight() + (child.getWidth() - width) / 2;
            } else if ((float) (child.getRight() - left) / width <= 0.333) {
                distance = right - child.getRight();
            } else {
                distance = Math.min(left - child.getLeft(), (int) (0.8F * width));
            }
            fling(distance, 5 * width);
        } else {
            // No loaded record: the fling covers two view widths.
            fling(width * 2, 5 * width);
        }
    }

    @Override
    public void scrollToPreviousItem() {

        // The distance depends on how the first record sits against the view's right edge. The
        // negative velocity passed to fling makes it start at 0 and report ToEnd.
        final int right = itemViews[firstChildIndex].getRight();
        final int viewRight = getRight();
        final int actualwidth = getWidth();
        int distance = 0;

        // Check if child has not take up the whole screen
        if (right < viewRight) {
            distance = actualwidth;
        } else {

            int childWidth = itemViews[firstChildIndex].getMeasuredWidth();

            // Check if there is a bit too much of the view to the right
            if (right - viewRight > Math.min(actualwidth, childWidth) / 4) {
                if (itemViews[firstChildIndex].getLeft() >= viewRight) {
                    distance = itemSpacing + actualwidth;
                } else {
                    float scaling = (float) childWidth / actualwidth;
                    if (scaling > 1.0f && scaling <= 1.2) {
                        int leftspace = (childWidth - actualwidth) / 2;
                        distance = right - viewRight - leftspace;
                    } else {
                        distance = Math.min(right - viewRight, actualwidth);
                    }
                }

            } else {
                // check the left view is exist or not
                int plussize = 0;
                // Reads the record before firstChildIndex, so firstChildIndex must be at least 1.
                if (itemViews[firstChildIndex - 1] == null) {
                    plussize = 0;
                } else {
                    plussize = itemViews[firstChildIndex - 1].getMeasuredWidth();
                }

                // The width of the record before the first one decides whether the target is
                // centred. The 1.0 to 1.2 band matches scrollToNearestItem.
                float scaling = (float) plussize / actualwidth;
                if (scaling > 1.0f && scaling <= 1.2) {
                    int leftspace = (plussize - actualwidth) / 2;
                    distance = right - viewRight + itemSpacing + actualwidth + leftspace;
                } else {
                    distance = right - viewRight + itemSpacing + actualwidth;
                }
            }
        }
        fling(distance, 5 * -actualwidth);
    }

    @Override
    public void setupChildLayout(int index) {

        // Maps an adapter position to its record slot, so index must lie in the loaded window.
        int currentindex = index - firstPosition + firstChildIndex;
        View child = itemViews[currentindex];
        int size = 0;
        boolean keepInRight = false;
        // Keep the visible position when the first visible child changes width at the end
        if ((this.hasLaidOutItems()) && (currentindex == firstChildIndex) && (child.getMeasuredWidth() > 0)) {
            if ((itemViews[currentindex + 1] != null) && (itemViews[currentindex + 1].getRight() < this.getRight())) {
                keepInRight = true;
                size = child.getMeasuredWidth();
            } else if ((footerView != null) && (footerView.getLeft() >= this.getLeft())) {
                keepInRight = true;
                size = child.getMeasuredWidth();
            }
        }
        measureItem(child, adapter.isZoomable(index));

        if (keepInRight == true) {
            // Keeps the record's left edge fixed. If it grows from 1000 to 1200 with offsetX 0,
            // offsetX becomes -200 and its right edge moves 200 right.
            offsetX = offsetX - child.getMeasuredWidth() + size;
        }

    }

    @Override
    protected boolean onFlingVelocity(MotionEvent e1, MotionEvent e2, final float vX, final float vY) {

        float abs = Math.abs(vX);
        // Speeds from 700 to 10000 inclusive snap to an item: negative vX calls
        // scrollToPreviousItem and the rest call scrollToNearestItem. Slower or faster flings
        // scroll freely.
        if (!(abs < 700) && !(abs > 10000)) {
            // need to fling the view to next
            if (vX < 0) {
                scrollToPreviousItem();
            } else {
                scrollToNearestItem();
            }

        } else {

            flingFromVelocity(vX, vY);
        }
        return true;
    }

    private void flingFromVelocity(final float vX, final float vY) {
        // The scroller's x runs between 0 and 20000, starting at the end it moves away from,
        // because the velocity is negated. The y travel is bounded by the first record's top and
        // bottom.
        if (vX < 0) {
            lastFlingX = 0;
        } else {
            lastFlingX = 20000;
        }
        if (vY < 0) {
            lastFlingY = itemViews[firstChildIndex].getTop();
        } else {
            lastFlingY = itemViews[firstChildIndex].getBottom();
        }
        lastFlingY = 0;
        scroller.fling(lastFlingX, lastFlingY, (int) -vX, (int) -vY, 0,
                20000, itemViews[firstChildIndex].getTop(), itemViews[firstChildIndex].getBottom());
        requestLayout();
        // for flinging check.
        isFlinging = true;
        if (scrollListener != null) {
            FlingViewMoveDirection direction = FlingViewMoveDirection.ToEnd;
            if (vX < 0) {
                direction = FlingViewMoveDirection.ToEnd;
            } else {
                direction = FlingViewMoveDirection.ToStart;
            }
            FlingViewMoveSpeed speed = FlingViewMoveSpeed.Normal;
            // The same speed classes are used in fling: below 5500 is Normal, and 5500 or more is
            // Hard.
            if (Math.abs(vX) < 5500) {
                speed = FlingViewMoveSpeed.Normal;
            } else {
                speed = FlingViewMoveSpeed.Hard;
            }
            scrollListener.onFlingStart(direction, speed);
        }
    }

    public void fling(int distance, final float vX) {

        // A zero distance or velocity throws IllegalArgumentException, so callers must pass
        // nonzero values.
        if (distance == 0) {
            throw new IllegalArgumentException("Param 'distance' is zero.");
        }

        if (vX == 0) {
            throw new IllegalArgumentException("Param 'velocity' is zero.");
        }

        // The scroller starts at 0 for a negative velocity and at distance for a positive one. The
        // negated velocity then heads toward the other bound, and x stays within 0 to distance.
        if (vX < 0) {
            lastFlingX = 0;
        } else {
            lastFlingX = distance;
        }

        lastFlingY = 0;
        scroller.fling(lastFlingX, 0, (int) -vX, 0, 0, distance, 0, 0);
        requestLayout();
        // for flinging check.
        isFlinging = true;
        if (scrollListener != null) {
            FlingViewMoveDirection direction = FlingViewMoveDirection.ToEnd;
            if (vX < 0) {
                direction = FlingViewMoveDirection.ToEnd;
            } else {
                direction = FlingViewMoveDirection.ToStart;
            }
            FlingViewMoveSpeed speed = FlingViewMoveSpeed.Normal;
            if (Math.abs(vX) < 5500) {
                speed = FlingViewMoveSpeed.Normal;
            } else {
                speed = FlingViewMoveSpeed.Hard;
            }
            scrollListener.onFlingStart(direction, speed);
        }
    }

}
