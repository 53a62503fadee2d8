// Stand-in for protostuff's GraphIOUtil under its shrunk name com.b.a.g (the messages' Externalizable methods).
package com.b.a;

import io.protostuff.GraphIOUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class g {
    public static <T> void a(ObjectInput in, T message, w<T> schema) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, message, schema);
    }

    public static <T> void a(ObjectOutput out, T message, w<T> schema) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, message, schema);
    }
}
