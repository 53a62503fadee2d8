// Stand-in for protostuff's Message under its shrunk name com.b.a.p: a() is cachedSchema().
package com.b.a;

public interface p<T> {
    w<T> a();
}
