package com.valrarex.catalog;

/**
 * Entry with title, author, publisher, isbn, timestamp, coverUrl and Stats chapters, written by
 * BookSchema.
 */
public final class Book2
implements com.b.a.p<Book2>, java.io.Externalizable
{
	static final Book2 DEFAULT_INSTANCE = new Book2();

	

	/**
	 * Returns the same shared schema as a(), for use when Book2 is nested in Library.
	 */
	public static com.b.a.w<Book2> getSchema()
	{
		return SCHEMA;
	}

	public com.b.a.w<Book2> a()
	{
		return SCHEMA;
	}

	// java serialization

	public void readExternal(java.io.ObjectInput in) throws java.io.IOException
	{
		com.b.a.g.a(in, this, SCHEMA);
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
	{
		com.b.a.g.a(out, this, SCHEMA);
	}

	
static final com.b.a.w<Book2> SCHEMA = new BookSchema();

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
