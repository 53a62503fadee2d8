/*
 * Groups a bookshelf's owned books and its wishlist as two lists of Book messages serialized
 * through ShelfSchema; Java serialization delegates to GraphIOUtil with that shared schema.
 */
package com.valrarex.catalog;

import io.protostuff.GraphIOUtil;
import io.protostuff.Message;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * 书柜
 *
 */
public final class Shelf implements Message<Shelf>, Externalizable {

    public Schema<Shelf> cachedSchema() {
        return schema;
    }

    /**
     * Each list stays null until it is set or a matching entry is read; an empty list is written
     * as nothing and so reads back as null.
     */
    List<Book> books;
    List<Book> wishlist;

    public Shelf() {

    }

    public List<Book> getBooks() {
        return books;
    }

    public List<Book> getWishlist() {
        return wishlist;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, schema);
    }

    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }

    static final Shelf defaultInstance = new Shelf();
    static final Schema<Shelf> schema = new ShelfSchema();

}
