package com.valrarex.catalog;

/**
 * Named collection of Book2 entries with locale and version, serialized through LibrarySchema.
 */
public final class Library
implements com.b.a.p<Library>, java.io.Externalizable
{
	static final Library DEFAULT_INSTANCE = new Library();

	

	public static com.b.a.w<Library> getSchema()
	{
		return SCHEMA;
	}

	public com.b.a.w<Library> a()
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

	
static final com.b.a.w<Library> SCHEMA = new LibrarySchema();

	/**
	 * Name, locale and version are all required by the schema.
	 */
	String name;
	String locale;
	String version;
	/**
	 * Tag 4, one entry per book.
	 */
	java.util.List<Book2> books;

	

	// getters

	// tag 2
	public String getLocale()
	{
		return locale;
	}

	// tag 4
	public java.util.List<Book2> getBooks()
	{
		return books;
	}
}
