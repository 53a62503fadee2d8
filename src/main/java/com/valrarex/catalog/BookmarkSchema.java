/*
 * Maps Bookmark to protostuff field 1 (title, string) and field 2 (page, int32), and both are
 * required.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;

final class BookmarkSchema implements MessageSchema<Bookmark> {
    public boolean isInitialized(Bookmark value) {
        return value.title != null && value.page != null;
    }

    public void writeTo(Output output, Bookmark value) throws IOException {
        // Title is checked and written before page is checked, so a bookmark lacking only a page
        // throws after field 1 is emitted.
        if(value.title == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeString(1, value.title, false);

        if(value.page == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeInt32(2, value.page, false);
    }

    public void mergeFrom(Input input, Bookmark value) throws IOException {
        // Reads until field 0; a field number seen again overwrites the earlier value, and the
        // input skips unknown numbers.
        for(int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.title = input.readString();
                    break;
                case 2:
                    value.page = input.readInt32();
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    public Bookmark newMessage() {
        return new Bookmark();
    }
}
