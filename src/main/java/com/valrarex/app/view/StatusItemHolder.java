/*
 * ItemHolder variant that shows the status marker in its own text view instead of in front of the
 * title.
 */
package com.valrarex.app.view;

import android.view.View;
import android.widget.TextView;
import com.valrarex.app.R;
import com.valrarex.app.util.ViewUtil;

public class StatusItemHolder extends ItemHolder {
	public TextView statusView;

	@Override
	public void bind(View itemView) {
		// statusView is looked up first; super.bind then sets the shared fields and tags the row
		// with this holder.
		statusView = (TextView) itemView.findViewById(R.id.text3);
		super.bind(itemView);
	}
	
	@Override
	public void setStatus(String title, String status) {
		setTitle(title);
		if (status != null && status.contains("完结")) {
			statusView.setText(ViewUtil.parseColorTags("{(highlight_red)[完结]}"));
		}
		else {
			// Clearing the text keeps a reused row from showing the marker of a row it showed
			// before.
			statusView.setText(null);
		}
	}
}
