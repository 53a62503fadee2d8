package com.valrarex.catalog;

import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Schema for Listing: field 1 kind code, field 2 name, field 3 repeated nested Chapter.
 */
final class ListingSchema implements w
{
	public Object a()
	{
		return newMessage();
	}
	public void a(l input, Object message) throws IOException
	{
		mergeFrom(input, (Listing) message);
	}
	public void a(q output, Object message) throws IOException
	{
		writeTo(output, (Listing) message);
	}
	public boolean a(Object message)
	{
		return isInitialized((Listing) message);
	}
	public boolean isInitialized(Listing value)
	{
		return value.kind != null
				&& value.name != null;
	}
	public void writeTo(q output, Listing value) throws IOException
	{
		if(value.kind == null)
			throw new com.b.a.aa(value);
		
		// The enum is stored as its numeric code, for example VOLUME as 2.
		output.a(1, value.kind.code, false);
		
		if(value.name == null)
			throw new com.b.a.aa(value);
		
		output.a(2, value.name, false);
		
		if(value.entries != null)
		{
			for(Chapter entries : value.entries)
			{
				// Null entries are skipped; each remaining chapter must pass its own
				// required-field check.
				if(entries != null)
					output.a(3, entries, Chapter.schema(), true);
			}
		}
	}
	public void mergeFrom(l input, Listing value) throws IOException
	{
		for(int number = input.a(this);; number = input.a(this))
		{
			switch (number)
			{
				case 0:
					return;
				case 1:
					// An unknown code yields null, which then fails isInitialized and a later
					// write.
					value.kind = EntryKind.fromCode(input.i());
					break;
				case 2:
					value.name = input.j();
					break;
				case 3:
					if(value.entries == null)
						value.entries = new ArrayList<Chapter>();
					// Each field 3 occurrence appends a newly built Chapter.
					value.entries.add(input.a(null,Chapter.schema()));
					break;
				default:
					input.a(number, this);
					break;	
			}
		}
		
	}
	public Listing newMessage() 
	{
		return new Listing();
	}
}
