/*
 * Makes a tap on the header's message text start loading the following chapter.
 */
package com.valrarex.app.view.book;

import android.view.View;

class NextChapterClickListener implements View.OnClickListener{
  final PageListFragment fragment;

  NextChapterClickListener(PageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.loadNextChapter();
  }
}
