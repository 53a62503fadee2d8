/*
 * Tells Apache HttpClient whether to resend a failed request: only connect-timeout, no-response,
 * unknown-host, socket-timeout and socket exceptions qualify, and only while executionCount is
 * below SettingUtil.retryTimes.
 */
package com.valrarex.app.loader;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.protocol.HttpContext;

import com.valrarex.app.util.SettingUtil;

class RetryHandler implements HttpRequestRetryHandler {
	@Override
	public boolean retryRequest(IOException e, int executionCount, HttpContext context) {
		boolean ret = false;
		if (e instanceof ConnectTimeoutException) {
			ret = true;
		} else if (e instanceof NoHttpResponseException) {
			ret = true;
		} else if (e instanceof UnknownHostException) {
			ret = true;
		} else if (e instanceof SocketTimeoutException) {
			ret = true;
		} else if (e instanceof HttpHostConnectException) {
			ret = true;
		} else if (e instanceof SocketException) {
			ret = true;
		}
		// Example: with retryTimes 3, a socket timeout is retried after executions 1 and 2 and
		// dropped after 3. Other IOExceptions are never retried.
		if (ret && executionCount < SettingUtil.retryTimes) {
			return true;
		}
		return false;
	}
}
