/*
 * Records a titled page position as a protostuff message laid out by BookmarkSchema; Java
 * serialization delegates to GraphIOUtil with that shared schema.
 */
package com.valrarex.catalog;

import io.protostuff.GraphIOUtil;
import io.protostuff.Message;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Bookmark implements Message<Bookmark>, Externalizable {

    public Schema<Bookmark> cachedSchema() {
        return schema;
    }

    String title;
    /**
     * Boxed so that an unset page stays null; BookmarkSchema refuses to write a bookmark without
     * it.
     */
    Integer page;

    public Bookmark() {

    }

    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, schema);
    }

    /**
     * Merges into this instance, overwriting title and page with the values read.
     */
    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }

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

    static final Schema<Bookmark> schema = new BookmarkSchema();

}
