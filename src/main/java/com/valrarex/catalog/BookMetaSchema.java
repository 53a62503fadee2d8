package com.valrarex.catalog;

import com.b.a.l;
import com.b.a.q;
import com.b.a.w;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Schema for BookMeta: fields 1 to 3 required, 4 to 9 optional strings, 10 repeated tags, 11
 * repeated nested Catalog.
 */
final class BookMetaSchema implements w
{
	public Object a()
	{
		return newMessage();
	}
	public void a(l input, Object message) throws IOException
	{
		mergeFrom(input, (BookMeta) message);
	}
	public void a(q output, Object message) throws IOException
	{
		writeTo(output, (BookMeta) message);
	}
	public boolean a(Object message)
	{
		return isInitialized((BookMeta) message);
	}
	/**
	 * Must agree with the throws in writeTo, which fail on the same three fields.
	 */
	public boolean isInitialized(BookMeta value)
	{
		return value.title != null
			&& value.author != null
			&& value.publisher != null;
	}
	public void writeTo(q output, BookMeta value) throws IOException
	{	
        // Required fields are checked one at a time, so earlier fields may already be written when
        // a later one throws.
        if(value.title == null)
            throw new com.b.a.aa(value);
        
		output.a(1, value.title, false);
		
        if(value.author == null)
            throw new com.b.a.aa(value);
		
		output.a(2, value.author, false);
		
        if(value.publisher == null)
            throw new com.b.a.aa(value);
		
		output.a(3, value.publisher, false);

		if(value.series != null)
			output.a(4, value.series, false);
		
		if(value.format != null)
			output.a(5, value.format, false);

		if(value.coverUrl != null)
			output.a(6, value.coverUrl, false);

		if(value.language != null)
			output.a(7, value.language, false);

		if(value.isbn != null)
			output.a(8, value.isbn, false);

		if(value.description != null)
			output.a(9, value.description, false);

		// Tags and chapters are written as repeated fields, one entry each; null elements are
		// dropped.
		if(value.tags != null)
		{
			for(String tags : value.tags)
			{
				if(tags != null)
					output.a(10, tags, true);
			}
		}
		
		if(value.chapters != null)
		{
			for(Catalog chapters : value.chapters)
			{
				if(chapters != null)
					output.a(11, chapters, Catalog.getSchema(), true);
			}
		}
	}
	public void mergeFrom(l input, BookMeta value) throws IOException
	{
		// Tag 0 marks the end; anything else not listed is skipped by the input.
		for(int number = input.a(this);; number = input.a(this))
		{
			switch (number)
			{
				case 0:
                    return;
			    case 1:
			    	value.title = input.j();
			        break;
			    case 2:
			    	value.author = input.j();
			        break;
			    case 3:
			    	value.publisher = input.j();
			        break;
			    case 4:
			    	value.series = input.j();
			        break;
			    case 5:
			    	value.format = input.j();
			        break;
			    case 6:
			    	value.coverUrl = input.j();
			        break;
			    case 7:
			    	value.language = input.j();
			        break;
			    case 8:
			    	value.isbn = input.j();
			        break;
			    case 9:
			    	value.description = input.j();
			        break;
			    case 10:
			        // Lists are created lazily, so a message with no tag or chapter entries leaves
			        // them null.
			        if(value.tags == null)
			            value.tags = new ArrayList<String>();
			        value.tags.add(input.j());
			        break;
			    case 11:
			        if(value.chapters == null)
			            value.chapters = new ArrayList<Catalog>();
			        // A null target asks the input to build a fresh Catalog for each entry.
			        value.chapters.add(input.a(null,Catalog.getSchema()));
			        break;
			    default:
			        input.a(number, this);
			        break;	
			}
		}
	}
	public BookMeta newMessage() 
	{
		return new BookMeta();
	}
}
