/*
 * Downloads one URL into the disk cache on a worker thread and reports the result on the main
 * thread. run either reuses a cached file or calls loadByHttp with retries; loadByHttp sends a
 * conditional GET, and handleResponse writes the body through saveToFile and records a cache
 * entry. The flags failed, cancelled and errorType are written by the worker. notifyFinish reads
 * them and posts message codes, which handleMessage turns into listener callbacks on the main
 * looper. Loaders compare by their priority value.
 */
package com.valrarex.app.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.valrarex.app.cache.CacheEntry;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.util.DateFormats;
import com.valrarex.app.util.FileUtil;
import com.valrarex.app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.protocol.HTTP;

/**
 * FileLoader is one loader for a single URL.
 *
 */
public class FileLoader extends Handler implements Comparable, Runnable {

	/**
	 * Read only by compareByPriority.
	 */
	private int priority;
	protected String url;
	protected boolean failed = false;
	/**
	 * cancel writes this flag from any thread, and the download loop polls it, so it is volatile.
	 */
	protected volatile boolean cancelled = false;
	protected DownloadError errorType;
	/**
	 * Whether an existing cached file is used without requesting it again.
	 */
	public boolean useCache = false;
	public String referer = null;
	/**
	 * Maximum attempts in run; only attempts that end in NETWORK_FAIL are retried.
	 */
	public int retryCount = 3;
	public ProgressListener<String> progressListener;
	public PageCallback<String> listener;

	public FileLoader(String url, int priority) {
		// Bound to the main looper, so handleMessage and every listener callback run on the UI
		// thread whichever thread posts the message.
		super(Looper.getMainLooper());
		if (url == null || url.length() <= 0) {
			throw new IllegalArgumentException("Param 'url' is empty");
		}
		this.priority = priority;
		this.url = url;
	}

	protected void reportTotalSize(int length) {
		// arg1 carries the size and obj the url for the callback.
		Message msg = obtainMessage(20, length, 0);
		msg.obj = url;
		sendMessage(msg);
	}

	protected void reportProgress(int bytes) {
		Message msg = obtainMessage(30, bytes, 0);
		msg.obj = url;
		sendMessage(msg);
	}

	protected void notifySuccess() {
		Message msg = obtainMessage(40);
		msg.obj = url;
		sendMessage(msg);
	}

	protected void notifyFailure() {
		Message msg = this.obtainMessage(50);
		msg.obj = url;
		sendMessage(msg);
	}

	// 20: total size, 30: progress, 40: success, 50: failure
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 40:
			if (listener != null) {
				listener.onSuccess(url);
			}
			break;
		case 50:
			if (listener != null) {
				listener.onError(url, errorType);
			}
			break;

		// Code 20 passes the total content length, and code 30 the size of the chunk just written,
		// so a listener must add up the code 30 values itself.
		case 20:
			if (progressListener != null) {
				progressListener.onProgress(url, msg.arg1);
			}
			break;

		case 30:
			if (progressListener != null) {
				progressListener.onProgressChanged(url, msg.arg1);
			}
			break;

