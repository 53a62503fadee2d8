/*
 * Serializes Shelf as two repeated nested-message fields, field 1 for books and field 2 for
 * wishlist, and writes and reads each element with Book's schema. writeTo has no required-field
 * check of its own.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;
import java.util.ArrayList;

final class ShelfSchema implements MessageSchema<Shelf> {
    public boolean isInitialized(Shelf value) {
        return true;
    }

    public void writeTo(Output output, Shelf value) throws IOException {
        if(value.books != null) {
            for(Book books : value.books) {
                // Null elements are skipped, so a books list of three entries with one null reads
                // back with two.
                if(books != null)
                    output.writeObject(1, books, Book.schema(), true);
            }
        }

        if(value.wishlist != null) {
            for(Book wishlist : value.wishlist) {
                if(wishlist != null)
                    output.writeObject(2, wishlist, Book.schema(), true);
            }
        }
    }

    public void mergeFrom(Input input, Shelf value) throws IOException {
        for(int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    // Lists are created on first use and then appended to, so merging into a Shelf
                    // that already has books extends its lists.
                    if(value.books == null)
                        value.books = new ArrayList<Book>();
                    // mergeObject with null builds a new Book through Book.schema() for each
                    // entry.
                    value.books.add(input.mergeObject(null, Book.schema()));
                    break;
                case 2:
                    if(value.wishlist == null)
                        value.wishlist = new ArrayList<Book>();
                    value.wishlist.add(input.mergeObject(null, Book.schema()));
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    public Shelf newMessage() {
        return new Shelf();
    }
}
