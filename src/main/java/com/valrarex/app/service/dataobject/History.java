/*
 * Holds one history entry as public fields: the book's name, URI and cover with its referer, the
 * chapter's type, name and URI, a page position and a date.
 */
package com.valrarex.app.service.dataobject;

import java.util.Date;

public class History {
    public String bookName = null;
    public String bookURI = null;
    public String coverURL = null;
    public String coverReferer = null;
    public String chapterTypeName = null;
    public String chapterName = null;
    public String chapterURI = null;
    /**
     * Starts at -1 until a position is assigned.
     */
    public int pagePos = -1;
    public Date date = null;
}
