/*
 * Carries a library's name, locale, version and PageEntry list in package-private fields that
 * LibrarySchema reads and writes directly. Both getSchema and cachedSchema return the one static
 * LibrarySchema. Java serialization passes that schema to GraphIOUtil, which writes and reads a
 * length-delimited protostuff message.
 */
package com.valrarex.catalog;

/**
 * Named collection of PageEntry entries with locale and version, serialized through LibrarySchema.
 */
public final class Library
implements io.protostuff.Message<Library>, java.io.Externalizable
{
	static final Library DEFAULT_INSTANCE = new Library();

	

	public static io.protostuff.Schema<Library> getSchema()
	{
		return SCHEMA;
	}

	public io.protostuff.Schema<Library> cachedSchema()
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

	
static final io.protostuff.Schema<Library> SCHEMA = new LibrarySchema();

	String name;
	String locale;
	String version;
	/**
	 * Null until LibrarySchema reads the first tag 4; it then holds the entries in stream order.
	 */
	java.util.List<PageEntry> books;

	

	// getters

	// tag 2
	public String getLocale()
	{
		return locale;
	}

	// tag 4
	public java.util.List<PageEntry> getBooks()
	{
		return books;
	}
}
