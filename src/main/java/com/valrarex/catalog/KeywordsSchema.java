/*
 * Serializes Keywords as repeated string field 1 for the words and a required bool field 2 for the
 * flag, and reads them back in any order.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;
import io.protostuff.UninitializedMessageException;

import java.io.IOException;
import java.util.ArrayList;

final class KeywordsSchema implements MessageSchema<Keywords>
{
	public boolean isInitialized(Keywords value)
	{
		return value.flag != null;
	}
	public void writeTo(Output output, Keywords value) throws IOException
	{
		if(value.words != null)
		{
			for(String word : value.words)
			{
				if(word != null)
					output.writeString(1, word, true);
			}
		}
		
		// Words are written before flag is checked, so a missing flag throws after any words have
		// already been emitted.
		if(value.flag == null)
			throw new UninitializedMessageException(value);
		
		output.writeBool(2, value.flag.booleanValue(), false);
	}
	public void mergeFrom(Input input, Keywords value) throws IOException
	{
		for(int number = input.readFieldNumber(this);;number = input.readFieldNumber(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					// Words accumulate across occurrences and are appended to any list already on
					// the target.
					if(value.words == null)
						value.words = new ArrayList<String>();
					value.words.add(input.readString());
					break;
				case 2:
					value.flag = input.readBool();
					break;
				default:
					input.handleUnknownField(number, this);
					break;
			}
		}
	}
	public Keywords newMessage() {
		return new Keywords();
	}
}
