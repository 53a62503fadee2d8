/*
 * Holds a named reading statistic with a description and optional counters for sessions, minutes,
 * pages, words and streak, as a protostuff message serialized through StatsSchema. The static
 * schema() and the Externalizable methods share that one schema instance.
 */
package com.valrarex.catalog;

import io.protostuff.GraphIOUtil;
import io.protostuff.Message;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 阅读统计信息
 *
 */
public final class Stats implements Message<Stats>, Externalizable {

    public static Schema<Stats> schema() {
        return schema;
    }

    public Schema<Stats> cachedSchema() {
        return schema;
    }

    String name;
    String description;
    /**
     * The counters are boxed so that an unset one is left off the wire rather than written as 0.
     */
    Integer sessions;
    Integer minutes;
    Integer pages;
    Integer words;
    Integer streak;

    public Stats() {

    }

    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, schema);
    }

    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }

    static final Stats defaultInstance = new Stats();
    static final Schema<Stats> schema = new StatsSchema();

}
