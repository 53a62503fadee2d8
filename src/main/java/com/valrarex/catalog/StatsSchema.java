package com.valrarex.catalog;

import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;

/**
 * Schema for Stats: strings in fields 1 and 2, integer counters in fields 3 to 7.
 */
final class StatsSchema implements w {
    public Object a() {
        return newMessage();
    }

    public void a(l input, Object message) throws IOException {
        mergeFrom(input, (Stats) message);
    }

    public void a(q output, Object message) throws IOException {
        writeTo(output, (Stats) message);
    }

    public boolean a(Object message) {
        return isInitialized((Stats) message);
    }

    /**
     * Matches the two checks in writeTo that throw on a missing name or description.
     */
    public boolean isInitialized(Stats value) {
        return value.name != null && value.description != null;
    }

    public void writeTo(q output, Stats value) throws IOException {
        // Name is checked before anything is written, so a missing name leaves the output
        // untouched.
        if(value.name == null)
            throw new com.b.a.aa(value);

        output.a(1, value.name, false);

        if(value.description == null)
            throw new com.b.a.aa(value);

        output.a(2, value.description, false);

        // Counters absent as null are omitted, so zero and unset stay distinct when read back.
        if(value.sessions != null)
            output.b(3, value.sessions, false);

        if(value.minutes != null)
            output.b(4, value.minutes, false);

        if(value.pages != null)
            output.b(5, value.pages, false);

        if(value.words != null)
            output.b(6, value.words, false);

        if(value.streak != null)
            output.b(7, value.streak, false);
    }

    public void mergeFrom(l input, Stats value) throws IOException {
        // Reads until tag 0; a counter repeated in the input keeps its last value.
        for(int number = input.a(this); ; number = input.a(this)) {
            switch(number) {
                case 0:
                    return;
                case 1:
                    value.name = input.j();
                    break;
                case 2:
                    value.description = input.j();
                    break;
                case 3:
                    value.sessions = input.f();
                    break;
                case 4:
                    value.minutes = input.f();
                    break;
                case 5:
                    value.pages = input.f();
                    break;
                case 6:
                    value.words = input.f();
                    break;
                case 7:
                    value.streak = input.f();
                    break;
                // Unknown field numbers are skipped by the input instead of failing.
                default:
                    input.a(number, this);
                    break;
            }
        }

    }

    public Stats newMessage() {
        return new Stats();
    }
}
