/*
 * Converts BookMeta to and from protostuff fields 1 to 11: title, author and publisher are
 * required, the other strings are optional, and tags and chapters are repeated. writeTo emits
 * fields in number order, and mergeFrom loops until the input reports field 0.
 */
package com.valrarex.catalog;

import io.protostuff.Input;
import io.protostuff.Output;

import java.io.IOException;
import java.util.ArrayList;

final class BookMetaSchema implements MessageSchema<BookMeta>
{
	/**
	 * Tests the same three fields that writeTo checks, so a value that passes here will not make
	 * writeTo throw.
	 */
	public boolean isInitialized(BookMeta value)
	{
		return value.title != null
			&& value.author != null
			&& value.publisher != null;
	}
	public void writeTo(Output output, BookMeta value) throws IOException
	{	
        // Each required field is checked just before it is written, so a missing author throws
        // only after field 1 has already gone to the output.
        if(value.title == null)
            throw new io.protostuff.UninitializedMessageException(value);
        
		output.writeString(1, value.title, false);
		
        if(value.author == null)
            throw new io.protostuff.UninitializedMessageException(value);
		
		output.writeString(2, value.author, false);
		
        if(value.publisher == null)
            throw new io.protostuff.UninitializedMessageException(value);
		
		output.writeString(3, value.publisher, false);

		if(value.series != null)
			output.writeString(4, value.series, false);
		
		if(value.format != null)
			output.writeString(5, value.format, false);

		if(value.coverUrl != null)
			output.writeString(6, value.coverUrl, false);

		if(value.language != null)
			output.writeString(7, value.language, false);

		if(value.isbn != null)
			output.writeString(8, value.isbn, false);

		if(value.description != null)
			output.writeString(9, value.description, false);

		if(value.tags != null)
		{
			// Each tag becomes its own field-10 entry flagged as repeated, and null elements are
			// skipped, so a list of "a", null, "b" reads back as two tags.
			for(String tags : value.tags)
			{
				if(tags != null)
					output.writeString(10, tags, true);
			}
		}
		
		if(value.chapters != null)
		{
			for(Catalog chapters : value.chapters)
			{
				// Chapters are nested messages written with Catalog's schema, one field-11 entry
				// each.
				if(chapters != null)
					output.writeObject(11, chapters, Catalog.getSchema(), true);
			}
		}
	}
	public void mergeFrom(Input input, BookMeta value) throws IOException
	{
		// Field number 0 marks the end of the message; scalar cases overwrite, so a field seen
		// twice keeps its last value.
		for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
		{
			switch (number)
			{
				case 0:
                    return;
			    case 1:
			    	value.title = input.readString();
			        break;
			    case 2:
			    	value.author = input.readString();
			        break;
			    case 3:
			    	value.publisher = input.readString();
			        break;
			    case 4:
			    	value.series = input.readString();
			        break;
			    case 5:
			    	value.format = input.readString();
			        break;
			    case 6:
			    	value.coverUrl = input.readString();
			        break;
			    case 7:
			    	value.language = input.readString();
			        break;
			    case 8:
			    	value.isbn = input.readString();
			        break;
			    case 9:
			    	value.description = input.readString();
			        break;
			    case 10:
			        // Lists are created lazily and then appended to, so merging into a BookMeta
			        // that already has tags adds to them rather than replacing them.
			        if(value.tags == null)
			            value.tags = new ArrayList<String>();
			        value.tags.add(input.readString());
			        break;
			    case 11:
			        if(value.chapters == null)
			            value.chapters = new ArrayList<Catalog>();
			        // Passing null makes the input build a fresh Catalog through that schema
			        // before filling it.
			        value.chapters.add(input.mergeObject(null, Catalog.getSchema()));
			        break;
			    default:
			        // Unknown field numbers go back to the input to be skipped, so data with extra
			        // fields still reads.
			        input.handleUnknownField(number, this);
			        break;	
			}
		}
	}
	public BookMeta newMessage() 
	{
		return new BookMeta();
	}
}
