/*
 * Holds one e-book's descriptive data and its local file location as a protostuff message. Java
 * serialization goes through the shared static schema: writeExternal and readExternal hand the
 * whole object to GraphIOUtil, which writes or reads it as one length-delimited message. The field
 * layout therefore lives in the schema class, not here.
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
 * 电子书的数据信息
 */
public final class Book implements Message<Book>, Externalizable {

    /**
     * Returns the same shared instance as cachedSchema, so callers such as ShelfSchema can get it
     * without holding a Book.
     */
    public static Schema<Book> schema() {
        return schema;
    }

    public Schema<Book> cachedSchema() {
        return schema;
    }


    String title;
    String author;
    String publisher;
    String language;

    /** 本机文件地址 */
    String filePath;
    Float rating;
    Long size;
    String coverUrl;

    public Book() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAuthor() {
        return author;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getLanguage() {
        return language;
    }

    public String getFilePath() {
        return filePath;
    }

    public Float getRating() {
        return rating;
    }

    public Long getSize() {
        return size;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Writes a length prefix and then the message, so several objects can follow each other on one
     * stream.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        GraphIOUtil.writeDelimitedTo(out, this, schema);
    }

    /**
     * Merges the stream's fields into this existing instance, which the no-arg constructor left
     * empty.
     */
    public void readExternal(ObjectInput in) throws IOException {
        GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }

    static final Book defaultInstance = new Book();
    /**
     * The schema instance is BookSchema, and Java serialization of Book goes through it.
     */
    static final Schema<Book> schema = new BookSchema();

}
