package com.valrarex.app.loader;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Makes 302 redirects become a GET on the Location value, re-encoded as UTF-8; other statuses use
 * the base behavior.
 */
public class RedirectHandler extends org.a.a.h.b.h{	
	@Override
	public HttpUriRequest a(HttpRequest request, HttpResponse response, HttpContext context) {
		if(response.getStatusLine().getStatusCode()==302){
			// A 302 with no Location header makes getValue throw on null.
			Header loc = response.getFirstHeader("location");
			return new HttpGet(HttpUtils.encodeUrl(loc.getValue(),"UTF-8"));
		}
		return super.a(request, response, context);
	}
	@Override
	public boolean b(HttpRequest request, HttpResponse response, HttpContext context) {
		return super.b(request, response, context);
	}
}
