/*
 * Holds a reading position (book, chapter, page, location, timestamp and device) as a protostuff
 * message. ReadingProgressSchema treats every field as optional. Java serialization delegates to
 * GraphIOUtil with that shared schema and writes one length-delimited message.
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
 * 阅读进度
 *
 */
public final class ReadingProgress implements Message<ReadingProgress>, Externalizable {
    
    public Schema<ReadingProgress> cachedSchema() {
        return schema;
    }
    
    String bookId;
    String chapterId;
    /**
     * Boxed types let each field be absent, and the schema writes only the non-null ones.
     */
    Integer page;
    String location;
    Long timestamp;
    String deviceId;
    
    public ReadingProgress() {}
    
    public String getBookId() {
        return bookId;
    }
    
    public String getChapterId() {
        return chapterId;
    }
    
    public Integer getPage() {
        return page;
    }
    
    public String getLocation() {
        return location;
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, schema);
    }
    
    /**
     * Merges into this instance, so fields absent from the stream keep their current values.
     */
    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }
    
    static final ReadingProgress defaultInstance = new ReadingProgress();
    static final Schema<ReadingProgress> schema = new ReadingProgressSchema();
    
}
