package com.valrarex.catalog;

/**
 * Like PassageGroup but with an optional label under tag 3.
 */
public final class PassageSet
implements com.b.a.p<PassageSet>, java.io.Externalizable
{
	/**
	 * Default flag so a new set satisfies the flag check in PassageSetSchema.
	 */
	static final Boolean falseValue = new Boolean(false);
	static final PassageSet DEFAULT_INSTANCE = new PassageSet();

	public com.b.a.w<PassageSet> a()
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

static final com.b.a.w<PassageSet> SCHEMA = new PassageSetSchema();

	java.util.List<Book> passages;
	Boolean flag = falseValue;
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
