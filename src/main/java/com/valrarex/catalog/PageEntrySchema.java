/*
 * Maps PageEntry to protostuff's field numbers: title is 1 and the only required field, timestamp
 * 5 an int64, chapters 7 a repeated Stats message, and the rest strings.
 */
package com.valrarex.catalog;

import java.io.IOException;

/**
 * Despite its name this schema handles PageEntry, not Book; tags 1 to 7 follow the field order of
 * PageEntry.
 */
final class PageEntrySchema
implements MessageSchema<PageEntry>
{

	public boolean isInitialized(PageEntry message)
	{
		return
			message.title != null;
	}

	public PageEntry newMessage()
	{
		return new PageEntry();
	}

	public void mergeFrom(io.protostuff.Input input, PageEntry message) throws IOException
	{
		// Reads field numbers until 0, which marks the end of the message.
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
					message.timestamp = input.readInt64();
					break;
				case 6:
					message.coverUrl = input.readString();
					break;
				case 7:
					// The list is made on the first chapter; each field 7 read appends one Stats,
					// so merging into a message that has chapters adds to them.
					if(message.chapters == null)
						message.chapters = new java.util.ArrayList<Stats>();
					message.chapters.add(input.mergeObject(null, Stats.schema()));
					break;
				default:
					// Numbers outside 1 to 7 go to the input's unknown-field handling rather than
					// failing the read.
					input.handleUnknownField(number, this);
					break;
			}
		}
	}


	public void writeTo(io.protostuff.Output output, PageEntry message) throws IOException
	{
		// A missing title throws before anything is written.
		if(message.title == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeString(1, message.title, false);

		if(message.author != null)
			output.writeString(2, message.author, false);

		if(message.publisher != null)
			output.writeString(3, message.publisher, false);

		if(message.isbn != null)
			output.writeString(4, message.isbn, false);

		if(message.timestamp != null)
			output.writeInt64(5, message.timestamp.longValue(), false);

		if(message.coverUrl != null)
			output.writeString(6, message.coverUrl, false);

		if(message.chapters != null)
		{
			for(Stats chapters : message.chapters)
			{
				// Null elements are skipped, so [a, null, b] writes two chapters.
				if(chapters != null)
					output.writeObject(7, chapters, Stats.schema(), true);
			}
		}
	}
}
