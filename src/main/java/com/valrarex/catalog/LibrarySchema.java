/*
 * Converts Library objects to and from protostuff fields. Name, locale and version are strings
 * under fields 1 to 3, and each PageEntry is a nested tag 4 message that uses PageEntry's shared
 * schema. Reading loops until field number 0 and passes unknown numbers to the input. Writing
 * enforces the three required strings in order before it emits the list.
 */
package com.valrarex.catalog;

import java.io.IOException;

final class LibrarySchema
implements MessageSchema<Library>
{

	/**
	 * All three strings are required; books may be null or empty.
	 */
	public boolean isInitialized(Library message)
	{
		return
			message.name != null && 
			message.locale != null && 
			message.version != null;
	}

	public Library newMessage()
	{
		return new Library();
	}

	public void mergeFrom(io.protostuff.Input input, Library message) throws IOException
	{
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					message.name = input.readString();
					break;
				case 2:
					message.locale = input.readString();
					break;
				case 3:
					message.version = input.readString();
					break;
				// Each tag 4 appends one PageEntry, so the read order is kept.
				case 4:
					if(message.books == null)
						message.books = new java.util.ArrayList<PageEntry>();
					// Passing null makes the input create a new PageEntry for each nested message.
					message.books.add(input.mergeObject(null, PageEntry.getSchema()));
					break;
				default:
					input.handleUnknownField(number, this);
					break;
			}
		}
	}


	public void writeTo(io.protostuff.Output output, Library message) throws IOException
	{
		// Each required field is checked just before it is written, so a null version throws only
		// after name and locale are already output.
		if(message.name == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(1, message.name, false);

		if(message.locale == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(2, message.locale, false);

		if(message.version == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(3, message.version, false);

		// Null entries are skipped, and a null or empty list produces no tag 4 fields at all.
		if(message.books != null)
		{
			for(PageEntry books : message.books)
			{
				if(books != null)
					output.writeObject(4, books, PageEntry.getSchema(), true);
			}
		}
	}
}
