/*
 * Holds a list of words and a Boolean flag. It exposes its shared schema instance through
 * cachedSchema and routes Java Externalizable reads and writes through GraphIOUtil as delimited
 * messages.
 */
package com.valrarex.catalog;

/**
 * List of words with a flag, serialized through KeywordsSchema.
 */
public final class Keywords
implements io.protostuff.Message<Keywords>, java.io.Externalizable
{
	static final Boolean falseValue = new Boolean(false);
	static final Keywords DEFAULT_INSTANCE = new Keywords();

	public io.protostuff.Schema<Keywords> cachedSchema()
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

static final io.protostuff.Schema<Keywords> SCHEMA = new KeywordsSchema();

	java.util.List<String> words;
	/**
	 * Starts as the shared falseValue object rather than null, so a new instance already has a
	 * flag before anything is read.
	 */
	Boolean flag = falseValue;

	

	// getters

	public java.util.List<String> getWords()
	{
		return words;
	}
}
