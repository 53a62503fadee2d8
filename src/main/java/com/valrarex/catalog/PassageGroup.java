package com.valrarex.catalog;

/**
 * Group of Book passages plus a flag, serialized through SCHEMA.
 */
public final class PassageGroup
implements com.b.a.p<PassageGroup>, java.io.Externalizable
{
	/**
	 * Every instance starts with flag pointing at this one shared object, so the check in
	 * PassageGroupSchema passes until setFlag(null) is called.
	 */
	static final Boolean falseValue = new Boolean(false);
	static final PassageGroup DEFAULT_INSTANCE = new PassageGroup();

	public com.b.a.w<PassageGroup> a()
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

static final com.b.a.w<PassageGroup> SCHEMA = new PassageGroupSchema();

	java.util.List<Book> passages;
	Boolean flag = falseValue;

	public PassageGroup() {}

	public void setFlag(Boolean flag)
	{
		this.flag = flag;
	}
	/**
	 * Stores the list as given.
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
