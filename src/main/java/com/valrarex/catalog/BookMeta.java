/*
 * Carries a book's full metadata, including free-form tags and a list of Catalog entries, as a
 * protostuff message whose wire format BookMetaSchema defines. The static accessor, cachedSchema
 * and the Externalizable methods all share the one static schema. Java serialization therefore
 * writes the same length-delimited protostuff form that BookMetaSchema describes.
 */
package com.valrarex.catalog;

import io.protostuff.GraphIOUtil;
import io.protostuff.Message;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public final class BookMeta implements Message<BookMeta>, Externalizable {
    
    public static Schema<BookMeta> schema() {
        return schema;
    }
    
    public Schema<BookMeta> cachedSchema() {
        return schema;
    }
    
    String title;
    String author;
    String publisher;
    String series;
    String format;
    String coverUrl;
    String language;
    String isbn;
    String description;
    /**
     * BookMetaSchema fills this in arrival order; it stays null, not empty, when no tag was read.
     */
    List<String> tags;
    List<Catalog> chapters;
    
    public BookMeta() {}
    
    public String getTitle() {
        return title;
    }
    
    public String getAuthor() {
        return author;
    }
    
    public String getPublisher() {
        return publisher;
    }
    
    public String getSeries() {
        return series;
    }
    
    public String getFormat() {
        return format;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public String getIsbn() {
        return isbn;
    }
    
    public List<String> getTags() {
        return tags;
    }
    
    public List<Catalog> getChapters() {
        return chapters;
    }
    
    /**
     * Java serialization delegates entirely to GraphIOUtil with the shared schema, so any change
     * to the field layout belongs in BookMetaSchema.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, schema);
    }
    
    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }
    
    static final BookMeta defaultInstance = new BookMeta();
    static final Schema<BookMeta> schema = new BookMetaSchema();
    
}
