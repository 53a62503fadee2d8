/*
 * Turns GestureDetector callbacks into OZListView actions: drags scroll the content, flings start
 * a list fling, and confirmed single taps go to the first matching click target. The down event
 * stops any running fling. It also records in ignoreTap whether that fling still had far to go, so
 * the tap that stopped it does not click anything. Double-tap, long-press and show-press do
 * nothing.
 */
package com.valrarex.app.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ListGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	final OZListView listView;
	boolean ignoreTap;
	
	ListGestureListener(OZListView listView) {
		this.listView = listView;
		ignoreTap = false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The remaining distance is the sum of the X and Y gaps between the scroller's current and
		// final points. For example, with density 2, more than 40 px left marks the next confirmed
		// tap to be ignored.
		ignoreTap = listView.flinging && Math.abs(listView.scroller.getFinalX() - listView.scroller.getCurrX()) + Math.abs(listView.scroller.getFinalY() - listView.scroller.getCurrY()) > 20 * listView.density;
		listView.stopFling();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Velocity is divided by 1.8 first, so 3600 px/s becomes 2000; the return value is
		// whatever fling reports.
		return listView.fling(10000, (float) (velocityY / 1.8));
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Drags only scroll while a finger is down.
		if (listView.pointerCount > 0) {
			listView.scrollContent(distanceY);
		}
		// Always reports the scroll as consumed, even when no finger is down and nothing moves.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Hit tests run in this order: section item, section header, list header, footer. Each
		// later test runs only if no earlier one handled the tap.
		boolean handled = false;
		if (ignoreTap) {
			// The swallowed tap resets the flag, so the next tap is handled normally.
			ignoreTap = false;
		}
		else  {
			OnSectionItemClickListener itemListener = listView.getOnSectionItemClickListener();
			if (itemListener != null) {
				ItemInfo info = listView.findRowAt((int) e.getX(), (int) e.getY());
				if (info != null && info.itemView != null) {
					itemListener.onItemClick(listView, info.itemView, info.right, info.sectionPosition);
					handled = true;
				}
			}
			
			OnSectionHeaderClickListener headerListener = listView.getOnSectionHeaderClickListener();
			if (!handled && headerListener != null) {
				HeaderInfo info = listView.findSectionAt((int) e.getX(), (int) e.getY());
				if (info != null && info.headerView != null) {
					headerListener.onHeaderClick(listView, info.headerView, info.sectionIndex);
					handled = true;
				}
			}

			// getHitRect gives a child's bounds in the list's coordinates, the same space as the
			// event's x and y.
			Rect hitRect = new Rect();
			if (!handled && listView.headerClickListener != null && listView.header != null) {
				listView.header.getHitRect(hitRect);
				if (hitRect.contains((int) e.getX(), (int) e.getY())) {
					listView.headerClickListener.onClick(listView.header);
					handled = true;
				}
			}

			if (!handled && listView.footerClickListener != null && listView.footer != null) {
				listView.footer.getHitRect(hitRect);
				if (hitRect.contains((int) e.getX(), (int) e.getY())) {
					listView.footerClickListener.onClick(listView.footer);
					handled = true;
				}
			}
		}
		
		return handled;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
