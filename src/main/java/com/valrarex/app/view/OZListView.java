/*
 * A scrolling ViewGroup that lays adapter items out in a fixed number of columns and groups them
 * under section headers that stick to the top edge. Items go either in rows of equal height or,
 * when no item height is set, into whichever column ends highest. A header, a pull-to-refresh view
 * above it, a footer and a load-more view below the items are placed around the content.
 * scrollContent only shifts scrollOffset, repositions or releases the visible child views, pins
 * section headers and then requests a layout; onLayout then fills newly exposed space through
 * fillSections and fillColumns, starting from layoutCursor and currentPosition, and continues a
 * fling or a release. Views leaving the layout go into two recycle pools that the adapter's
 * getView and getSectionView calls reuse, and onMeasure has to run before layout because
 * ensureLayout derives the column width from the measured width.
 */
package com.valrarex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.valrarex.app.R;
import com.valrarex.app.util.AppVars;

import java.util.ArrayList;
import java.util.List;

public class OZListView extends ViewGroup {

	/**
	 * Pool of detached item views; fillColumns and scrollContent take from the front while
	 * recycleAll and scrollContent append, so any pooled view may be rebound to whatever position
	 * asks next.
	 */
	private List<View> recycledRows;
	/**
	 * Pool of detached section header views, filled and drained the same way by fillSections,
	 * recycleAll and scrollContent.
	 */
	private List<View> recycledSections;
	
	public OZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		recycledRows = new ArrayList<View>();
		recycledSections = new ArrayList<View>();
		
		
		// The listener comes from its field initializer, which runs before this constructor body,
		// so it is already set here.
		gestureDetector = new GestureDetectorCompat(context, gestureHandler);
		gestureDetector.setOnDoubleTapListener(gestureHandler);
		gestureDetector.setIsLongpressEnabled(false);
		
		
		scroller = new Scroller(context);
		
		// Each runnable holds this view: flingTask is posted from onLayout while the scroller
		// runs, smoothScrollTask by the release helpers and settleTask by the settle schedulers.
		flingTask = new FlingRunnable(this);
		smoothScrollTask = new ScrollByRunnable(this);
		settleTask = new LayoutRunnable(this);		

