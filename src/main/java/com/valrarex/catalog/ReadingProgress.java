package com.valrarex.catalog;

import com.b.a.g;
import com.b.a.p;
import com.b.a.w;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 阅读进度
 *
 */
public final class ReadingProgress implements p<ReadingProgress>, Externalizable {
    
    /**
     * Only an instance accessor; no static schema() is offered for nesting this message.
     */
    public w<ReadingProgress> a() {
        return schema;
    }
    
    /**
     * All fields are optional; the schema writes only those that are non-null.
     */
    String bookId;
    String chapterId;
    Integer page;
    String location;
    /**
     * Timestamp and deviceId have no getters and are reachable only through the schema.
     */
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
        g.a(out, this, schema);
    }
    
    public void readExternal(ObjectInput in) throws IOException {
        g.a(in, this, schema);
    }
    
    static final ReadingProgress defaultInstance = new ReadingProgress();
    static final w<ReadingProgress> schema = new ReadingProgressSchema();
    
}
