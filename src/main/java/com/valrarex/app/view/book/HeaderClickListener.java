/*
 * On a header tap, opens the panel under the last touch point, then toggles the reading controls.
 */
package com.valrarex.app.view.book;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
  final PageListFragment fragment;

  HeaderClickListener(PageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.handleTouch();
    fragment.callback.toggleControls();
  }
}
