/*
 * Maps Listing to field 1 (kind as its enum code), field 2 (name) and repeated nested Chapter
 * messages in field 3; kind and name are required.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;
import java.util.ArrayList;

final class ListingSchema implements MessageSchema<Listing>
{
	public boolean isInitialized(Listing value)
	{
		return value.kind != null
				&& value.name != null;
	}
	public void writeTo(Output output, Listing value) throws IOException
	{
		if(value.kind == null)
			throw new io.protostuff.UninitializedMessageException(value);
		
		// The enum goes out as its code field, so VOLUME is written as 2.
		output.writeEnum(1, value.kind.code, false);
		
		if(value.name == null)
			throw new io.protostuff.UninitializedMessageException(value);
		
		output.writeString(2, value.name, false);
		
		if(value.entries != null)
		{
			for(Chapter entries : value.entries)
			{
				if(entries != null)
					output.writeObject(3, entries, Chapter.schema(), true);
			}
		}
	}
	public void mergeFrom(Input input, Listing value) throws IOException
	{
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch (number)
			{
				case 0:
					return;
				case 1:
					// fromCode returns null for unknown numbers such as 7, so that input reads
					// without error but then fails isInitialized.
					value.kind = EntryKind.fromCode(input.readEnum());
					break;
				case 2:
					value.name = input.readString();
					break;
				case 3:
					if(value.entries == null)
						value.entries = new ArrayList<Chapter>();
					// Each field-3 entry becomes a new Chapter, appended in stream order.
					value.entries.add(input.mergeObject(null, Chapter.schema()));
					break;
				default:
					input.handleUnknownField(number, this);
					break;	
			}
		}
		
	}
	public Listing newMessage() 
	{
		return new Listing();
	}
}
