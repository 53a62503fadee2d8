package com.valrarex.catalog;

import com.b.a.g;
import com.b.a.p;
import com.b.a.w;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 阅读统计信息
 *
 */
public final class Stats implements p<Stats>, Externalizable {

    /**
     * Message of reading statistics; name and description are required, counters optional.
     */
    public static w<Stats> schema() {
        return schema;
    }

    public w<Stats> a() {
        return schema;
    }

    /**
     * Counters have no accessors and are set only by the schema when reading.
     */
    String name;
    String description;
    Integer sessions;
    Integer minutes;
    Integer pages;
    Integer words;
    Integer streak;

    public Stats() {

    }

    /**
     * Java serialization is delegated to the schema encoding.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        g.a(out, this, schema);
    }

    public void readExternal(ObjectInput in) throws IOException {
        g.a(in, this, schema);
    }

    static final Stats defaultInstance = new Stats();
    static final w<Stats> schema = new StatsSchema();

}
