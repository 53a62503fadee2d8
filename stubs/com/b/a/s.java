// Stand-in for protostuff's ProtostuffIOUtil under its shrunk name com.b.a.s.
package com.b.a;

import io.protostuff.ProtostuffIOUtil;

import java.io.IOException;
import java.io.InputStream;

public final class s {
    public static <T> void a(InputStream in, T message, w<T> schema) throws IOException {
        ProtostuffIOUtil.mergeFrom(in, message, schema);
    }

    public static <T> void a(byte[] data, T message, w<T> schema) {
        ProtostuffIOUtil.mergeFrom(data, message, schema);
    }

    public static <T> byte[] a(T message, w<T> schema, o buffer) {
        return ProtostuffIOUtil.toByteArray(message, schema, buffer.buffer);
    }
}
