/*
 * Reads and writes Book objects field by field against protostuff's numbered-field Input and
 * Output. mergeFrom loops over field numbers until the input reports 0, assigning each known
 * number to its Book field and passing unknown numbers back to the input. writeTo emits title and
 * author first, throwing if either is null, then each optional field only when it is set.
 * isInitialized checks the same two required fields that writeTo enforces.
 */
package com.valrarex.catalog;

import java.io.IOException;

final class BookSchema
implements MessageSchema<Book>
{

	/**
	 * True only when both title and author are set, the two fields writeTo refuses to go without.
	 */
	public boolean isInitialized(Book message)
	{
		return
			message.title != null && 
			message.author != null;
	}

	public Book newMessage()
	{
		return new Book();
	}

	public void mergeFrom(io.protostuff.Input input, Book message) throws IOException
	{
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch(number)
			{
				// Field number 0 marks the end of this message's fields, so the loop ends here.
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
					message.language = input.readString();
					break;
				case 5:
					message.filePath = input.readString();
					break;
				case 6:
					message.rating = input.readFloat();
					break;
				case 7:
					message.size = input.readInt64();
					break;
				case 8:
					message.coverUrl = input.readString();
					break;
				default:
					// Unrecognized numbers are left to the input to handle with this schema rather
					// than raising an error here.
					input.handleUnknownField(number, this);
					break;
			}
		}
	}


	public void writeTo(io.protostuff.Output output, Book message) throws IOException
	{
		// Title is written first, so a null title throws before anything is output for this
		// message.
		if(message.title == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(1, message.title, false);

		// Author is checked only after title has been written, so a null author fails partway
		// through the output.
		if(message.author == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(2, message.author, false);

		if(message.publisher != null)
			output.writeString(3, message.publisher, false);

		if(message.language != null)
			output.writeString(4, message.language, false);

		if(message.filePath != null)
			output.writeString(5, message.filePath, false);

		// Rating and size are boxed, so null means absent; when present they are unboxed for
		// writeFloat and writeInt64.
		if(message.rating != null)
			output.writeFloat(6, message.rating.floatValue(), false);

		if(message.size != null)
			output.writeInt64(7, message.size.longValue(), false);

		if(message.coverUrl != null)
			output.writeString(8, message.coverUrl, false);
	}
}
