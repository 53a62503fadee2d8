// Stand-in for protostuff's LinkedBuffer under its shrunk name com.b.a.o.
package com.b.a;

import io.protostuff.LinkedBuffer;

public final class o {
    final LinkedBuffer buffer;

    private o(LinkedBuffer buffer) {
        this.buffer = buffer;
    }

    public static o a(int size) {
        return new o(LinkedBuffer.allocate(size));
    }

    /** clear */
    public o a() {
        buffer.clear();
        return this;
    }
}
