/*
 * Holds Book passages, a Boolean flag and an optional label. It exposes the shared
 * PassageSetSchema through cachedSchema and routes Java Externalizable reads and writes through
 * GraphIOUtil as delimited messages. Its fields are package-private and are set directly by
 * PassageSetSchema.
 */
package com.valrarex.catalog;

public final class PassageSet
implements io.protostuff.Message<PassageSet>, java.io.Externalizable
{
	static final Boolean falseValue = new Boolean(false);
	static final PassageSet DEFAULT_INSTANCE = new PassageSet();

	public io.protostuff.Schema<PassageSet> cachedSchema()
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

static final io.protostuff.Schema<PassageSet> SCHEMA = new PassageSetSchema();

	java.util.List<Book> passages;
	/**
	 * Starts as falseValue, so a new set satisfies PassageSetSchema's rule that the flag is
	 * non-null.
	 */
	Boolean flag = falseValue;
	/**
	 * Optional; stays null when no tag 3 is read.
	 */
	String label;

	

	// getters

	// tag 1
	public java.util.List<Book> getPassages()
	{
		return passages;
	}

	// tag 2
	public Boolean getFlag()
	{
		return flag;
	}

	// tag 3
	public String getLabel()
	{
		return label;
	}
}
