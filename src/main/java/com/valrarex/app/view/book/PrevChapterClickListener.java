/*
 * Makes a tap on the footer's message text start loading the preceding chapter.
 */
package com.valrarex.app.view.book;

import android.view.View;

class PrevChapterClickListener implements View.OnClickListener {
  final PageListFragment fragment;

  PrevChapterClickListener(PageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.loadPrevChapter();
  }
}
