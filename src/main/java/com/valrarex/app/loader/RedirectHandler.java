/*
 * Redirect strategy for the Apache HTTP client that builds the follow-up request for a 302 itself
 * and leaves every other status to DefaultRedirectStrategy.
 */
package com.valrarex.app.loader;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

public class RedirectHandler extends DefaultRedirectStrategy{	
	@Override
	public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
		// A 302 becomes a plain GET to the Location value, URL-encoded as UTF-8 and resolved
		// against the original request URI, whatever the original method was.
		if(response.getStatusLine().getStatusCode()==302){
			// isRedirected lets a 302 through only with a Location header; a relative one is
			// resolved against the request's URI.
			Header loc = response.getFirstHeader("location");
			return new HttpGet(URI.create(request.getRequestLine().getUri()).resolve(HttpUtils.encodeUrl(loc.getValue(),"UTF-8")));
		}
		return super.getRedirect(request, response, context);
	}
	@Override
	public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
		// Detection of redirects is left exactly as the default strategy does it.
		return super.isRedirected(request, response, context);
	}
}
