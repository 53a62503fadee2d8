/*
 * Serializes PassageSet with the same layout as PassageGroupSchema, plus an optional string label
 * under field 3. mergeFrom appends nested Book messages, overwrites the flag and label, and stops
 * at field 0. writeTo emits the non-null passages, then the required flag, then the label if it is
 * set.
 */
package com.valrarex.catalog;

import java.io.IOException;

final class PassageSetSchema
implements MessageSchema<PassageSet>
{

	/**
	 * Passages and label are optional; only a null flag makes the set incomplete.
	 */
	public boolean isInitialized(PassageSet message)
	{
		return 
			message.flag != null;
	}

	public PassageSet newMessage()
	{
		return new PassageSet();
	}

	public void mergeFrom(io.protostuff.Input input, PassageSet message) throws IOException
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
					// If field 2 appears more than once, the last value read wins.
					message.flag = input.readBool();
					break;
				case 3:
					message.label = input.readString();
					break;
				default:
					input.handleUnknownField(number, this);
					break;
			}
		}
	}


	public void writeTo(io.protostuff.Output output, PassageSet message) throws IOException
	{
		if(message.passages != null)
		{
			for(Book passages : message.passages)
			{
				if(passages != null)
					output.writeObject(1, passages, Book.schema(), true);
			}
		}

		// A null flag throws UninitializedMessageException after the passages have already been
		// written.
		if(message.flag == null)
			throw new io.protostuff.UninitializedMessageException(message);
		output.writeBool(2, message.flag.booleanValue(), false);

		// A null label writes nothing and reads back as null.
		if(message.label != null)
			output.writeString(3, message.label, false);
	}
}
