/*
 * Supplies the pages of the current chapter to the horizontal list, one row per page. Row holders
 * are taken from the fragment's holder pool and given back to it. The page count comes from the
 * fragment's page task manager. Each row is drawn through the fragment's bindPage, and once the
 * page's download has finished it is handed to loadPageImage. An image loader left on a reused
 * holder is cancelled before the row is rebound, so a late result can't land on the wrong page.
 */
package com.valrarex.app.view.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrarex.app.loader.ImageLoader;
import com.valrarex.app.util.Logger;
import com.valrarex.app.view.RecyclableAdapter;
import com.valrarex.catalog.PageEntry;

public class PageListAdapter extends BaseAdapter implements RecyclableAdapter {
	final PageListFragment fragment;
	Context context;
	LayoutInflater inflater;

	public PageListAdapter(PageListFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return fragment.picLoader.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data of their own; the position alone identifies a page.
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void recycleView(View view) {
		// The holder comes back from the view's tag, set when it was created. Its pending image
		// load is cancelled and its drawable cleared before it returns to the pool.
		PageViewHolder holder = (PageViewHolder) view.getTag();
		ImageLoader loader = (ImageLoader) holder.pageImage.getTag();
		if (loader != null) {
			loader.cancel();
			holder.pageImage.setTag(null);
		}
		holder.pageImage.setImageDrawable(null);
		fragment.holderPool.offer(holder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PageViewHolder holder;
		ImageLoader loader;
		if (view == null) {
			// A new row takes a pre-inflated holder from the pool, which inflateLayout filled to
			// the list's cache size.
			holder = fragment.holderPool.poll();
			view = holder.itemView;
		} else {
			holder = (PageViewHolder) view.getTag();
		}
		loader = (ImageLoader) holder.pageImage.getTag();
		if (loader != null) {
			loader.cancel();
			holder.pageImage.setTag(null);
		}
		// Every row is bound; an image load starts only for a page with no error whose loadEnabled
		// flag was set by a finished download.
		if (fragment.pageStates[position].errorMessage != null) {
			fragment.bindPage(position, holder);
		} else {
			fragment.bindPage(position, holder);
			PageEntry page = fragment.picLoader.getPage(position);

			if (fragment.pageStates[position].loadEnabled) 
			{
				if (fragment.debug) 
				{
					Logger.debugFormat("PageListAdapter.getView",
							"load finish,pos:%s,url:%s", position,
							page.getTitle());
				}
				fragment.loadPageImage(holder, page.getTitle(), page.getAuthor());
			}
		}
		return view;
	}

	@Override
	public boolean isZoomable(int pos) {
		PageViewHolder holder = fragment.findHolder(pos);
		// Zooming is allowed only while the switcher shows child 0, which the fragment's onSuccess
		// selects once the page image has loaded.
		return (holder != null) && (holder.switcher.getDisplayedChild() == 0);
	}
}
