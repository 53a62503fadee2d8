/*
 * Maps ReadingProgress to six optional protostuff fields: strings for the ids, location and
 * device, int32 for page and int64 for timestamp. writeTo skips null fields, and mergeFrom fills
 * whichever fields arrive until the end marker. Any combination of fields, including none,
 * round-trips.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;

final class ReadingProgressSchema implements MessageSchema<ReadingProgress> {
    /**
     * No field is required, so every ReadingProgress counts as initialized, even a freshly
     * constructed one.
     */
    public boolean isInitialized(ReadingProgress value) {
        return true;
    }
    
    public void writeTo(Output output, ReadingProgress value) throws IOException {
        if(value.bookId != null)
            output.writeString(1, value.bookId, false);

        if(value.chapterId != null)
            output.writeString(2, value.chapterId, false);

        if(value.page != null)
            output.writeInt32(3, value.page, false);

        if(value.location != null)
            output.writeString(4, value.location, false);

        // Timestamp is written as int64, so values beyond the int range survive; page uses int32.
        if(value.timestamp != null)
            output.writeInt64(5, value.timestamp.longValue(), false);

        if(value.deviceId != null)
            output.writeString(6, value.deviceId, false);
    }
    
    public void mergeFrom(Input input, ReadingProgress value) throws IOException {
        // Field 0 ends the loop, so an empty message returns at once and leaves all fields null.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.bookId = input.readString();
                    break;
                case 2:
                    value.chapterId = input.readString();
                    break;
                case 3:
                    value.page = input.readInt32();
                    break;
                case 4:
                    value.location = input.readString();
                    break;
                case 5:
                    value.timestamp = input.readInt64();
                    break;
                case 6:
                    value.deviceId = input.readString();
                    break;
                default:
                    // Unknown field numbers are skipped, so messages that carry extra fields still
                    // read.
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }
    
    public ReadingProgress newMessage() {
        return new ReadingProgress();
    }
}
