/*
 * Represents a named list of chapters with an EntryKind, as a protostuff message laid out by
 * ListingSchema. Java serialization and the static schema() accessor share the one ListingSchema
 * instance.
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

/**
 * 章节列表
 *
 */
public final class Listing implements Message<Listing>, Externalizable
{
    
	public static Schema<Listing> schema()
    {
        return schema;
    }
    
	public Schema<Listing> cachedSchema()
    {
        return schema;
    }
	
	/**
	 * Sent as its integer code; an unknown code on input leaves this null, and the listing then
	 * cannot be written again.
	 */
	EntryKind kind;
    String name;
    List<Chapter> entries;

    public Listing()
    {
        
    }
    
    // getters 
    
    public EntryKind getKind()
    {
        return kind;
    }
    
    public String getName()
    {
        return name;
    }
    
    public List<Chapter> getEntries()
    {
        return entries;
    }
 
    public void writeExternal(ObjectOutput out) throws IOException
    {
    	GraphIOUtil.writeDelimitedTo(out, this, schema);
    }
    
    public void readExternal(ObjectInput in) throws IOException
    {
    	GraphIOUtil.mergeDelimitedFrom(in, this, schema);
    }

    static final Listing defaultInstance = new Listing();
    static final Schema<Listing> schema = new ListingSchema();
    
}
