package com.valrarex.catalog;

/**
 * List of words with a flag, serialized through SyncTagsSchema.
 */
public final class Keywords
implements com.b.a.p<Keywords>, java.io.Externalizable
{
	/**
	 * Flag starts at this shared false value.
	 */
	static final Boolean falseValue = new Boolean(false);
	static final Keywords DEFAULT_INSTANCE = new Keywords();

	public com.b.a.w<Keywords> a()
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

static final com.b.a.w<Keywords> SCHEMA = new SyncTagsSchema();

	/**
	 * Words are read and written only through SCHEMA.
	 */
	java.util.List<String> words;
	Boolean flag = falseValue;

	

	// getters

	public java.util.List<String> getWords()
	{
		return words;
	}
}
