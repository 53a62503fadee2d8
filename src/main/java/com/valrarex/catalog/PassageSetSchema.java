package com.valrarex.catalog;

import java.io.IOException;

/**
 * Schema for PassageSet: tags 1 and 2 as in PassageGroupSchema plus label under tag 3.
 */
final class PassageSetSchema
implements com.b.a.w<PassageSet>
{

	/**
	 * Label and passages are optional; only flag is required.
	 */
	public boolean a(PassageSet message)
	{
		return 
			message.flag != null;
	}

	public PassageSet a()
	{
		return newMessage();
	}

	public PassageSet newMessage()
	{
		return new PassageSet();
	}

	public void a(com.b.a.l input, PassageSet message) throws IOException
	{
		for(int number = input.a(this);; number = input.a(this))
		{
			switch(number)
			{
				case 0:
					return;
				// The passage list is created lazily, so reading no tag 1 leaves it null.
				case 1:
					if(message.passages == null)
						message.passages = new java.util.ArrayList<Book>();
					message.passages.add(input.a(null, Book.schema()));
					break;
				case 2:
					message.flag = input.g();
					break;
				case 3:
					message.label = input.j();
					break;
				// Unknown numbers are returned to input.
				default:
					input.a(number, this);
					break;
			}
		}
	}


	public void a(com.b.a.q output, PassageSet message) throws IOException
	{
		if(message.passages != null)
		{
			for(Book passages : message.passages)
			{
				if(passages != null)
					output.a(1, passages, Book.schema(), true);
			}
		}

		// Passages are written before this check, so a null flag throws with output already begun.
		if(message.flag == null)
			throw new com.b.a.aa(message);
		output.a(2, message.flag.booleanValue(), false);

		if(message.label != null)
			output.a(3, message.label, false);
	}
}
