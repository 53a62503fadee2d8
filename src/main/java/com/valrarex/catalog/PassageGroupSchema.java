/*
 * Reads and writes PassageGroup as repeated nested Book messages under field 1 and a required
 * boolean under field 2. mergeFrom appends each Book in stream order and overwrites the flag.
 * writeTo emits the passages first, then fails if the flag is null.
 */
package com.valrarex.catalog;

import java.io.IOException;

final class PassageGroupSchema
implements MessageSchema<PassageGroup>
{

	/**
	 * Passages are optional; only a null flag makes the group incomplete.
	 */
	public boolean isInitialized(PassageGroup message)
	{
		return 
			message.flag != null;
	}

	public PassageGroup newMessage()
	{
		return new PassageGroup();
	}

	public void mergeFrom(io.protostuff.Input input, PassageGroup message) throws IOException
	{
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					if(message.passages == null)
						message.passages = new java.util.ArrayList<Book>();
					message.passages.add(input.mergeObject(null, Book.schema()));
					break;
				case 2:
					message.flag = input.readBool();
					break;
				default:
					input.handleUnknownField(number, this);
					break;
			}
		}
	}


	public void writeTo(io.protostuff.Output output, PassageGroup message) throws IOException
	{
		if(message.passages != null)
		{
			for(Book passages : message.passages)
			{
				if(passages != null)
					output.writeObject(1, passages, Book.schema(), true);
			}
		}

		// Because the passages are already written, a null flag throws after partial output.
		if(message.flag == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeBool(2, message.flag.booleanValue(), false);
	}
}
