package com.valrarex.app.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrarex.app.R;

/**
 * Row holder for one search-history entry. It inflates the row, keeps its title TextView, and
 * handles clicks on the insert button. A click copies the row's title into the activity's search
 * input and selects it all.
 */
class SearchHistoryHolder implements View.OnClickListener {
	final BookSearchActivity activity;
	
    public TextView title;
    
    SearchHistoryHolder(BookSearchActivity activity) {
    	this.activity = activity;
    }
    
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View rootView = inflater.inflate(
				R.layout.listitem_history2, parent, false);
		
		title = (TextView)rootView.findViewById(R.id.history_name);
		ImageView insertButton = (ImageView)rootView.findViewById(R.id.history_insert);
		insertButton.setOnClickListener(this);
		// The button's tag holds the holder, so onClick uses the title of the row that was tapped,
		// even when one holder instance listens on a recycled view.
		insertButton.setTag(this);
		rootView.setTag(this);
		
		return rootView;
    }

	@Override
	public void onClick(View v) {
		SearchHistoryHolder holder = (SearchHistoryHolder)v.getTag();
		activity.searchInput.setText(holder.title.getText());
		// Selecting all lets the next typed text replace the inserted keyword.
		activity.searchInput.selectAll();
	}
}
