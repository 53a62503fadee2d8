package com.valrarex.catalog;

import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;

/**
 * Schema for ReadingProgress with six optional fields numbered 1 to 6 in declaration order.
 */
final class ReadingProgressSchema implements w {
    public Object a() {
        return newMessage();
    }
    
    public void a(l input, Object message) throws IOException {
        mergeFrom(input, (ReadingProgress) message);
    }
    
    public void a(q output, Object message) throws IOException {
        writeTo(output, (ReadingProgress) message);
    }
    
    public boolean a(Object message) {
        return isInitialized((ReadingProgress) message);
    }
    
    /**
     * Always true, because no field is required.
     */
    public boolean isInitialized(ReadingProgress value) {
        return true;
    }
    
    /**
     * Each null field is left out entirely, so an empty progress writes no bytes.
     */
    public void writeTo(q output, ReadingProgress value) throws IOException {
        if(value.bookId != null)
            output.a(1, value.bookId, false);

        if(value.chapterId != null)
            output.a(2, value.chapterId, false);

        // Page is written through the integer writer b, read back with f in field 3.
        if(value.page != null)
            output.b(3, value.page, false);

        if(value.location != null)
            output.a(4, value.location, false);

        // Timestamp uses the long writer and is read back with e in field 5.
        if(value.timestamp != null)
            output.a(5, value.timestamp.longValue(), false);

        if(value.deviceId != null)
            output.a(6, value.deviceId, false);
    }
    
    public void mergeFrom(l input, ReadingProgress value) throws IOException {
        // Loops until tag 0; a repeated singular field keeps the last value read.
        for(int number = input.a(this);; number = input.a(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.bookId = input.j();
                    break;
                case 2:
                    value.chapterId = input.j();
                    break;
                case 3:
                    value.page = input.f();
                    break;
                case 4:
                    value.location = input.j();
                    break;
                case 5:
                    value.timestamp = input.e();
                    break;
                case 6:
                    value.deviceId = input.j();
                    break;
                // Unknown fields are handed to the input to skip, so newer writers stay readable.
                default:
                    input.a(number, this);
                    break;
            }
        }
    }
    
    public ReadingProgress newMessage() {
        return new ReadingProgress();
    }
}
