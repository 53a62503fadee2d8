/*
 * Kinds of cached content, chosen from the Content-Type header by CacheManager.getContentType.
 */
package com.valrarex.app.cache;

public enum ContentType {
	Json,
	Protobuf,
	Image,
	Unknow
}
