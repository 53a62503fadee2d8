/*
 * Maps Catalog fields to protostuff field numbers 1 to 8 for reading and writing. mergeFrom
 * consumes numbered fields until it reaches 0. It overwrites scalar fields and appends to the
 * sections and tags lists, creating each list on first use. writeTo requires title, skips null
 * scalars, and writes each non-null list element as its own repeated field. Sections are nested
 * Listing messages handled through Listing.schema().
 */
package com.valrarex.catalog;

import java.io.IOException;

final class CatalogSchema
implements MessageSchema<Catalog>
{

	/**
	 * Only title is required; every other field may be null, matching what writeTo checks.
	 */
	public boolean isInitialized(Catalog message)
	{
		return
			message.title != null;
	}

	public Catalog newMessage()
	{
		return new Catalog();
	}

	public void mergeFrom(io.protostuff.Input input, Catalog message) throws IOException
	{
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					message.title = input.readString();
					break;
				case 2:
					message.author = input.readString();
					break;
				case 3:
					message.publisher = input.readString();
					break;
				case 4:
					message.isbn = input.readString();
					break;
				case 5:
					message.language = input.readString();
					break;
				case 6:
					if(message.sections == null)
						message.sections = new java.util.ArrayList<Listing>();
					// Passing null makes mergeObject build a new Listing, and existing elements
					// are never merged into; reading the same input twice into one Catalog
					// therefore doubles the list.
					message.sections.add(input.mergeObject(null, Listing.schema()));
					break;
				case 7:
					if(message.tags == null)
						message.tags = new java.util.ArrayList<String>();
					// Each tag 7 field carries one string; for example, three tag 7 fields in a
					// row yield a three-element list.
					message.tags.add(input.readString());
					break;
				case 8:
					message.summary = input.readString();
					break;
				default:
					input.handleUnknownField(number, this);
					break;
			}
		}
	}


	public void writeTo(io.protostuff.Output output, Catalog message) throws IOException
	{
		if(message.title == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(1, message.title, false);

		if(message.author != null)
			output.writeString(2, message.author, false);

		if(message.publisher != null)
			output.writeString(3, message.publisher, false);

		if(message.isbn != null)
			output.writeString(4, message.isbn, false);

		if(message.language != null)
			output.writeString(5, message.language, false);

		// A null list writes nothing, and null entries are skipped and so don't survive a round
		// trip; an empty list also writes nothing and reads back as null.
		if(message.sections != null)
		{
			for(Listing sections : message.sections)
			{
				if(sections != null)
					output.writeObject(6, sections, Listing.schema(), true);
			}
		}

		if(message.tags != null)
		{
			for(String tags : message.tags)
			{
				if(tags != null)
					output.writeString(7, tags, true);
			}
		}

		if(message.summary != null)
			output.writeString(8, message.summary, false);
	}
}
