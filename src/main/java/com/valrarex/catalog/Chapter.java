/*
 * Describes one chapter entry by id, title, link target, summary and anchor, as a protostuff
 * message serialized through ChapterSchema. The static schema() accessor lets ListingSchema write
 * nested chapters without an instance. The Externalizable methods route Java serialization through
 * the same schema as length-delimited data.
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
 * 章节信息
 *
 */
public final class Chapter implements Message<Chapter>, Externalizable
{
    
	public static Schema<Chapter> schema()
    {
        return schema;
    }
    
	public Schema<Chapter> cachedSchema()
    {
        return schema;
    }
	
	/**
	 * chapterId, title and href must be non-null before the chapter can be written; summary and
	 * anchor are optional.
	 */
	String chapterId;
	String title;
	String href;
	String summary;
	String anchor;

    public Chapter()
    {
        
    }
    
    // getters 
    
    public String getChapterId()
    {
        return chapterId;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getHref()
    {
        return href;
    }
    
    public String getSummary()
    {
        return summary;
    }
    
    public String getAnchor()
    {
        return anchor;
    }

 
    public void writeExternal(ObjectOutput out) throws IOException
    {
    	GraphIOUtil.writeDelimitedTo(out, this, schema);
    }
    
    public void readExternal(ObjectInput in) throws IOException
    {
    	GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }

    static final Chapter defaultInstance = new Chapter();
    static final Schema<Chapter> schema = new ChapterSchema();
    
}
