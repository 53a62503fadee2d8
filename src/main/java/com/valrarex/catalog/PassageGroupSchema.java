package com.valrarex.catalog;

import java.io.IOException;

/**
 * Schema for PassageGroup: tag 1 repeats once per passage, tag 2 holds the flag.
 */
final class PassageGroupSchema
implements com.b.a.w<PassageGroup>
{

	/**
	 * Only flag is needed; passages may be null or empty.
	 */
	public boolean a(PassageGroup message)
	{
		return 
			message.flag != null;
	}

	public PassageGroup a()
	{
		return newMessage();
	}

	public PassageGroup newMessage()
	{
		return new PassageGroup();
	}

	public void a(com.b.a.l input, PassageGroup message) throws IOException
	{
		for(int number = input.a(this);; number = input.a(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					// The list is created on the first tag 1, so a group read with no passages
					// keeps passages null.
					if(message.passages == null)
						message.passages = new java.util.ArrayList<Book>();
					message.passages.add(input.a(null, Book.schema()));
					break;
				case 2:
					message.flag = input.g();
					break;
				default:
					input.a(number, this);
					break;
			}
		}
	}


	public void a(com.b.a.q output, PassageGroup message) throws IOException
	{
		if(message.passages != null)
		{
			// Null entries are skipped, so a list of n items with one null writes n minus 1
			// passages.
			for(Book passages : message.passages)
			{
				if(passages != null)
					output.a(1, passages, Book.schema(), true);
			}
		}

		// Flag is written after the passages, and a null flag throws even if passages were already
		// written.
		if(message.flag == null)
			throw new com.b.a.aa(message);
		output.a(2, message.flag.booleanValue(), false);
	}
}
