package com.valrarex.catalog;

/**
 * Entry with title, author, publisher, isbn, timestamp, coverUrl and Stats chapters, written by
 * Book2Schema.
 */
public final class Book2
implements io.protostuff.Message<Book2>, java.io.Externalizable
{
	static final Book2 DEFAULT_INSTANCE = new Book2();

	

	/**
	 * Returns the same shared schema as cachedSchema(), for use when Book2 is nested in Library.
	 */
	public static io.protostuff.Schema<Book2> getSchema()
	{
		return SCHEMA;
	}

	public io.protostuff.Schema<Book2> cachedSchema()
	{
		return SCHEMA;
	}

	// java serialization

	public void readExternal(java.io.ObjectInput in) throws java.io.IOException
	{
		io.protostuff.GraphIOUtil.mergeDelimitedFrom(in, this, SCHEMA);
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
	{
		io.protostuff.GraphIOUtil.writeDelimitedTo(out, this, SCHEMA);
	}

	
static final io.protostuff.Schema<Book2> SCHEMA = new Book2Schema();

	String title;
	String author;
	String publisher;
	String isbn;
	Long timestamp;
	String coverUrl;
	/**
	 * Tag 7, repeated once per chapter.
	 */
	java.util.List<Stats> chapters;

	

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

	// tag 5
	public Long getTimestamp()
	{
		return timestamp;
	}

	// tag 6
	public String getCoverUrl()
	{
		return coverUrl;
	}
}
