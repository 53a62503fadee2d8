package com.valrarex.catalog;

import com.b.a.g;
import com.b.a.p;
import com.b.a.w;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * 书柜
 *
 */
public final class Shelf implements p<Shelf>, Externalizable {

    /**
     * Shelf has no required fields, so an empty shelf is always writable.
     */
    public w<Shelf> a() {
        return schema;
    }

    /**
     * Both lists stay null until set or until a first element is read.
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

    /**
     * Java serialization goes through ShelfSchema.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        g.a(out, this, schema);
    }

    public void readExternal(ObjectInput in) throws IOException {
        g.a(in, this, schema);
    }

    static final Shelf defaultInstance = new Shelf();
    static final w<Shelf> schema = new ShelfSchema();

}
