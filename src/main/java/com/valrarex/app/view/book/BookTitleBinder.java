/*
 * Draws one chapter entry's id into a title view and styles it by selection. A selected entry gets
 * the primary colour and bold; any other entry gets the secondary colour and normal weight.
 */
package com.valrarex.app.view.book;

import android.graphics.Typeface;
import android.widget.TextView;

import com.valrarex.app.util.AppVars;

public class BookTitleBinder
{
  public TextView titleView;
  public ChapterEntry chapterEntry;
  final BookDetailActivity activity;
  
  public BookTitleBinder(BookDetailActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * A selected entry is drawn bold in the primary colour.
   */
  public void applyStyle(boolean selected)
  {
    if (selected)
    {
      titleView.setTextColor(AppVars.primaryColor);
      titleView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
    }
    else
    {
      titleView.setTextColor(AppVars.secondaryColor);
      titleView.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
      
    }
    // The text is set after the style in both branches, so the chapter id is shown whatever the
    // selection.
    titleView.setText(chapterEntry.chapterId);
  }
}
