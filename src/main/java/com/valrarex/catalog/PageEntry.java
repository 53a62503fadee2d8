package com.valrarex.catalog;

/**
 * Entry with title, author, publisher, isbn, timestamp, coverUrl and Stats chapters, written by
 * PageEntrySchema.
 */
public final class PageEntry
implements io.protostuff.Message<PageEntry>, java.io.Externalizable
{
	/**
	 * An entry with every field null; writing it fails, since title is null.
	 */
	static final PageEntry DEFAULT_INSTANCE = new PageEntry();

	

	/**
	 * Returns the same shared schema as cachedSchema(), for use when PageEntry is nested in Library.
	 */
	public static io.protostuff.Schema<PageEntry> getSchema()
	{
		return SCHEMA;
	}

	public io.protostuff.Schema<PageEntry> cachedSchema()
	{
		return SCHEMA;
	}

	// java serialization

	public void readExternal(java.io.ObjectInput in) throws java.io.IOException
	{
		// Merges into this entry: fields missing from the stream keep their values, and chapters
		// are added after any already held.
		io.protostuff.GraphIOUtil.mergeDelimitedFrom(in, this, SCHEMA);
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
	{
		// Throws UninitializedMessageException from the schema when title is null.
		io.protostuff.GraphIOUtil.writeDelimitedTo(out, this, SCHEMA);
	}

	
static final io.protostuff.Schema<PageEntry> SCHEMA = new PageEntrySchema();

	String title;
	String author;
	String publisher;
	String isbn;
	/**
	 * Boxed, so null means unset; a null timestamp is left out when written.
	 */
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