		default:
			Logger.errorFormat("FileLoader.handleMessage", "[err]unknow code:%s,url:%s", msg.what, url);
			break;
		}
	}

	protected void notifyFinish() {
		// Nothing is posted for a cancelled load or when no listener is set.
		if (!cancelled && listener != null) {
			if (failed) {
				notifyFailure();
			} else {
				notifySuccess();
			}
		}
	}

	/**
	 * The download sees the flag at its next check. The thread that calls cancel, often the UI
	 * thread, is left uninterrupted.
	 */
	public void cancel() {
		if (!cancelled) {
			cancelled = true;
		}
	}

	public void restart() {
		Thread thread = new Thread(this);
		// The flags are reset before the new thread starts so that run does not see the previous
		// attempt's failure.
		cancelled = false;
		failed = false;
		errorType = null;
		thread.start();
	}

	/**
	 * Returns whether the task was cancelled.
	 */
	public boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Returns the url of the running task.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * A file served from disk is reported as complete in one step: the total and the progress both
	 * equal its length.
	 */
	protected void useLocalFile(File file) {
		if (progressListener != null) {
			reportTotalSize((int) file.length());
			reportProgress((int) file.length());
		}
	}

	/**
	 * Makes one HTTP attempt. HTTP error codes set failed and errorType instead of throwing, while
	 * IOExceptions other than HttpHostConnectException still reach run.
	 */
	protected void loadByHttp(String lastFileName, String lastModified) throws IOException {
		HttpGet method = null;
		method = new HttpGet(HttpUtils.encodeUrl(url, HTTP.UTF_8));
		method.removeHeaders("charset");
		if (referer != null && referer.length() > 0) {
			method.addHeader("Referer", referer);
		}
		// If-Modified-Since is sent only when the old cached file still exists and is not empty,
		// so a 304 reply can be served from that file.
		if (lastFileName != null && lastFileName.length() > 0) {
			File file = new File(lastFileName);
			if (file.exists() && file.length() > 0) {
				method.addHeader("If-Modified-Since", lastModified);
			}
		}
		if (!cancelled) {
			long startTime = SystemClock.uptimeMillis();
			try {
				CloseableHttpResponse response = HttpUtils.execute(method);
				if (response == null) {
					errorType = DownloadError.NETWORK_FAIL;
					failed = true;
				} else {
					try {
						if (!cancelled) {
							int ret = response.getStatusLine().getStatusCode();
							switch (ret) {
							// Both 206 and 200 responses have their body saved through
							// handleResponse.
							case HttpStatus.SC_PARTIAL_CONTENT:
								handleResponse(response, true);
								break;
							case HttpStatus.SC_OK:
								handleResponse(response, false);
								break;
							// On 304 the cached file is reported as if freshly downloaded, and
							// failed stays false, so the attempt counts as a success.
							case HttpStatus.SC_NOT_MODIFIED:
								if (lastFileName != null) {
									useLocalFile(new File(lastFileName));
								}
								break;

							case HttpStatus.SC_NOT_FOUND:
								failed = true;
								errorType = DownloadError.FILE_NOT_FOUND;
								break;
							case HttpStatus.SC_BAD_GATEWAY:
							case HttpStatus.SC_SERVICE_UNAVAILABLE:
							case HttpStatus.SC_INTERNAL_SERVER_ERROR:
								failed = true;
								errorType = DownloadError.SERVER_ERROR;
								break;

							// Any other status is treated as NETWORK_FAIL, which run retries. The
							// log level depends on whether analytics network-failure reporting is
							// set.
							default:
								if (AnalyticsHelper.isNetworkFailReported()) {
									Logger.errorFormat("FileLoader.loadByHttp", "Unaccept http code:%s,url:%s,referer:%s", ret, url, referer);
								} else {
									Logger.logFatalFormat("FileLoader.loadByHttp", "Unaccept http code:%s,url:%s,referer:%s", ret, url, referer);
								}
								failed = true;
								errorType = DownloadError.NETWORK_FAIL;
								break;
							}
						} else {// cancelled
						}
					} finally {
						response.close();
					}
				}
			} catch (HttpHostConnectException e) {
				// A refused connection counts as SERVER_ERROR, which run does not retry; other
				// connect failures count as NETWORK_FAIL, which it does retry.
				if (e.getMessage().contains("refuse")) {
					errorType = DownloadError.SERVER_ERROR;
					Logger.logFatalFormat("FileLoader.loadByHttp", "server refuse :%s,url:%s,referer:%s", e.getLocalizedMessage(), url, referer);
				} else {
					if (AnalyticsHelper.isNetworkFailReported()) {
						Logger.errorFormat("FileLoader.loadByHttp", "connection error:%s,url:%s,referer:%s", e.getLocalizedMessage(), url, referer);
					} else {
						Logger.logFatalFormat("FileLoader.loadByHttp", "connection error:%s,url:%s,referer:%s", e.getLocalizedMessage(), url, referer);
					}
					errorType = DownloadError.NETWORK_FAIL;
				}
				failed = true;
			} finally {
				// abort runs for every outcome, even after the response was closed.
				method.abort();
			}
			// Reached only when no exception escaped the try. It records one event per attempt,
			// with the host, the error type and the elapsed uptime in milliseconds.
			Map<String, String> params = new HashMap<String, String>();
			params.put("host", method.getURI().getHost());
			int time = (int) (SystemClock.uptimeMillis() - startTime);
			if (failed) {
				params.put("errortype", errorType.toString());
				AnalyticsHelper.logEventWithParams("FileDownload", params, time);
			} else {
				params.put("errortype", DownloadError.NONE.toString());
				AnalyticsHelper.logEventWithParams("FileDownload", params, time);
			}
		} else {// cancelled
		}
	}

	/**
	 * Saves the entity to the path chosen by CacheManager. The cache entry is recorded only if
	 * saveToFile left the load neither cancelled nor failed; the return value is not used.
	 */
	private void handleResponse(CloseableHttpResponse response, boolean partial) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream stream = entity.getContent();
			if (progressListener != null) {
				// HttpEntity reports -1 when the length is unknown, and that value is passed on
				// unchanged.
				reportTotalSize((int) entity.getContentLength());
			}
			String fileName = CacheManager.getInstance().getCachePath(response, url);
			saveToFile(stream, fileName);
			if (cancelled || failed) {// might no space
			} else {
				Header hdr = response.getLastHeader("Last-Modified");
				String time = null;
				if (hdr != null) {
					time = hdr.getValue();
				} else {
					// Without a Last-Modified header, the current time in RFC format is stored as
					// the validator for the next conditional request.
					time = DateFormats.formatRfc(new Date());
				}
				CacheManager.getInstance().putEntry(url, fileName, time, CacheManager.getContentType(response));
			}
		}
	}

	/**
	 * Run the thread of loading resources.
	 */
	@Override
	public void run() {
		// A loader cancelled before its thread ran returns without touching the cache or
		// notifying.
		if (cancelled) {
			return;
		}
		try {
			CacheEntry lastEntry = CacheManager.getInstance().getEntry(url);
			failed = false;
			File file;
			// The shortcut needs useCache, an entry, and a non-empty file on disk. Otherwise the
			// network path runs, and any entry serves only for the conditional request.
			if (!cancelled && useCache && lastEntry != null && (file = new File(lastEntry.fileName)).exists()
					&& file.length() > 0) {// use cache
				useLocalFile(file);
			} else {
				// With retryCount 3, a NETWORK_FAIL on attempts 1 and 2 clears failed and loops
				// again. On attempt 3, i < retryCount is false, so the loop ends with failed still
				// true. Success or any other error ends the loop after that attempt.
				for (int i = 1; i <= retryCount; i++) {
					if (failed || cancelled) {
						break;
					}
					errorType = DownloadError.NONE;
					try {
						if (lastEntry != null) {
							loadByHttp(lastEntry.fileName, lastEntry.lastModified);
						} else {
							loadByHttp(null, null);
						}
					} catch (Throwable e) {
						Logger.error("FileLoader.run", e, "[err]url:%s,referer:%s,error:%s", url, referer, e);
						failed = true;
						errorType = DownloadError.OTHER;
					}
					if (failed && errorType == DownloadError.NETWORK_FAIL && i < retryCount) {
						failed = false;
					} else {
						break;
					}
				}
			}
			notifyFinish();
		} finally {
			// Wakes threads waiting on this loader's monitor when run ends, whatever the outcome.
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * Copies the stream in 4096-byte chunks until end of stream or cancellation, reporting each
	 * chunk's size. A cancelled or failed copy deletes the partial file, and it returns true only
	 * for a complete copy.
	 */
	private boolean saveToFile(InputStream is, String fileName) throws IOException {
		boolean ret = false;
		FileOutputStream os = FileUtil.createOutputStream(fileName);
		// When no output stream can be opened, the load fails with DISK_WRITE_ERROR and the input
		// is not read.
		if (os == null) {
			failed = true;
			errorType = DownloadError.DISK_WRITE_ERROR;
		} else {
			boolean flushed = false;
			try {
				byte[] buffer = new byte[4096];
				int len = -1;
				while (!cancelled) {
					len = is.read(buffer);
					if (len > 0) {
						os.write(buffer, 0, len);
						if (progressListener != null && !cancelled) {
							reportProgress(len);
						}
					} else {
						break;
					}
				}
				if (cancelled) {
					new File(fileName).delete();
				} else {
					ret = true;
				}
			} catch (IOException e) {
				failed = true;
				// ENOSPC in the message means a full disk. Any other IOException during the copy
				// is classed as NETWORK_FAIL, so run retries it.
				if (e.getLocalizedMessage().contains("ENOSPC")) {
					errorType = DownloadError.DISK_FULL;
				} else {
					errorType = DownloadError.NETWORK_FAIL;
					if (AnalyticsHelper.isNetworkFailReported()) {
						Logger.error("FileLoader.SaveFile", e, "[err]url:%s", url);
					} else {
						Logger.formatAndLog("FileLoader.SaveFile", e, "[err nolog]url:%s", url);
					}
				}
				// The stream is closed before the partial file is deleted; flushed stops the
				// finally block from closing it a second time.
				os.flush();
				os.close();
				flushed = true;
				new File(fileName).delete();
			} finally {
				if (!flushed) {// throw exception
					os.flush();
					os.close();
				}
			}
		}
		return ret;
	}

	@Override
	public int compareTo(Object obj) {
		return this.compareByPriority((FileLoader) obj);
	}

	/**
	 * Example: priorities 0 and 5 give -1, so in natural order the lower value sorts first.
	 */
	public int compareByPriority(FileLoader other) {
		if (this.priority > other.priority) {
			return 1;
		} else if (this.priority < other.priority) {
			return -1;
		}
		return 0;
	}
}
