/*
 * Holds a catalog record's fields and connects it to protostuff. The static getSchema and the
 * instance cachedSchema both return the one shared CatalogSchema. Java Externalizable reading and
 * writing go through GraphIOUtil with that schema as delimited messages. The fields are
 * package-private so CatalogSchema can set and read them directly.
 */
package com.valrarex.catalog;

public final class Catalog
implements io.protostuff.Message<Catalog>, java.io.Externalizable
{
	static final Catalog DEFAULT_INSTANCE = new Catalog();

	

	public static io.protostuff.Schema<Catalog> getSchema()
	{
		return SCHEMA;
	}

	public io.protostuff.Schema<Catalog> cachedSchema()
	{
		return SCHEMA;
	}

	// java serialization

	public void readExternal(java.io.ObjectInput in) throws java.io.IOException
	{
		// Merges into this existing instance, so fields absent from the stream keep their current
		// values.
		io.protostuff.GraphIOUtil.mergeDelimitedFrom(in, this, SCHEMA);
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
	{
		io.protostuff.GraphIOUtil.writeDelimitedTo(out, this, SCHEMA);
	}

	
static final io.protostuff.Schema<Catalog> SCHEMA = new CatalogSchema();

	String title;
	String author;
	String publisher;
	String isbn;
	String language;
	/**
	 * Null until the first matching field is read; CatalogSchema then appends elements in stream
	 * order.
	 */
	java.util.List<Listing> sections;
	java.util.List<String> tags;
	String summary;

	

	// getters

	
	public String getTitle()
	{
		return title;
	}

	// tag 2
	public String getAuthor()
	{
		return author;
	}

	// tag 3
	public String getPublisher()
	{
		return publisher;
	}

	// tag 4
	public String getIsbn()
	{
		return isbn;
	}

	// tag 6
	public java.util.List<Listing> getSections()
	{
		return sections;
	}

	// tag 7
	public java.util.List<String> getTags()
	{
		return tags;
	}
}
