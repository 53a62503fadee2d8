/*
 * Holder for a row with a single text view. inflate creates the row with no parent, and bind finds
 * text1 and tags the row with this holder, so a reused row gives its holder back through getTag.
 */
package com.valrarex.app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.valrarex.app.R;

public class TextViewHolder {
	public View rootView;
	public TextView textView;

	public void inflate(LayoutInflater inflater, int layoutId) {
		View view = inflater.inflate(layoutId, null);
		bind(view);
	}

	public void bind(View itemView) {
		rootView = itemView;
		textView = (TextView) itemView.findViewById(R.id.text1);
		itemView.setTag(this);
	}
}
