package com.valrarex.catalog;

import java.io.IOException;

/**
 * Despite its name this schema handles Book2, not Book; tags 1 to 7 follow the field order of
 * Book2.
 */
final class BookSchema
implements com.b.a.w<Book2>
{

	/**
	 * Title is the only field required here and when writing.
	 */
	public boolean a(Book2 message)
	{
		return
			message.title != null;
	}

	public Book2 a()
	{
		return newMessage();
	}

	public Book2 newMessage()
	{
		return new Book2();
	}

	/**
	 * Read fields are assigned in place, so a later duplicate tag overwrites the earlier value,
	 * while tag 7 appends.
	 */
	public void a(com.b.a.l input, Book2 message) throws IOException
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
					message.timestamp = input.e();
					break;
				case 6:
					message.coverUrl = input.j();
					break;
				// Chapters stays null until the first tag 7 arrives.
				case 7:
					if(message.chapters == null)
						message.chapters = new java.util.ArrayList<Stats>();
					message.chapters.add(input.a(null, Stats.schema()));
					break;
				// Any number other than 0 to 7 goes back to input.
				default:
					input.a(number, this);
					break;
			}
		}
	}


	public void a(com.b.a.q output, Book2 message) throws IOException
	{
		// Title is checked before any output, so a missing title writes nothing for this entry.
		if(message.title == null)
			throw new com.b.a.aa(message);
		output.a(1, message.title, false);

		if(message.author != null)
			output.a(2, message.author, false);

		if(message.publisher != null)
			output.a(3, message.publisher, false);

		if(message.isbn != null)
			output.a(4, message.isbn, false);

		if(message.timestamp != null)
			output.a(5, message.timestamp.longValue(), false);

		if(message.coverUrl != null)
			output.a(6, message.coverUrl, false);

		if(message.chapters != null)
		{
			// Null chapters are left out of the output instead of failing.
			for(Stats chapters : message.chapters)
			{
				if(chapters != null)
					output.a(7, chapters, Stats.schema(), true);
			}
		}
	}
}
