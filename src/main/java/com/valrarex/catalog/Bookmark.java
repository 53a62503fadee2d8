package com.valrarex.catalog;

import com.b.a.g;
import com.b.a.p;
import com.b.a.w;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Bookmark needs both title and page set before it can be written.
 */
public final class Bookmark implements p<Bookmark>, Externalizable {

    /**
     * Only the instance accessor is offered; no static schema() for nesting.
     */
    public w<Bookmark> a() {
        return schema;
    }

    String title;
    Integer page;

    public Bookmark() {

    }

    /**
     * Serialization goes through BookmarkSchema.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        g.a(out, this, schema);
    }

    public void readExternal(ObjectInput in) throws IOException {
        g.a(in, this, schema);
    }

    /**
     * Setters take boxed values, so null is accepted here and rejected only at write time.
     */
    public void setPage(Integer page) {
        this.page = page;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public java.lang.Integer getPage() {
        return page;
    }

    static final Bookmark defaultInstance = new Bookmark();

    static final w<Bookmark> schema = new BookmarkSchema();

}
