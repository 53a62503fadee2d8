/*
 * Holds a list of Book passages and a Boolean flag, with setters and getters. It connects to
 * protostuff and to Java Externalizable through the shared PassageGroupSchema instance. The flag
 * starts as falseValue, so a new group already meets PassageGroupSchema's rule that the flag is
 * non-null.
 */
package com.valrarex.catalog;

public final class PassageGroup
implements io.protostuff.Message<PassageGroup>, java.io.Externalizable
{
	static final Boolean falseValue = new Boolean(false);
	static final PassageGroup DEFAULT_INSTANCE = new PassageGroup();

	public io.protostuff.Schema<PassageGroup> cachedSchema()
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

static final io.protostuff.Schema<PassageGroup> SCHEMA = new PassageGroupSchema();

	java.util.List<Book> passages;
	Boolean flag = falseValue;

	public PassageGroup() {}

	/**
	 * Accepts null, but a null flag makes PassageGroupSchema.writeTo throw and isInitialized
	 * return false.
	 */
	public void setFlag(Boolean flag)
	{
		this.flag = flag;
	}
	/**
	 * Stores the caller's list itself, so later changes to it, and appends made by mergeFrom, are
	 * shared with the caller.
	 */
	public void setPassages(java.util.List<Book> passages)
	{
		this.passages = passages;
	}

	// getters

	public java.util.List<Book> getPassages()
	{
		return passages;
	}

	
	public Boolean getFlag()
	{
		return flag;
	}
}