		dataObserver = new ListDataObserver(this);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OZListView);
		
		columnSpacing = a.getDimensionPixelSize(R.styleable.OZListView_columnSpacing, 5);				
		rowSpacing = a.getDimensionPixelSize(R.styleable.OZListView_rowSpacing, 5);
		itemHeight = a.getDimensionPixelSize(R.styleable.OZListView_itemHeight, -1);
		
		// a common padding value, optionally overridden per side
		paddingLeft = paddingRight = paddingTop = footerGap = a.getDimensionPixelSize(R.styleable.OZListView_listPadding, 0);
		// Example: listPadding 8 with listPaddingTop 0 gives 8 on the left, the right and for
		// footerGap, and 0 at the top. footerGap is also the space after each finished section and
		// above the footer.
		paddingLeft = a.getDimensionPixelSize(R.styleable.OZListView_listPaddingLeft, paddingLeft);
		paddingRight = a.getDimensionPixelSize(R.styleable.OZListView_listPaddingRight, paddingRight);
		paddingTop = a.getDimensionPixelSize(R.styleable.OZListView_listPaddingTop, paddingTop);
		footerGap = a.getDimensionPixelSize(R.styleable.OZListView_footerGap, footerGap);
		
		// The column array is sized by this value and ensureLayout divides by it, so the
		// columnCount attribute has to be set to a positive number.
		columnCount = a.getInt(R.styleable.OZListView_columnCount, -1);		
		columns = new List[columnCount];
		
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ArrayList<ItemInfo>();

		int selectorResource = a.getResourceId(R.styleable.OZListView_selector, 0);
		// A resource id of 0 means no selector was given.
		if (selectorResource > 0) setSelectorResource(selectorResource);
		selectorOnTop = a.getBoolean(R.styleable.OZListView_selectorOnTop, true);
		
		
			
		// Every attribute has been read at this point; the TypedArray must not be used after it is
		// recycled.
		a.recycle();
		
		density = context.getResources().getDisplayMetrics().density;
		
		
	}
	
	/**
	 * Refreshed from the adapter on every layout; it picks fillSections or a single fillColumns
	 * run and decides whether footerGap follows the last item.
	 */
	boolean hasSections = false;
	
	/**
	 * Index of the section whose header is pinned at the top; scrollContent moves it forward when
	 * a header is pushed off and back when the previous header is reattached.
	 */
	int firstSection = 0;
	/**
	 * Section index returned by fillSections; scrollContent lowers it when a section below the
	 * viewport loses its record.
	 */
	int lastSection = 0;
	
	/**
	 * Adapter position of the next item to lay out; it equals getCount() once every item is
	 * placed, which enables the footer and the bottom clamp.
	 */
	int currentPosition = -1;
	
	/**
	 * One list of ItemInfo records per column, in layout order; a record whose itemView is null
	 * keeps the geometry of a view released after scrolling off.
	 */
	private List<ItemInfo>[] columns = null;
	/**
	 * Header records whose list index matches their section number; fillSections and scrollContent
	 * use the two interchangeably.
	 */
	private List<HeaderInfo> sections = new ArrayList<>();
	
	private int column;
	/**
	 * Column holding the lowest bottom laid out so far; columnBottom with it gives where the next
	 * section or the footer starts.
	 */
	private int lastColumn = -1;
	/**
	 * Y in view coordinates where the next header or item is placed.
	 */
	private int layoutCursor;
	
	private int rowSpacing;
	private int columnSpacing;
	
	private int itemHeight;
	
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int footerGap;
	
	private int columnWidth;
	private int columnCount;

	
	View header;
	View footer;
	private View refreshView;
	private View loadMoreView;

	SectionAdapter adapter;
	PagingCallback dataListener;	
	
	@SuppressWarnings("deprecation")
	Drawable selector;
	boolean selectorOnTop;
		
	int pointerCount;
	/**
	 * False until ensureLayout has reset all positions; invalidateLayout clears it.
	 */
	boolean layoutValid = false;
	boolean measured = false;
	
	/**
	 * Added to every stored top and bottom to turn it into a view coordinate. ensureLayout sets it
	 * to the header height and scrollContent subtracts each delta, so pulling the content down
	 * raises it. It is a float so small deltas add up, while positions use its truncated int
	 * value.
	 */
	private float scrollOffset;
	float density;

	OZScrollListener scrollListener = null;
	OnClickListener headerClickListener = null;
	OnClickListener footerClickListener = null;
	OnSectionItemClickListener sectionItemClickListener = null;
	OnSectionHeaderClickListener sectionHeaderClickListener = null;
	
	GestureDetectorCompat gestureDetector;
	ListGestureListener gestureHandler = new ListGestureListener(this);	

	Scroller scroller;
	FlingRunnable flingTask;
	ScrollByRunnable smoothScrollTask;
	LayoutRunnable settleTask;
	DataSetObserver dataObserver;
	
	/**
	 * Start value given to the scroller by fling.
	 */
	int flingY;
	boolean flinging = false;
	
	View spareView = null;
	
	/**
	 * Record under the finger, painted by drawSelector and released on up or cancel.
	 */
	ItemInfo pressedRow = null;
	/**
	 * Copy of the last down event, held back one event before the gesture detector sees it and
	 * recycled once it has been fed.
	 */
	MotionEvent downEvent = null;	
	private FlingViewMoveDirection flingDirection = null;
	/**
	 * Set when onStartLoadMore is sent and cleared by finishLoadMore, so each load is requested
	 * once.
	 */
	private boolean loadMoreTriggered = false;
	/**
	 * While true, scrollContent refuses every scroll; beginRefresh sets it and finishRefresh
	 * clears it.
	 */
	boolean settling = false;
	/**
	 * True while the refresh or load-more view is being stepped back out of sight; onLayout posts
	 * further steps until that view is hidden.
	 */
	private boolean releasing = false;
	/**
	 * Keeps settleTask from being queued twice; beginRefresh and finishRefresh clear it.
	 */
	private boolean scheduled = false;
	/**
	 * When false, the load-more view stays hidden and its height is left out of the bottom clamp.
	 */
	private boolean loadMoreEnabled = true;
	
	
	
	/**
	 * Places the header with its bottom at y (the current scrollOffset) and returns its top, above
	 * which the refresh view goes. When y is not below offset, the header is off-screen, so it is
	 * hidden and -1 is returned. Example: y 100, a header height of 100 and offset 0 lay it from 0
	 * to 100 and return 0.
	 */
	private int layoutHeader(int x, int offset, int y)
	{
		
		if(header != null)
		{
			int bottom = y - header.getMeasuredHeight();
			if(y > offset)
			{
				header.layout(x, bottom, x + header.getMeasuredWidth(), y);					
				y = bottom;
			}
			else
			{
				// hideView leaves the left edge at -1, so a header that is already hidden is not
				// laid out again.
				if(header.getLeft() >= 0)
				{		
					hideView(header);
				}
				y = -1;
			}
		}
		
		return y;
	}
	
	/**
	 * The footer is placed at top only when forced (every item is placed) and top is within limit,
	 * and its bottom becomes the new cursor; otherwise a footer still on-screen is hidden and top
	 * is returned unchanged.
	 */
	private int layoutFooter(int x, int offset, int limit, int top, boolean forced)
	{
		
		if(footer != null && forced && top <= limit)
		{		
			int right = x + footer.getMeasuredWidth();
			int bottom = top + footer.getMeasuredHeight();
			
			footer.layout(x, top, right, bottom);
			top = bottom;
		}
		else if(footer != null && footer.getTop() >= offset)
		{				
			
			hideView(footer);
		}
		
		return top;
	}
	
	/**
	 * Maps a touch point to the item under it using the stored record geometry, not child hit
	 * testing. Example: paddingLeft 10, columnWidth 100 and columnSpacing 5 give a pitch of 105; x
	 * 120 is 5 pixels into column 1, while x 112 is 102 pixels into its pitch, past the 100-pixel
	 * column, so it lies in a gap and null comes back.
	 */
	ItemInfo findRowAt(int x, int y)
	{
		// outside the columns or inside the spacing between them
		if (x < paddingLeft || getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - x <= paddingRight + 1 || (x - paddingLeft) % (columnWidth + columnSpacing) >= columnWidth)
			return null;
		int columnIndex = (x - paddingLeft) /(columnWidth + columnSpacing);
		List<ItemInfo> list = columns[columnIndex];
	
		for(int i = list.size() - 1; i >= 0; i--)
		{
			ItemInfo info = list.get(i);
			// The scan from the bottom of the column ends at the first record whose view was
			// released, so a released record is never returned.
			if (info == null || info.itemView == null)
				break;
			// The stored top and bottom leave out scrollOffset, which turns them into view
			// coordinates.
			if (info.top + (int)scrollOffset <= y && info.bottom + (int)scrollOffset > y)
				return info;
		}
		
		return null;
	}
	
	/**
	 * The load-more view is shown one pixel below offset (the footer's bottom) when items have
	 * been placed, it fits above limit and load-more is enabled. When it was hidden before, onIdle
	 * is sent, and beginLoadMore then asks for data at most once per load.
	 */
	private void layoutLoadMoreView(int offset, int x, int right, int limit)
	{
		
		if(loadMoreView != null && currentPosition > 0) 
		{
			offset += 1;
			if(offset <= limit && loadMoreEnabled)
			{
				if(dataListener != null && !isLoadMoreViewVisible())
					dataListener.onIdle();
				int bottom = offset + loadMoreView.getMeasuredHeight();
				
				loadMoreView.layout(x, offset, right, bottom);
				beginLoadMore();
				
			}
			else
			{
				hideView(loadMoreView);
				
			}
			
		}
	}
	
	/**
	 * Paints the selector over the pressed row's record bounds, with the top held at no less than
	 * the first section record's bottom. The drawable's own state is saved and put back, so the
	 * pressed state applies only to this draw.
	 */
	private void drawSelector(Canvas canvas)
	{
		
		if(pressedRow != null && selector != null)
		{
			int state[] = selector.getState();
			selector.setState(PRESSED_STATE_SET);					
			int y = pressedRow.bottom + (int)scrollOffset;			
			int maxTop = pressedRow.top + (int)scrollOffset;
			
			if(sections.size() > 0)
				maxTop = Math.max(sections.get(0).bottom, maxTop);
			
			selector.setBounds(pressedRow.left, maxTop, pressedRow.right, y);
			selector.draw(canvas);			
			selector.setState(state);
		}
	}
	
	/**
	 * Putting all four edges at -1 marks a view as hidden, and the visibility checks read that
	 * marker from its right or left edge.
	 */
	private void hideView(View view)
	{
		
		view.layout(-1, -1, -1, -1);
	}
	

	/**
	 * Places items startPosition through lastPosition in the columns from layoutCursor until the
	 * cursor passes limit, records each one in an ItemInfo, and returns true only when
	 * lastPosition was placed. sectionPosition is the index of startPosition within its section,
	 * where 0 means this run opens the section; on return currentPosition is the next unplaced
	 * position.
	 */
	private boolean fillColumns(int sectionPosition, int startPosition,
			int lastPosition, int paddingLeft, int paddingTop, int limit) 
	{
		boolean endReached = true;
		
		// Nothing fits, so currentPosition stays as it is.
		if(layoutCursor > limit)
			return false;
		
		paddingLeft += this.paddingLeft;
		
		// A run that opens its section starts with paddingTop; a continued run only needs the row
		// gap.
		if(sectionPosition == 0)
			layoutCursor += this.paddingTop;
		else
			layoutCursor += rowSpacing;
		
		
		// rowTop is the cursor before that gap. It is the shared top of the first row and the
		// fallback bottom for an empty column.
		int rowTop = layoutCursor - rowSpacing;
		int maxBottom = 0;
		int position = startPosition;
		int positionInSection = sectionPosition;
		
		while (position <= lastPosition)
		{
			if(layoutCursor > limit)
			{
				endReached = false;
				break;
			}
			
			View itemView = null;
			
			if(recycledRows.size() > 0)
			{
				itemView = recycledRows.get(0);
				recycledRows.remove(0);
				// The reused view is forced to lay out again for its new content.
				itemView.forceLayout();
			}
			
			itemView = adapter.getView(position, itemView, this);
					
			// attachColumnView measures the view, so getMeasuredHeight below is valid.
			attachColumnView(itemView);
			
			int left = paddingLeft + column * (columnWidth + columnSpacing);
			int right = left + columnWidth;
			int bottom = layoutCursor + itemView.getMeasuredHeight();
			
			itemView.layout(left, layoutCursor, right, bottom);			
			
			ItemInfo info = new ItemInfo(this);			
			columns[column].add(info);
			
			// top and bottom are stored minus scrollOffset.
			info.position = position;
			info.sectionPosition = positionInSection;
			info.itemView = itemView;			
			info.left = left;
			info.right = right;
			info.top = layoutCursor - (int)scrollOffset;
			info.bottom = info.top + itemView.getMeasuredHeight();			
			
			// maxBottom is the lowest bottom seen in this run, and lastColumn follows the column
			// that holds it; bottom is raised to it, so a wrapped fixed-height row starts below
			// the tallest cell.
			if(bottom > maxBottom)
			{
							
				lastColumn = column;
			}
			else
			{
				bottom = maxBottom;
			}
			
			// the first row of a section is laid out side by side
			if(position < startPosition + columnCount - 1 && sectionPosition == 0)
			{
			
				// Example with 3 columns and a section starting at position 7: positions 7 and 8
				// each step one column right at the same top, and position 9 falls through to the
				// branch below.
				column++;
				layoutCursor = rowTop + rowSpacing;
			}
			else
			{
			
				// With a fixed height, columns fill left to right and wrap to column 0 one row
				// lower, e.g. after column 2 of 3.
				if(itemHeight > 0)
				{
					
					column++;
					if(column >= columnCount)
					{
						column = 0;
						layoutCursor = bottom + rowSpacing; 
					}
				}				
				else
				{
					// continue in the column that ends highest
					int minY = 10000000;
					
					// The strict comparison sends ties to the lowest column index, and an empty
					// column counts as ending at rowTop; 10000000 is only the starting bound for
					// the minimum.
					for(int i = 0; i < columns.length; i++)
					{
						int columnTop = columnBottom(i, rowTop) + rowSpacing;						
						
						if(columnTop < minY)
						{							
							minY = columnTop;
							column = i;							
						}
					}
					
					layoutCursor = minY;	
				}
			}
			
			position++;
			positionInSection++;
			maxBottom = bottom;
		}
		
		// Once every item is placed, the cursor moves to the lowest column bottom, plus footerGap
		// when sections are used, so the next header keeps that distance.
		if(endReached)
		{
			
			if(hasSections)
				layoutCursor = footerGap + columnBottom(lastColumn, layoutCursor);
			else
				layoutCursor = columnBottom(lastColumn, layoutCursor);
		}
		
		currentPosition = position;
		return endReached;
	}
	
	/**
	 * Walks sections from index 0 to lastSectionIndex. It creates a header record and view the
	 * first time a section is reached and fills that section's items through fillColumns, stopping
	 * when the cursor passes limit or a section is left unfinished. Returns the section where
	 * filling stopped, or lastSectionIndex + 1 after all of them.
	 */
	@SuppressWarnings("deprecation")
	private int fillSections(int startSection, int lastSectionIndex, int left, int top, int right, int limit) 
	{
		int i = 0;		
		// Filling resumes below the lowest column, or at scrollOffset while nothing is placed.
		layoutCursor = columnBottom(lastColumn, (int)scrollOffset);
		
		for(i = 0; i <= lastSectionIndex; i++)
		{
			
			if(layoutCursor > limit)
				break;
			
			HeaderInfo info = null;	
			
			// A header is built only for the next section that has no record yet, and its
			// firstPosition is taken from currentPosition, which the sections before it have moved
			// past their items.
			if(sections.size() <= i)
			{				
				
				View view = null;
				
				if(recycledSections.size() > 0)
				{
					view = recycledSections.get(0);
					recycledSections.remove(0);
				}			
				
				view = adapter.getSectionView(i, view, this);
				attachSectionView(view);
				
				info = new HeaderInfo(this);
				sections.add(info);
				
				info.sectionIndex = i;
				info.headerView = view;
				// Stored in content coordinates where the header is drawn; the cursor already
				// holds the footerGap that ends the section before.
				info.top = layoutCursor - (int)scrollOffset;
				info.bottom = info.top + view.getMeasuredHeight();
				// firstPosition is the adapter position of the section's first item, and
				// lastPosition (below) is its last.
				info.firstPosition = currentPosition;
				
				view.layout(left, layoutCursor, right, layoutCursor + view.getMeasuredHeight());
				// The cursor moves below the header and columns start again at column 0.
				layoutCursor += view.getMeasuredHeight();
				column = lastColumn = 0;
			}
			
			else
			{
				info = sections.get(i);
				
				// When none of this section's items are placed yet, filling restarts right below
				// its stored header.
				if(currentPosition == info.firstPosition)
				{					
					layoutCursor = info.bottom + (int)scrollOffset;
					column = lastColumn = 0;
				}
				
			}
			
			// For a section with 3 items starting at position 7, lastPosition is 9.
			info.lastPosition = info.firstPosition + adapter.getItemCountInSection(i) - 1;
			// Only a section that has a header view and contains currentPosition is filled; a
			// false result leaves i at the section that still has items to place.
			if(info.headerView != null && currentPosition >= info.firstPosition && currentPosition <= info.lastPosition)
				if(fillColumns(currentPosition - info.firstPosition, currentPosition, info.lastPosition, left, top, limit) == false)
					break;
			
		}
		
		return i;
		
	}
	
	/**
	 * Scans the header records from last to first and returns the one whose header view currently
	 * spans y, which includes pinned headers; the scan stops at the first record whose header was
	 * detached.
	 */
	final HeaderInfo findSectionAt(int x, int y) 
	{
		for(int i = sections.size() - 1; i >= 0; i--)
		{
			HeaderInfo info = sections.get(i);
			if (info == null || info.headerView == null)
				break;
			if (info.headerView.getTop() <= y && info.headerView.getBottom() > y)
				return info;
		}
		
		return null;
	}
	
	/**
	 * Puts the refresh view so its bottom is one pixel above top (the header's top) when that
	 * bottom is at or below offset; each time it goes from hidden to shown, onUpdateElapsed is
	 * sent.
	 */
	private void layoutRefreshView(int top, int left, int right, int offset)
	{
		
		if(refreshView != null)
		{
			int bottom = top - 1;
			if(bottom >= offset)
			{
				top = bottom - refreshView.getMeasuredHeight() + 1;			
				
				if(dataListener != null && !isRefreshViewVisible())
					dataListener.onUpdateElapsed();
				refreshView.layout(left, top, right, bottom);
			}
			else
				hideView(refreshView);
		}
	}
	
	/**
	 * Item views go in at child index 0, ahead of the header views that attachSectionView appends,
	 * so in the default drawing order headers paint over items.
	 */
	private void attachColumnView(View view)
	{		
		measureColumnView(view);	
		addViewInLayout(view, 0, view.getLayoutParams(), false);
	}

	/**
	 * Returns the bottom of the column's last record in view coordinates, or top when the column
	 * is empty; the last record is the lowest because records are appended in layout order.
	 */
	private int columnBottom(int index, int top)
	{
		List<ItemInfo> list = columns[index];
		
		return list.size() > 0 ? list.get(list.size() - 1).bottom + (int)scrollOffset : top;
	}
	
	private void attachSectionView(View view)
	{
		measureFixedView(view);
		addViewInLayout(view, -1, view.getLayoutParams(), true);		
	}
	
	/**
	 * Items are measured at exactly columnWidth; with a fixed itemHeight the height is exact too,
	 * otherwise the child picks a height up to this view's measured height.
	 */
	private void measureColumnView(View view)
	{
		
		if(view.getLayoutParams() == null)
		{
			int height = itemHeight > 0 ? itemHeight : LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
		
		if(itemHeight > 0)			

			measureChild(view, MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		else
		{
			measureChild(view, MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));			
		}
		
		
	}
	
	/**
	 * Fixed views span the full measured width; when this runs before this view is measured, that
	 * width is 0, which is why onMeasure measures the header, footer, refresh and load-more views
	 * again.
	 */
	private void measureFixedView(View view)
	{
		
		if(view.getLayoutParams() == null)
			view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}
	
	/**
	 * Makes the next ensureLayout, which onMeasure runs, rebuild the content from position 0.
	 */
	final void invalidateLayout()
	{
		stopFling();
		layoutValid = false;
	}
	
	/**
	 * The listener hears onFlingFinished only when a fling was actually running.
	 */
	final void stopFling() 
	{
		
		scroller.forceFinished(true);
		
		if(scrollListener != null && flinging)
			scrollListener.onFlingFinished();
		
		flinging = false;
	}
	
	/**
	 * Recomputes columnWidth and resets all layout state, but only when the layout was
	 * invalidated. Example: width 1082 with no view padding, list padding 10 per side, 3 columns
	 * and spacing 5 give (1082 - 20 - 10) / 3 = 350, and the 2 pixels lost in the division stay
	 * empty on the right.
	 */
	@SuppressWarnings("deprecation")
	final void ensureLayout()
	{
	
		if(!layoutValid)
		{		
			columnWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 
					paddingLeft - paddingRight - (columnCount - 1) * columnSpacing) / columnCount;
			
			recycleAll();
			
			
			// Content starts right under the header, which layoutHeader places above scrollOffset.
			scrollOffset = header != null ? header.getMeasuredHeight() : 0.0f;
			
			layoutCursor = (int)scrollOffset;
			column = 0;
			settling = false;
			loadMoreTriggered = false;
			layoutValid = true;
		}
		
	}

	/**
	 * Detaches every item and header view into the pools, reports each one to the adapter, and
	 * clears all records and counters, so the next layout fills from position 0 and section 0.
	 * Records that no longer hold a view are dropped without an adapter call.
	 */
	void recycleAll()
	{
		List<ItemInfo> list;
		
		for(int j = 0; j < columns.length; j++)
		{
			list = columns[j];
			
			for(int i = 0; i < list.size(); i++)
			{
				View view = list.get(i).itemView;
				
				if(view != null)
				{
					removeViewInLayout(view);
					adapter.onItemDetached(view);
					recycledRows.add(view);
					
				}
			}
			
			list.clear();
		}
		
		for(int i = 0; i < sections.size(); i++)
		{
			View view = sections.get(i).headerView;
			if(view != null)
			{
				removeViewInLayout(view);
				adapter.onHeaderDetached(view);
				recycledSections.add(view);
				
			}
		}
		
		sections.clear();
		lastColumn = 0;
		column = currentPosition = lastSection = firstSection = 0;
	}

	/**
	 * Starts the stepwise return that hides the refresh view. A positive delta moves content up,
	 * e.g. a 120-pixel view gives 6, and onLayout calls this again while releasing and the view
	 * still shows.
	 */
	private void scrollToRefreshView()
	{
		releasing = true;
		
		smoothScrollTask.scrollDelta = refreshView.getMeasuredHeight() / 20;
		post(smoothScrollTask);
	}
	
	/**
	 * The same for the load-more view with a negative delta that moves content down; a 100-pixel
	 * view gives -5.
	 */
	private void scrollToLoadMore()
	{
		releasing = true;
		
		smoothScrollTask.scrollDelta = loadMoreView.getMeasuredHeight() / -20;
		post(smoothScrollTask);
	}
	
	/**
	 * Ends a refresh by cancelling a pending settle and lifting the settling block. A visible
	 * refresh view is moved away in one scrollContent call when animate is set, or else stepwise
	 * through releasing and onLayout. With success, every view is dropped so the list is rebuilt
	 * from the adapter, and when no refresh view shows the layout is also invalidated.
	 */
	public void finishRefresh(boolean success, boolean animate, boolean loadMoreEnabled)
	{
		this.loadMoreEnabled = loadMoreEnabled;
		AppVars.timer.remove(settleTask);
		settling = false;		
		
		
		if(isRefreshViewVisible())
		{		
			// A fling toward the start is stopped before the refresh view is moved away.
			if(flingDirection == FlingViewMoveDirection.ToStart)
				stopFling();
			
			if(animate)
				scrollContent(refreshView.getBottom() - getTop() + 1);
			else
			{
				releasing = true;
				requestLayout();
			}
			
			if(success) recycleAll();
		}
		else if(success)
		{
			recycleAll();
			layoutValid = false;
			requestLayout();
		}

		scheduled = false;
	}
	
	
	/**
	 * Hidden views have their right edge at -1, so a right edge above 0 means the view was laid
	 * out on screen.
	 */
	protected boolean isRefreshViewVisible()
	{
		return refreshView != null && refreshView.getRight() > 0;
	}

	/**
	 * Moves content by scrollDelta pixels, positive toward the end, after clamping at both ends;
	 * it returns false while settling or when the clamped delta is 0. It repositions visible
	 * records, releases views that leave the viewport, rebinds records that return, pins section
	 * headers, and requests a layout so onLayout fills any new space.
	 */
	@SuppressWarnings("deprecation")
	public boolean scrollContent(float scrollDelta)
	{
		
		if(settling) 
		{
			
			return false;
		}

		float requestedDelta = scrollDelta;
		int offset = getTop();
		int limit = offset + getHeight();
		
		int itemCount = adapter.getCount();
		int headerHeight = header == null ? 0 : header.getMeasuredHeight();
		int footerHeight = footer == null ? 0 : footer.getMeasuredHeight() + footerGap;
		int loadMoreHeight = loadMoreView == null || !loadMoreEnabled ? 0 : loadMoreView.getMeasuredHeight();
		// During a fling that has not revealed the refresh view, its height is left out, so the
		// fling stops at the header.
		int refreshHeight = refreshView == null || (flinging && refreshView != null && !isRefreshViewVisible()) ? 0 : refreshView.getMeasuredHeight();

		// clamp at the top of the content
		if(scrollOffset - scrollDelta - headerHeight - refreshHeight > 0.0f)
		{
			// Example: header 100, refresh 120 and scrollOffset 200 with a delta of -50 would
			// reach 250; the delta is cut to -20, scrollOffset ends at 220 with the refresh view
			// fully out, and a settle is scheduled.
			scrollDelta = scrollOffset - headerHeight - refreshHeight;						
	
			if(refreshHeight > 0) scheduleSettle();		
			stopFling();
		}
		
		else if(scrollDelta > 0 && itemCount == 0 && scrollOffset - scrollDelta - headerHeight - refreshHeight < 0.0f)
		{
			// With no items, content cannot scroll up past the header: at scrollOffset 100 with a
			// header of 100, this delta is 0 and the call returns false.
			scrollDelta = scrollOffset - headerHeight;
		} 
		
		// clamp at the bottom once every item is laid out
		else if(scrollDelta > 0 && currentPosition == itemCount 
					&& !(releasing && isRefreshViewVisible()))
		{
			
			int bottom = columnBottom(lastColumn, (int)scrollOffset);
			
			// The footer with its gap, the load-more view and another footerGap must keep reaching
			// the bottom edge. A delta that would leave a gap is cut so they end one pixel short
			// of the height, and when even that would pull past the top, as with short content,
			// nothing moves.
			if(bottom + footerHeight + loadMoreHeight + footerGap - scrollDelta + 1.0f < limit  - offset) 
			{
				scrollDelta = bottom - limit + offset + footerHeight + loadMoreHeight + footerGap + 1;
				stopFling();
				
				
				if(scrollOffset - scrollDelta - headerHeight - refreshHeight > 0.0f)
					scrollDelta = 0;
			}
		}
		
		if(scrollDelta == 0) return false;
		
		scrollOffset -= scrollDelta;
		int contentOffset = (int)scrollOffset;

		for (int i = columns.length - 1; i >= 0; i--) 
		{

			List<ItemInfo> list = columns[i];

			for (int j = list.size() - 1; j >= 0; j--) 
			{
				
				ItemInfo info = list.get(j);
				
				int top = info.top + contentOffset;
				int bottom = info.bottom + contentOffset;				
				
				if(top > limit || bottom <= offset) 
				{
					
					if (info.itemView != null)
					{
						// Scrolling toward the start drops the record and lowers currentPosition
						// to it, so onLayout places that position again; scrolling toward the end
						// keeps the record with a null view, ready to be rebound at its stored
						// position.
						if (requestedDelta < 0) 
						{
							if (info.position < this.currentPosition) currentPosition = info.position;
							column = i;
							list.remove(j);
							removeViewInLayout(info.itemView);
							adapter.onItemDetached(info.itemView);
							recycledRows.add(info.itemView);
						}
						else 
						{
							removeViewInLayout(info.itemView);
							adapter.onItemDetached(info.itemView);
							recycledRows.add(info.itemView);
							info.itemView = null;
						}
					}
				}
				
				else 
				{
					if(info.itemView == null) 
					{
						
						View view = null;
						
						if(recycledRows.size() > 0) 
						{
							view = recycledRows.get(0);
							recycledRows.remove(0);
							view.forceLayout();
						}
						
						// A placeholder back in view is rebound from the adapter at its stored
						// position and geometry.
						info.itemView = adapter.getView(info.position, view, this);
						attachColumnView(info.itemView);
					}

					info.itemView.layout(info.left, top, info.right, bottom);				
				}
			}
			
		}

		// section headers stick to the top until the next header pushes them away
		for (int i = sections.size() - 1; i >= 0; i--) 
		{	
			int count = sections.size();
			HeaderInfo info = sections.get(i);				
			int top = info.top + contentOffset;
			int bottom = info.bottom + contentOffset;
			
			
			// The test reduces to top <= offset, meaning this header has reached or passed the top
			// edge.
			if(bottom <= offset + bottom - top && info.headerView != null) 
			{
				
				// The pinned header stays at 0 until the next header comes within its height, then
				// rides up with it, and is released once the next header passes above 0, which
				// hands the pin on. Example: height 60 and the next header's top at 40 place it
				// from -20 to 40.
				if(info.sectionIndex == firstSection) 
				{					
					
					if(count > info.sectionIndex + 1) 
					{						
						
						HeaderInfo nextInfo = sections.get(info.sectionIndex + 1);						
						
						
						if(nextInfo.top + contentOffset < 0) 
						{
							removeViewInLayout(info.headerView);
							adapter.onHeaderDetached(info.headerView);
							recycledSections.add(info.headerView);
							info.headerView = null;						
							firstSection = info.sectionIndex + 1;
						}						
					
						else if(nextInfo.top + contentOffset < bottom - top) 
						{
							info.headerView.layout(getLeft(), nextInfo.top + contentOffset - (bottom - top), getRight(), nextInfo.top + contentOffset);
						}						
						else 
						{
							info.headerView.layout(getLeft(), 0, getRight(), bottom - top);
						}
					}
					
					else 
					{						
						info.headerView.layout(getLeft(), 0, getRight(), bottom - top);
					}
				}
				
				else if(bottom <= offset) 
				{					
				
					// A passed header that is not pinned is released, except the last record,
					// which stays pinned at 0.
					if(info.sectionIndex == --count) 
					{
						info.headerView.layout(getLeft(), 0, getRight(), bottom - top);
					}
					
					else 
					{
						removeViewInLayout(info.headerView);
						adapter.onHeaderDetached(info.headerView);
						recycledSections.add(info.headerView);
						info.headerView = null;
						if(info.sectionIndex + 1 > firstSection) 
							firstSection = info.sectionIndex + 1;
					}
				}
				else 
				{				
					// Partly past the edge but not pinned, it stays at its own position.
					info.headerView.layout(getLeft(), top, getRight(), bottom);
				}
			}
			else 
			{
				// A section below the viewport loses its record, and lastSection is lowered so
				// fillSections builds it again when it comes back into range.
				if(top > limit) 
				{
					if(info.sectionIndex < lastSection) lastSection = info.sectionIndex;
					sections.remove(i);
					removeViewInLayout(info.headerView);
					adapter.onHeaderDetached(info.headerView);
					recycledSections.add(info.headerView);
				}
				else 
				{
					if(info.headerView != null) 
					{
						info.headerView.layout(getLeft(), top, getRight(), bottom);
					}
					else if(info.headerView == null) 
					{
						// When scrolling back, the header just before the pinned one is reattached
						// from the pool once the pinned section's header moves below the edge; it
						// takes over the pin and rides on that header while they overlap.
						if(info.sectionIndex == firstSection - 1 
							&& info.sectionIndex + 1 < count) 
						{							
							HeaderInfo nextInfo = sections.get(info.sectionIndex + 1);
							
							
							if(nextInfo.top + contentOffset > offset) 
							{
								View view = null;
								
								if(recycledSections.size() > 0) 
								{
									view = recycledSections.get(0);
									recycledSections.remove(0);
								}
								
								info.headerView = adapter.getSectionView(info.sectionIndex, view, this);
								
								attachSectionView(info.headerView);
								firstSection = info.sectionIndex;
								
								if(nextInfo.top + contentOffset < bottom - top) 
								{
									info.headerView.layout(getLeft(), nextInfo.top + contentOffset - (bottom - top), getRight(), nextInfo.top + contentOffset);
								}												
								else 
								{
									info.headerView.layout(getLeft(), 0, getRight(), bottom - top);
								}
							}				
							
						}
					}
				}
			}
			
		}
		
		requestLayout();
		return true;
		
	}
	
	/**
	 * Starts the scroller at flingY with the velocity negated and Y limited to 0 through offset,
	 * the position when positive or else twice the measured height. requestLayout lets onLayout
	 * post flingTask while the scroller runs. Negative velocity means ToEnd and starts from 0; an
	 * absolute velocity below 5500 is reported as Normal, any other as Hard.
	 */
	@SuppressWarnings("deprecation")
	protected boolean fling(int position, float velocity)
	{
		
		if(velocity < 0) flingY = 0;
		else flingY = position;
		
		int offset = position > 0 ? position : getMeasuredHeight() * 2;
	
		scroller.fling(0, flingY, 0, (int)-velocity, 0, 0, 0, offset);
		
		requestLayout();
		flinging = true;
		flingDirection = velocity < 0 ? FlingViewMoveDirection.ToEnd : FlingViewMoveDirection.ToStart;
		
		if(scrollListener != null)
			scrollListener.onFling(flingDirection, 
				Math.abs(velocity) < 5500.0f ? FlingViewMoveSpeed.Normal : FlingViewMoveSpeed.Hard);
		
		return true;
	}
	
	/**
	 * Ends a load. A fling toward the end is stopped while the load-more view shows; after a
	 * successful load, that view is moved away in one call with animate or stepwise otherwise, and
	 * a failed load only lays out again. loadMoreTriggered is cleared in every case, so the next
	 * reveal can request again.
	 */
	public void finishLoadMore(boolean success, boolean animate, boolean loadMoreEnabled)
	{
		this.loadMoreEnabled = loadMoreEnabled;
		
		if(isLoadMoreViewVisible() && flingDirection == FlingViewMoveDirection.ToEnd)
			stopFling();
		
		if(success && isLoadMoreViewVisible())
			if(animate)
				scrollContent(loadMoreView.getTop() - getBottom() - 1);
			else
				scrollToLoadMore();
		
		else if(!success)
		{
			requestLayout();
		}
		
		loadMoreTriggered = false;		
	}
	
	protected boolean isLoadMoreViewVisible()
	{
		return loadMoreView != null && loadMoreView.getRight() > 0;
	}
	
	/**
	 * Hands settleTask once to AppVars.timer when a refresh view exists; scheduled stays set until
	 * beginRefresh or finishRefresh clears it, which absorbs repeated requests from each clamped
	 * scroll.
	 */
	protected void scheduleSettle()
	{
		
		if(refreshView != null && !settling && !scheduled)
		{
			scheduled = true;
			AppVars.timer.schedule(settleTask, 250, -1);
		}
		
	}
	
	/**
	 * Same guard, but the task goes onto this view's message queue.
	 */
	public void postSettle()
	{
		
		if(!settling && !scheduled)
		{
			scheduled = true;
			post(settleTask);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The selector is drawn under the children when selectorOnTop is false and over them
		// otherwise.
		if(!selectorOnTop) drawSelector(canvas);
		super.dispatchDraw(canvas);
		if(selectorOnTop) drawSelector(canvas);
		
	}
	
	/**
	 * When the refresh view is not showing, content is scrolled down to show it before settling is
	 * set, since scrollContent does nothing while settling; settling then holds the list still
	 * until finishRefresh. onStartRefresh is sent in every case.
	 */
	@SuppressWarnings("deprecation")
	public void beginRefresh()
	{
		
		if(refreshView != null && scrollOffset >= 0 && !isRefreshViewVisible())
		{
			int offset = header == null ? 0 : getTop() - header.getTop();
			scrollContent(offset - refreshView.getMeasuredHeight());
		}
		
		settling = true;
		scheduled = false;
		
		if(dataListener != null)
			dataListener.onStartRefresh();		
	}
	
	/**
	 * Sends onStartLoadMore once per load, and not while settling or while a view is being stepped
	 * back.
	 */
	@SuppressWarnings("deprecation")
	protected void beginLoadMore()
	{
		
		if(loadMoreView != null & !settling & !loadMoreTriggered && !releasing)
		{
			loadMoreTriggered = true;
			
			if(dataListener != null)
				dataListener.onStartLoadMore();
		}
	}

	public SectionAdapter getAdapter()
	{
		return adapter;
	}

	public PagingCallback getDataListener() 
	{
		return dataListener;
	}

	public View getFooter() 
	{
		return footer;
	}

	public View getHeader() 
	{
		return header;
	}

	public View getLoadMoreView() 
	{
		return loadMoreView;
	}
	
	public OnClickListener getOnFooterClickListener() 
	{
		return footerClickListener;
	}

	public OnClickListener getOnHeaderClickListener() 
	{
		return headerClickListener;
	}
	
	public OZScrollListener getOnScrollListener() 
	{
		return scrollListener;
	}

	public OnSectionHeaderClickListener getOnSectionHeaderClickListener() 
	{
		return sectionHeaderClickListener;
	}

	public OnSectionItemClickListener getOnSectionItemClickListener() 
	{
		return sectionItemClickListener;
	}

	public View getRefreshView() 
	{
		return refreshView;
	}
	
	
	@SuppressWarnings("deprecation")
	public Drawable getSelector() 
	{
		return selector;
	}
	
	
	/**
	 * Sees each touch before the children. The down event reaches the gesture detector one event
	 * late, while press feedback starts at once; interception follows the detector's answer on up,
	 * cancel and other actions, and on mostly vertical moves over the header.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{		
		boolean consumed = false;
		
		trackPointers(ev);
		
		// feed the delayed down event to the detector first
		if(downEvent != null) 
		{			
			
			gestureDetector.onTouchEvent(downEvent);
			downEvent.recycle();
			downEvent = null;
		}
		
		switch (ev.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:				

					
					// obtain copies the event because the system reuses the original; the copy is
					// recycled once fed.
					downEvent = MotionEvent.obtain(ev);
	
					pressedRow = findRowAt((int)ev.getX(), (int)ev.getY());				
				
					if(pressedRow != null && pressedRow.itemView != null)
						pressedRow.itemView.setPressed(true);
				
					invalidate();						
				

				break;
			
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			
				consumed = gestureDetector.onTouchEvent(ev);				
							
				// Letting go of a pull that did not start a refresh sends the refresh view back
				// through finishRefresh with a failed result.
				if(isRefreshViewVisible() && !settling)
					finishRefresh(false, false, loadMoreEnabled);
				
				// A load-more view still showing during a release continues its return.
				if(releasing && isLoadMoreViewVisible())
					scrollToLoadMore();
				
				if(pressedRow != null && pressedRow.itemView != null)
				{
					pressedRow.itemView.setPressed(false);
				}
			
				pressedRow = null;
			
				invalidate();
			
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				// With no header, or one not on screen, the move counts as being over the header.
				boolean inHeader = true;
				
				Rect r = new Rect();				
				if(header != null && header.getGlobalVisibleRect(r))
					inHeader = r.contains((int)ev.getX(), (int)ev.getY());
				
				// only mostly vertical moves reach the detector
				if(ev.getHistorySize() > 0)
				{
					
					// The comparison uses the oldest batched sample of this move. Vertical moves
					// over the header can intercept through the detector's answer; others are
					// still fed but never intercepted.
					float xDif = Math.abs(ev.getHistoricalX(0) - ev.getX());
					float yDif = Math.abs(ev.getHistoricalY(0) - ev.getY());
					
					if(yDif > xDif)
							
						if(inHeader)
							consumed = gestureDetector.onTouchEvent(ev);
						
						else
							gestureDetector.onTouchEvent(ev);
				}
				
				break;
				
			default: 
				
				consumed = gestureDetector.onTouchEvent(ev);
		}
		
		return consumed;
	}
	
	/**
	 * The order matters: the header goes first because its top places the refresh view, then items
	 * down to bottom, the footer only once currentPosition equals the item count, and the
	 * load-more view below the footer's bottom. After that, a running scroller gets its next step
	 * posted, a finished fling is reported once, and a release keeps stepping until its view is
	 * hidden.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{		
		int headerTop = layoutHeader(left, top, (int)scrollOffset);
		layoutRefreshView(headerTop, left, right, top);
		
		
		
		hasSections = adapter.getSectionCount() > 0;
		
		
		if(hasSections)
			lastSection = fillSections(lastSection, adapter.getSectionCount() - 1, left, top, right, bottom);
		else 
		{
			// Without sections, the run continues below the column the next item goes into.
			layoutCursor = columnBottom(column, (int)scrollOffset);
			fillColumns(currentPosition, currentPosition, adapter.getCount() - 1, left, top, bottom);
		}
					
		top = layoutFooter(left, top, bottom, layoutCursor + footerGap, currentPosition == adapter.getCount());
		layoutLoadMoreView(top, left, right, bottom);		
		
		if(!scroller.isFinished()) 
		{			
			
			post(flingTask);
		}
		
		else
		{
			if (flinging)
			{
			
				if(scrollListener != null)
					scrollListener.onFlingFinished();
				
				flingDirection = null;
				flinging = false;
			}
			
			if(releasing)
			{
				
				if(isRefreshViewVisible())
					scrollToRefreshView();
				else if(isLoadMoreViewVisible())
				{
					int headerHeight = header == null ? 0 : header.getMeasuredHeight();
					// h / -20 truncates toward zero, so this adds one step: when one more step
					// would push scrollOffset past the header height, the return ends and loading
					// starts. Example: a 100-pixel view gives 5, so scrollOffset 98 with header
					// 100 stops, since 103 exceeds 100.
					if(scrollOffset - loadMoreView.getMeasuredHeight() / -20 - headerHeight > 0)
					{
						releasing = false;
						if(loadMoreEnabled) beginLoadMore();
					}
					else
						scrollToLoadMore();
				}			
				else
					releasing = false;
			}
		}
	}
	
	/**
	 * pointerCount is reset on the first down and the last up, and counted up and down for extra
	 * pointers.
	 */
	private void trackPointers(MotionEvent ev) 
	{
		switch(ev.getActionMasked()) 
		{
			case MotionEvent.ACTION_DOWN:
				pointerCount = 1;
				break;
			case MotionEvent.ACTION_UP:
				pointerCount = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerCount++;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerCount--;
				break;
				
		}
	}
	
	/**
	 * The fixed views are measured after super so they get this view's measured width, and
	 * ensureLayout runs last because the column width depends on it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		
		measured = true;
		
		
		if(header != null)
			measureFixedView(header);
		
		if(footer != null)
			measureFixedView(footer);
		
		if(refreshView != null)
			measureFixedView(refreshView);
		
		if(loadMoreView != null)
			measureFixedView(loadMoreView);
		
		
		ensureLayout();
	}
	/**
	 * Gets the events no child took. When enabled, it feeds the detector non-move events and
	 * mostly vertical moves, repeats the press and release handling of onInterceptTouchEvent, and
	 * consumes everything; when disabled, it consumes only if clickable.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{	
		boolean consumed = false;
		
		if(!isEnabled()) 
		{			
			consumed = isClickable() || isLongClickable();
		}
		
		else 
		{			
			
			if(ev.getHistorySize() > 0)
			{
				
				float xDif = Math.abs(ev.getHistoricalX(0) - ev.getX());
				float yDif = Math.abs(ev.getHistoricalY(0) - ev.getY());
				
				if(yDif > xDif) gestureDetector.onTouchEvent(ev);
			}
			
			else if(ev.getAction() != MotionEvent.ACTION_MOVE) gestureDetector.onTouchEvent(ev);
			
			trackPointers(ev);
			
			switch (ev.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					
						pressedRow = findRowAt((int)ev.getX(), (int)ev.getY());				
						
						if(pressedRow != null && pressedRow.itemView != null)
							pressedRow.itemView.setPressed(true);
						
						invalidate();
					
					break;
									
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:	
					
					if(isRefreshViewVisible() && !settling)
						finishRefresh(false, false, loadMoreEnabled);
					
					if(releasing && isLoadMoreViewVisible())
						scrollToLoadMore();
					
				
					if(pressedRow != null && pressedRow.itemView != null)
					{
						pressedRow.itemView.setPressed(false);
					}
				
					pressedRow = null;
				
					invalidate();				
				
					break;							
			}
			
			
			consumed = true;
		}		
		
		return consumed;
	}

	/**
	 * The observer moves to the new adapter, so only that adapter reports data changes here.
	 */
	public void setAdapter(SectionAdapter adapter) 
	{
		if(this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		
		this.adapter = adapter;
		
		if(adapter != null)
			adapter.registerDataSetObserver(dataObserver);
	}

	public void setDataListener(PagingCallback dataListener) 
	{
		this.dataListener = dataListener;
	}
	
	/**
	 * The old view leaves the layout and the new one is measured and appended after the items; the
	 * header, refresh and load-more setters follow the same steps.
	 */
	public void setFooter(View view) 
	{
		if(footer != null)
			removeViewInLayout(footer);
		
		footer = view;
		
		if(view != null)
			attachSectionView(view);
	}
	
	public void setHeader(View view) 
	{
		if(header != null)
			removeViewInLayout(header);
		
		header = view;
		
		if(view != null)
			attachSectionView(view);
	}
	
	public void setLoadMoreView(View view) 
	{
		if(loadMoreView != null)
			removeViewInLayout(loadMoreView);
		
		loadMoreView = view;
		
		if(view != null)
			attachSectionView(view);
	}
	
	public void setOnFooterClickListener(OnClickListener onFooterClickListener) 
	{
		this.footerClickListener = onFooterClickListener;
	}
	
	public void setOnHeaderClickListener(OnClickListener onHeaderClickListener) 
	{
		this.headerClickListener = onHeaderClickListener;
	}
	
	public void setOnScrollListener(OZScrollListener onScrollListener) 
	{
		this.scrollListener = onScrollListener;
	}
	
	public void setOnSectionHeaderClickListener(OnSectionHeaderClickListener onSectionHeaderClickListener) 
	{
		this.sectionHeaderClickListener = onSectionHeaderClickListener;
	}
	
	public void setOnSectionItemClickListener(OnSectionItemClickListener onSectionItemClickListener) 
	{
		this.sectionItemClickListener = onSectionItemClickListener;
	}
	
	public void setRefreshView(View view) 
	{
		if(refreshView != null)
			removeViewInLayout(refreshView);
		
		refreshView = view;
		
		if(view != null)
			attachSectionView(view);
	}
	
	@SuppressWarnings("deprecation")
	public void setSelector(Drawable drawable) 
	{
		this.selector = drawable;		
	}
	
	/**
	 * Replaces any selector set earlier with the drawable loaded from the resource.
	 */
	public void setSelectorResource(int drawableResource) 
	{
		selector = getContext().getResources().getDrawable(drawableResource);
	}
	
}
