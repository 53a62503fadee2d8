/*
 * Plain holder for a cached file's path, Last-Modified text and content type.
 */
package com.valrarex.app.cache;

public class CacheEntry {
	public String fileName;
	public String lastModified;
	public ContentType contentType;
}
