/*
 * Maps Stats to protostuff fields 1 to 7: name and description as required strings, then five
 * optional int32 counters. writeTo emits them in number order, and mergeFrom reads them in any
 * order until field 0.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;

final class StatsSchema implements MessageSchema<Stats> {
    public boolean isInitialized(Stats value) {
        // Matches the two checks in writeTo; the counters never affect the result.
        return value.name != null && value.description != null;
    }

    public void writeTo(Output output, Stats value) throws IOException {
        // Name is checked and written before description is checked, so a missing description
        // throws after field 1 is already out.
        if(value.name == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeString(1, value.name, false);

        if(value.description == null)
            throw new io.protostuff.UninitializedMessageException(value);

        output.writeString(2, value.description, false);

        // A null counter is skipped but 0 is written, so after a round trip 0 and absent stay
        // distinct.
        if(value.sessions != null)
            output.writeInt32(3, value.sessions, false);

        if(value.minutes != null)
            output.writeInt32(4, value.minutes, false);

        if(value.pages != null)
            output.writeInt32(5, value.pages, false);

        if(value.words != null)
            output.writeInt32(6, value.words, false);

        if(value.streak != null)
            output.writeInt32(7, value.streak, false);
    }

    public void mergeFrom(Input input, Stats value) throws IOException {
        // Each counter read overwrites its field, and the input skips unknown numbers, so extra
        // fields do not stop the read.
        for(int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.name = input.readString();
                    break;
                case 2:
                    value.description = input.readString();
                    break;
                case 3:
                    value.sessions = input.readInt32();
                    break;
                case 4:
                    value.minutes = input.readInt32();
                    break;
                case 5:
                    value.pages = input.readInt32();
                    break;
                case 6:
                    value.words = input.readInt32();
                    break;
                case 7:
                    value.streak = input.readInt32();
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }

    }

    public Stats newMessage() {
        return new Stats();
    }
}
