/*
 * Header holder for one date section. It keeps the Bookmark it shows, and the adapter sets that
 * Bookmark on each bind.
 */
package com.valrarex.app.view.main;

import com.valrarex.app.view.TextViewHolder;
import com.valrarex.catalog.Bookmark;

class NewScanSectionHolder extends TextViewHolder {
	final NewScanFragment outer;
	public Bookmark section;
	
	NewScanSectionHolder(NewScanFragment fragment) {
		outer = fragment;
	}

}
