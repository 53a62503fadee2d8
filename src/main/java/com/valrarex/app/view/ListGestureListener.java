package com.valrarex.app.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import com.valrarex.app.util.AppVars;

/**
 * Turns gestures into list scrolling, flings and item, header and footer clicks.
 */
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
		// A tap that stops a fling with more than 20dp left to travel is swallowed instead of
		// clicking.
		ignoreTap = listView.isFlinging && Math.abs(listView.scroller.getFinalX() - listView.scroller.getCurrX()) + Math.abs(listView.scroller.getFinalY() - listView.scroller.getCurrY()) > 20 * listView.density;
		listView.stopFling();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!listView.idleTaskDisabled) {
			AppVars.timer.schedule(listView.idleTask);
		}
		// Fling velocity is damped by 1.8 over a 10000-pixel range.
		return listView.flingBy(10000, (float) (velocityY / 1.8));
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Drags only scroll in the touch-scroll state.
		if (listView.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listView.scrollByDelta(distanceY);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean handled = false;
		if (ignoreTap) {
			ignoreTap = false;
		}
		else  {
			OnSectionItemClickListener itemListener = listView.getOnSectionItemClickListener();
			if (itemListener != null) {
				ItemInfo info = listView.findItemAt((int) e.getX(), (int) e.getY());
				if (info != null && info.itemView != null) {
					itemListener.onItemClick(listView, info.itemView, info.sectionIndex, info.sectionPosition);
					handled = true;
				}
			}
			
			OnSectionHeaderClickListener headerListener = listView.getOnSectionHeaderClickListener();
			if (!handled && headerListener != null) {
				HeaderInfo info = listView.findHeaderAt((int) e.getX(), (int) e.getY());
				if (info != null && info.headerView != null) {
					headerListener.onHeaderClick(listView, info.headerView, info.sectionIndex);
					handled = true;
				}
			}

			Rect hitRect = new Rect();
			if (!handled && listView.headerClickListener != null && listView.headerView != null) {
				listView.headerView.getHitRect(hitRect);
				if (hitRect.contains((int) e.getX(), (int) e.getY())) {
					listView.headerClickListener.onClick(listView.headerView);
					handled = true;
				}
			}

			if (!handled && listView.footerClickListener != null && listView.footerView != null) {
				listView.footerView.getHitRect(hitRect);
				if (hitRect.contains((int) e.getX(), (int) e.getY())) {
					listView.footerClickListener.onClick(listView.footerView);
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
