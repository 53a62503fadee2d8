package com.valrarex.catalog;

import java.io.IOException;

/**
 * Schema for Catalog: tags 1 to 5 are strings, 6 repeats Listing, 7 repeats tag strings and 8 is
 * the summary.
 */
final class CatalogSchema
implements com.b.a.w<Catalog>
{

	/**
	 * Only a null title makes the message incomplete.
	 */
	public boolean a(Catalog message)
	{
		return
			message.title != null;
	}

	public Catalog a()
	{
		return newMessage();
	}

	public Catalog newMessage()
	{
		return new Catalog();
	}

	public void a(com.b.a.l input, Catalog message) throws IOException
	{
		for(int number = input.a(this);; number = input.a(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					message.title = input.j();
					break;
				case 2:
					message.author = input.j();
					break;
				case 3:
					message.publisher = input.j();
					break;
				case 4:
					message.isbn = input.j();
					break;
				case 5:
					message.language = input.j();
					break;
				// Sections and tags start null and get a list on their first element, so an absent
				// field reads back as null, not empty.
				case 6:
					if(message.sections == null)
						message.sections = new java.util.ArrayList<Listing>();
					message.sections.add(input.a(null, Listing.schema()));
					break;
				// Each tag 7 adds one string; duplicates are kept.
				case 7:
					if(message.tags == null)
						message.tags = new java.util.ArrayList<String>();
					message.tags.add(input.j());
					break;
				case 8:
					message.summary = input.j();
					break;
				default:
					input.a(number, this);
					break;
			}
		}
	}


	/**
	 * Title goes first and a null title throws before any field is written.
	 */
	public void a(com.b.a.q output, Catalog message) throws IOException
	{
		if(message.title == null)
			throw new com.b.a.aa(message);
		output.a(1, message.title, false);

		if(message.author != null)
			output.a(2, message.author, false);

		if(message.publisher != null)
			output.a(3, message.publisher, false);

		if(message.isbn != null)
			output.a(4, message.isbn, false);

		if(message.language != null)
			output.a(5, message.language, false);

		if(message.sections != null)
		{
			for(Listing sections : message.sections)
			{
				if(sections != null)
					output.a(6, sections, Listing.schema(), true);
			}
		}

		if(message.tags != null)
		{
			// Null tags are skipped, so two tags with one null write a single tag 7.
			for(String tags : message.tags)
			{
				if(tags != null)
					output.a(7, tags, true);
			}
		}

		if(message.summary != null)
			output.a(8, message.summary, false);
	}
}
