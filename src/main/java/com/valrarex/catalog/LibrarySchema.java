package com.valrarex.catalog;

import java.io.IOException;

/**
 * Schema for Library: name, locale and version are tags 1 to 3, books repeat under tag 4.
 */
final class LibrarySchema
implements com.b.a.w<Library>
{

	/**
	 * All three strings must be set; books may be null.
	 */
	public boolean a(Library message)
	{
		return
			message.name != null && 
			message.locale != null && 
			message.version != null;
	}

	public Library a()
	{
		return newMessage();
	}

	public Library newMessage()
	{
		return new Library();
	}

	public void a(com.b.a.l input, Library message) throws IOException
	{
		for(int number = input.a(this);; number = input.a(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					message.name = input.j();
					break;
				case 2:
					message.locale = input.j();
					break;
				case 3:
					message.version = input.j();
					break;
				// Each tag 4 appends one Book2, so the read order is kept.
				case 4:
					if(message.books == null)
						message.books = new java.util.ArrayList<Book2>();
					message.books.add(input.a(null, Book2.getSchema()));
					break;
				default:
					input.a(number, this);
					break;
			}
		}
	}


	public void a(com.b.a.q output, Library message) throws IOException
	{
		// Each required field is checked just before it is written, so a missing version throws
		// after name and locale are out.
		if(message.name == null)
			throw new com.b.a.aa(message);
		output.a(1, message.name, false);

		if(message.locale == null)
			throw new com.b.a.aa(message);
		output.a(2, message.locale, false);

		if(message.version == null)
			throw new com.b.a.aa(message);
		output.a(3, message.version, false);

		if(message.books != null)
		{
			// Null books are skipped.
			for(Book2 books : message.books)
			{
				if(books != null)
					output.a(4, books, Book2.getSchema(), true);
			}
		}
	}
}
