/*
 * Holds a title view and a value view, together with the detail activity they belong to.
 */
package com.valrarex.app.view.book;

import android.widget.TextView;

public class BookDetailViews
{
  public TextView titleView;
  public TextView valueView;
  final BookDetailActivity activity;
  
  public BookDetailViews(BookDetailActivity activity)
  {
    this.activity = activity;
  }
}
