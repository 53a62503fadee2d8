package com.valrarex.catalog;

import com.b.a.aa;
import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Schema for Keywords: field 1 is repeated words, field 2 the required flag.
 */
final class SyncTagsSchema implements w
{
	public Object a()
	{
		return newMessage();
	}
	public void a(l input, Object message) throws IOException
	{
		mergeFrom(input, (Keywords) message);
	}
	public void a(q output, Object message) throws IOException
	{
		writeTo(output, (Keywords) message);
	}
	public boolean a(Object message)
	{
		return isInitialized((Keywords) message);
	}
	public boolean isInitialized(Keywords value)
	{
		return value.flag != null;
	}
	public void writeTo(q output, Keywords value) throws IOException
	{
		// Null words are skipped, so a list holding nulls reads back shorter.
		if(value.words != null)
		{
			for(String word : value.words)
			{
				if(word != null)
					output.a(1, word, true);
			}
		}
		
		// Words already written before this check stay in the output when the flag is missing.
		if(value.flag == null)
			throw new aa(value);
		
		output.a(2, value.flag.booleanValue(), false);
	}
	public void mergeFrom(l input, Keywords value) throws IOException
	{
		// Tag 0 ends the message; unknown tags are passed back to the input to be skipped.
		for(int number = input.a(this);;number = input.a(this))
		{
			switch(number)
			{
				case 0:
					return;
				case 1:
					// Repeated words append, so merging twice keeps both copies.
					if(value.words == null)
						value.words = new ArrayList<String>();
					value.words.add(input.j());
					break;
				case 2:
					value.flag = input.g();
					break;
				default:
					input.a(number, this);
					break;
			}
		}
	}
	public Keywords newMessage() {
		return new Keywords();
	}
}
