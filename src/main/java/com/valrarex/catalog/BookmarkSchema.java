package com.valrarex.catalog;

import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;

/**
 * Schema for Bookmark: field 1 title, field 2 page, both required.
 */
final class BookmarkSchema implements w {
    public Object a() {
        return newMessage();
    }

    public void a(l input, Object message) throws IOException {
        mergeFrom(input, (Bookmark) message);
    }

    public void a(q output, Object message) throws IOException {
        writeTo(output, (Bookmark) message);
    }

    public boolean a(Object message) {
        return isInitialized((Bookmark) message);
    }

    /**
     * Kept in step with the two throws in writeTo.
     */
    public boolean isInitialized(Bookmark value) {
        return value.title != null && value.page != null;
    }

    /**
     * Title is written before page is checked, so a missing page fails after partial output.
     */
    public void writeTo(q output, Bookmark value) throws IOException {
        if(value.title == null)
            throw new com.b.a.aa(value);

        output.a(1, value.title, false);

        if(value.page == null)
            throw new com.b.a.aa(value);

        // Page uses the integer writer b and is read back with f.
        output.b(2, value.page, false);
    }

    public void mergeFrom(l input, Bookmark value) throws IOException {
        // Reading stops at tag 0; unknown fields are skipped.
        for(int number = input.a(this); ; number = input.a(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.title = input.j();
                    break;
                case 2:
                    value.page = input.f();
                    break;
                default:
                    input.a(number, this);
                    break;
            }
        }
    }

    public Bookmark newMessage() {
        return new Bookmark();
    }
}
