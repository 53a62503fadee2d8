package com.valrarex.catalog;

import java.io.IOException;

/**
 * Schema for Book: tags 1 to 8 map to title, author, publisher, language, filePath, rating, size
 * and coverUrl, and reads and writes must keep the same numbers.
 */
final class PassageSchema
implements com.b.a.w<Book>
{

	/**
	 * True only when both title and author are set, the same two fields whose absence makes
	 * writing throw.
	 */
	public boolean a(Book message)
	{
		return
			message.title != null && 
			message.author != null;
	}

	public Book a()
	{
		return newMessage();
	}

	public Book newMessage()
	{
		return new Book();
	}

	public void a(com.b.a.l input, Book message) throws IOException
	{
		for(int number = input.a(this);; number = input.a(this))
		{
			switch(number)
			{
				// Tag 0 is the only exit from the read loop.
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
					message.language = input.j();
					break;
				case 5:
					message.filePath = input.j();
					break;
				case 6:
					message.rating = input.d();
					break;
				case 7:
					message.size = input.e();
					break;
				case 8:
					message.coverUrl = input.j();
					break;
				// Numbers outside 1 to 8 are handed back to input rather than dropped silently
				// here.
				default:
					input.a(number, this);
					break;
			}
		}
	}


	public void a(com.b.a.q output, Book message) throws IOException
	{
		// Title and author are checked before anything is written.
		if(message.title == null)
			throw new com.b.a.aa(message);
		output.a(1, message.title, false);

		if(message.author == null)
			throw new com.b.a.aa(message);
		output.a(2, message.author, false);

		if(message.publisher != null)
			output.a(3, message.publisher, false);

		if(message.language != null)
			output.a(4, message.language, false);

		if(message.filePath != null)
			output.a(5, message.filePath, false);

		if(message.rating != null)
			output.a(6, message.rating.floatValue(), false);

		if(message.size != null)
			output.a(7, message.size.longValue(), false);

		if(message.coverUrl != null)
			output.a(8, message.coverUrl, false);
	}
}
