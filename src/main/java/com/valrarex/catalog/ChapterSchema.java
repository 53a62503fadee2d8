package com.valrarex.catalog;

import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;

/**
 * Schema for Chapter: fields 1 to 3 required strings, 4 and 5 optional strings.
 */
final class ChapterSchema implements w {
    public Object a() {
        return newMessage();
    }
    
    public void a(l input, Object message) throws IOException {
        mergeFrom(input, (Chapter) message);
    }
    
    public void a(q output, Object message) throws IOException {
        writeTo(output, (Chapter) message);
    }
    
    public boolean a(Object message) {
        return isInitialized((Chapter) message);
    }
    
    /**
     * Kept in step with writeTo, which throws on the same three missing fields.
     */
    public boolean isInitialized(Chapter value) {
        return value.chapterId != null
                && value.title != null
                && value.href != null;
    }
    
    /**
     * Fields go out in number order; a missing required field throws only after earlier ones are
     * written.
     */
    public void writeTo(q output, Chapter value) throws IOException {
        if(value.chapterId == null)
            throw new com.b.a.aa(value);

        output.a(1, value.chapterId, false);

        if(value.title == null)
            throw new com.b.a.aa(value);

        output.a(2, value.title, false);

        if(value.href == null)
            throw new com.b.a.aa(value);

        output.a(3, value.href, false);

        // Optional fields are left out when null, not written as empty strings.
        if(value.summary != null)
            output.a(4, value.summary, false);

        if(value.anchor != null)
            output.a(5, value.anchor, false);
    }
    
    public void mergeFrom(l input, Chapter value) throws IOException {
        // Tag 0 ends reading; a repeated field number overwrites the earlier value.
        for(int number = input.a(this);; number = input.a(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.chapterId = input.j();
                    break;
                case 2:
                    value.title = input.j();
                    break;
                case 3:
                    value.href = input.j();
                    break;
                case 4:
                    value.summary = input.j();
                    break;
                case 5:
                    value.anchor = input.j();
                    break;
                // Unknown numbers are skipped so that added fields do not break older readers.
                default:
                    input.a(number, this);
                    break;
            }
        }
    }
    
    public Chapter newMessage() {
        return new Chapter();
    }
}
