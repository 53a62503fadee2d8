/*
 * Keeps up to 20 search keywords for BookSearchActivity. Each change is written to
 * "booksearchhistory.json" in internal storage. The list always has one extra trailing row for the
 * activity's footer view. If the history is empty, that single row becomes a zero-height
 * placeholder. addHistory and clearHistory refresh the list and then save. setHistory only
 * refreshes, so loading stored entries does not write them back.
 */
package com.valrarex.app.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrarex.app.util.FileUtil;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Newest keywords are first on GINGERBREAD and later, and last on older versions.
	 */
	private LinkedList<String> history = new LinkedList<String>();
	private TextView emptyView;
	private Context context;
	final BookSearchActivity activity;
	
	public SearchHistoryAdapter(BookSearchActivity activity, Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Zero-height view returned when there is no history, so the one counted row takes no
		// space.
		emptyView = new TextView(context);
		emptyView.setHeight(0);
	}
	
	private void saveHistory() {
		// The list is notified before the file write, so the screen updates even if the write is
		// slow.
		refresh();
		
		FileUtil.writeJsonInternal(context, history, "booksearchhistory.json", false);
	}
	
	public void clearHistory() {
		history.clear();
		saveHistory();
	}
	
	@SuppressLint("NewApi")
	public void addHistory(String keyword) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// A repeated keyword is removed first so it moves to the front rather than appearing
			// twice. A repeat is then never evicted, because the size drops below 20.
			history.removeFirstOccurrence(keyword);
			
			// For example, with 20 entries and a new keyword, the oldest (last) entry is dropped
			// and the new one is added first, so the size stays 20.
			if (history.size() >= 20) {
				history.pollLast();
			}
			
			history.offerFirst(keyword);
		} else {
			// On older versions the queue order is reversed: poll drops the head (oldest) entry
			// and offer adds the newest at the tail.
			history.remove(keyword);
			
			if (history.size() >= 20) {
				history.poll();
			}

            history.offer(keyword);
		}
		
		saveHistory();
	}
	
	public void setHistory(List<String> list) {
		history.clear();
		
		if (list != null) {
			history.addAll(list);
		}
		
		refresh();
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra position is counted for the footer, even when the history is empty.
		return history.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The last position maps to activity.footer, not to a keyword.
		return position == history.size() ? activity.footer : history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = history.size();
		
		if (count <= 0) {
			convertView = emptyView;
		} else {		
			if (position == count) {
				convertView = activity.footer;
			} else {
				SearchHistoryHolder holder;
				
				// The placeholder and footer views have no SearchHistoryHolder tag, so they cannot
				// be reused for a keyword row and a new row is inflated instead.
				if (convertView == null 
						|| convertView == emptyView 
						|| convertView == activity.footer) {
					holder = new SearchHistoryHolder(activity);
					convertView = holder.inflate(inflater, parent);					
				} else {
					holder = (SearchHistoryHolder)convertView.getTag();
				}
				
				holder.title.setText(history.get(position));
			}
		}

		return convertView;
	}
	
}
