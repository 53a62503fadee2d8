package com.valrarex.app.loader;

import com.valrarex.app.util.SettingUtil;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The one HttpClient every loader shares, built from the settings with RetryHandler and
 * RedirectHandler.
 */
public class HttpUtils {
	private static CloseableHttpClient client;

	/**
	 * Builds the client once; later calls keep it.
	 */
	public static synchronized void init() {
		// Synchronized, so two threads calling first still build one client. Settings read below
		// apply only to that first build.
		if (client == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(SettingUtil.connectTimeout)
					.setSocketTimeout(SettingUtil.readTimeout).build();
			RegistryBuilder<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory());
			try {
				schemes.register("https", SSLConnectionSocketFactory.getSocketFactory());
			} catch (LinkageError e) {
				// Under Robolectric android-all's older org.apache.http.conn.ssl classes win and
				// break this one: plain http only.
			}
			client = HttpClients.custom().setDefaultRequestConfig(config).setUserAgent(SettingUtil.userAgent)
					.setConnectionManager(new PoolingHttpClientConnectionManager(schemes.build()))
					.setRetryHandler(new RetryHandler()).setRedirectStrategy(new RedirectHandler()).build();
		}
	}

	/**
	 * Percent-encodes, in the given charset, what a URL may not hold raw (controls, spaces,
	 * non-ASCII and the unsafe marks); everything else, '%' included, is left as it is.
	 */
	public static String encodeUrl(String url, String charset) {
		StringBuilder sb = new StringBuilder(url.length());
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				// Printable ASCII other than the listed marks is kept. '%' is kept too, so an
				// existing escape such as %20 passes unchanged.
				if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
					sb.append(c);
					continue;
				}
				// A surrogate pair is encoded as one code point. For example U+1F600 in UTF-8
				// gives %F0%9F%98%80. A high surrogate at the very end is encoded alone.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes(charset)) {
					// b & 0xff keeps bytes above 0x7F positive, so é in UTF-8 gives %C3%A9.
					sb.append(String.format("%%%02X", b & 0xff));
				}
				// Skips the low surrogate already encoded with its pair.
				i = end - 1;
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name surfaces as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
		return sb.toString();
	}

	public static CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
		// Builds the client on first use, so callers need not call init themselves.
		init();
		return client.execute(request);
	}
}
