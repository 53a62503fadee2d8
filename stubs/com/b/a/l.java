// Stand-in for protostuff's Input under its shrunk name com.b.a.l: each read goes to io.protostuff.Input.
package com.b.a;

import io.protostuff.Input;

import java.io.IOException;

public final class l {
    private final Input input;

    l(Input input) {
        this.input = input;
    }

    /** readFieldNumber */
    public <T> int a(w<T> schema) throws IOException {
        return input.readFieldNumber(schema);
    }

    /** handleUnknownField */
    public <T> void a(int number, w<T> schema) throws IOException {
        input.handleUnknownField(number, schema);
    }

    /** mergeObject */
    public <T> T a(T value, w<T> schema) throws IOException {
        return input.mergeObject(value, schema);
    }

    public float d() throws IOException {
        return input.readFloat();
    }

    public long e() throws IOException {
        return input.readInt64();
    }

    public int f() throws IOException {
        return input.readInt32();
    }

    public boolean g() throws IOException {
        return input.readBool();
    }

    public int i() throws IOException {
        return input.readEnum();
    }

    public String j() throws IOException {
        return input.readString();
    }
}
