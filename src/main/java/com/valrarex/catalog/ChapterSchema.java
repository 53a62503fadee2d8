/*
 * Maps Chapter to protostuff fields 1 to 5: chapterId, title and href are required, and summary
 * and anchor are optional. writeTo emits fields in number order and throws on a missing required
 * one, while mergeFrom reads fields in any order until the end marker.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;

final class ChapterSchema implements MessageSchema<Chapter> {
    /**
     * Agrees with the three required checks in writeTo, so callers can test here first and avoid
     * the exception.
     */
    public boolean isInitialized(Chapter value) {
        return value.chapterId != null
                && value.title != null
                && value.href != null;
    }
    
    public void writeTo(Output output, Chapter value) throws IOException {
        if(value.chapterId == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeString(1, value.chapterId, false);

        if(value.title == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeString(2, value.title, false);

        if(value.href == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeString(3, value.href, false);

        // Optional strings are left out when null, so after a round trip they stay null rather
        // than becoming empty.
        if(value.summary != null)
            output.writeString(4, value.summary, false);

        if(value.anchor != null)
            output.writeString(5, value.anchor, false);
    }
    
    public void mergeFrom(Input input, Chapter value) throws IOException {
        // Field 0 ends the loop; a later occurrence of a field overwrites the earlier one, and
        // unknown numbers are skipped.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.chapterId = input.readString();
                    break;
                case 2:
                    value.title = input.readString();
                    break;
                case 3:
                    value.href = input.readString();
                    break;
                case 4:
                    value.summary = input.readString();
                    break;
                case 5:
                    value.anchor = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }
    
    public Chapter newMessage() {
        return new Chapter();
    }
}
