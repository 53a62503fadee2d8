// Stand-in for protostuff's Schema under its shrunk name com.b.a.w: the catalog schemas implement
// a(), a(l, T), a(q, T) and a(T); the defaults make each of them an io.protostuff.Schema as well.
package com.b.a;

import io.protostuff.Input;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.IOException;

public interface w<T> extends Schema<T> {
    T a();

    void a(l input, T message) throws IOException;

    void a(q output, T message) throws IOException;

    boolean a(T message);

    default T newMessage() {
        return a();
    }

    default boolean isInitialized(T message) {
        return a(message);
    }

    default void mergeFrom(Input input, T message) throws IOException {
        a(new l(input), message);
    }

    default void writeTo(Output output, T message) throws IOException {
        a(new q(output), message);
    }

    @SuppressWarnings("unchecked")
    default Class<? super T> typeClass() {
        return (Class<? super T>) a().getClass();
    }

    default String messageName() {
        return typeClass().getSimpleName();
    }

    default String messageFullName() {
        return typeClass().getName();
    }

    default String getFieldName(int number) {
        return null;
    }

    default int getFieldNumber(String name) {
        return 0;
    }
}
