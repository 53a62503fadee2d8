// Stand-in for protostuff's Output under its shrunk name com.b.a.q: each write goes to io.protostuff.Output.
package com.b.a;

import io.protostuff.Output;

import java.io.IOException;

public final class q {
    private final Output output;

    q(Output output) {
        this.output = output;
    }

    public void a(int number, String value, boolean repeated) throws IOException {
        output.writeString(number, value, repeated);
    }

    public void a(int number, long value, boolean repeated) throws IOException {
        output.writeInt64(number, value, repeated);
    }

    public void a(int number, float value, boolean repeated) throws IOException {
        output.writeFloat(number, value, repeated);
    }

    public void a(int number, boolean value, boolean repeated) throws IOException {
        output.writeBool(number, value, repeated);
    }

    public void b(int number, int value, boolean repeated) throws IOException {
        output.writeInt32(number, value, repeated);
    }

    /** writeObject */
    public <T> void a(int number, T value, w<T> schema, boolean repeated) throws IOException {
        output.writeObject(number, value, schema, repeated);
    }
}
