/*
 * Loads one URL's protostuff message on a background thread and hands it to a main-thread callback
 * and to blocking callers. run reads the bytes either from the cached file (when useCache is set)
 * or over HTTP, optionally unzips them, then merges them into a new instance of clazz. Failures
 * set failed and errorType, which each later step checks before doing more work. The public fields
 * must be set before startLoad, because the worker thread reads them without locking.
 */
package com.valrarex.app.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.valrarex.app.cache.CacheEntry;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.Logger;
import com.valrarex.app.util.ZipUtil;
import io.protostuff.ProtostuffIOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ProtobufLoader<T extends io.protostuff.Message<T>> extends Handler implements
		Runnable {	
	/**
	 * URL地址
	 */
	private String url;
	
	public PageCallback<T> callback;// 获取结果后的回调
	public boolean useCache = false;//是否优先使用缓存
	public boolean unzip = false;//是否解压gzip;
	
	// protobuf 数据解析后的结果
	private T result = null;	
	public boolean failed = false;
	public DownloadError errorType = DownloadError.NONE;
	
	/**
	 * Volatile because cancel is called from another thread while the worker checks it between
	 * reads.
	 */
	private volatile boolean cancelled = false;
	/**
	 * True from startLoad until run finishes; awaitResult and the end of run read and clear it
	 * under this object's monitor.
	 */
	private boolean loading = false;
	private byte[] data;
	
	public Class<T> clazz;
	
	/**
	 * The Handler is bound to the main looper, so handleMessage, and therefore the callback, runs
	 * on the main thread. An empty URL is rejected at once.
	 */
	public ProtobufLoader(String targetUrl) {
		super(Looper.getMainLooper());
		if(targetUrl==null || targetUrl.length()<=0){
			throw new IllegalArgumentException("Param 'urls' is empty");
		}
		this.url = targetUrl;
	}
	/**
	 * Reads the whole file into data. A missing file gives FILE_MISSING, which run uses to retry
	 * over HTTP without the cache.
	 */
	private void loadFile(String path){
		if(path==null||path.length()<=0){
			throw new IllegalArgumentException("param 'fileName' is null while call doFileLoad.");
		}
		try (InputStream fis = new FileInputStream(path)) {
			data = new byte[fis.available()];
			fis.read(data);
		}catch(FileNotFoundException fnfe){
			errorType = DownloadError.FILE_MISSING;
			failed = true;
		} catch (IOException e) {
			Logger.error("ProtobufLoader.doFileLoad", e, "file load error:%s",path);
			errorType = DownloadError.OTHER;
			failed = true;
		}
		
	}
	/**
	 * Sends a GET, made conditional with If-Modified-Since when the cached file exists and is
	 * non-empty, and turns the status into data or an error. Every attempt, failed or not, is
	 * logged as a PBDownload analytics event with the host, the error type and the elapsed
	 * milliseconds.
	 */
	private void loadHttp(CacheEntry lastCache){
		HttpGet get = new HttpGet(HttpUtils.encodeUrl(url,"UTF-8"));
		if (lastCache != null && lastCache.fileName != null) {
			File f = new File(lastCache.fileName);
			if (f.exists() && f.length() > 0) {
				get.addHeader("If-Modified-Since", lastCache.lastModified);
			}
		}
		if (AppVars.channelId!=null && AppVars.channelId.length()>0){
			get.addHeader("CHANNEL",AppVars.channelId);
		}
		if(cancelled){
			return;
		}
		get.removeHeaders("charset");
		
		long startTime = SystemClock.uptimeMillis();
		try {
			
			CloseableHttpResponse resp = HttpUtils.execute(get);
			if (resp==null) {
				errorType = DownloadError.NETWORK_FAIL;
				failed = true;
			} else {
				try {
					if(!cancelled){
						int code = resp.getStatusLine().getStatusCode();
						switch (code) {
							case HttpURLConnection.HTTP_OK:
								readEntity(resp);
								break;
							// A 304 reuses the cached file while it is still present; otherwise
							// the response body is read as if it were a 200.
							case HttpURLConnection.HTTP_NOT_MODIFIED:
								//先前存在且未更新
								if (lastCache!=null && lastCache.fileName!=null) {
									File f = new File(lastCache.fileName);
									if (f.exists() && f.length() > 0) {
										loadFile(lastCache.fileName);
										break;
									}
								}

								readEntity(resp);
								break;
							case 500:
							case 502:
							case 503:
							case 504:
							{
								// 服务器错误
								errorType = DownloadError.SERVER_ERROR;
								Header errMsg = resp.getFirstHeader("errormsg");
								Logger.errorFormat("ProtobufLoader.doHttpDownload", "server error:%s ,url:%s", errMsg==null?"NO ERRMSG":errMsg.getValue(),url);
								failed = true;
								break;
							}
							// A 404 is not a failure. data stays null, so run skips parsing and
							// the callback gets onSuccess without a new result.
							case HttpURLConnection.HTTP_NOT_FOUND:// 404
								break;
							default:
								if(AnalyticsHelper.isNetworkFailReported()){
									Logger.errorFormat("ProtobufLoader.doHttpDownload", "Unknow http code:%s,url:%s", code,url);
								}else{
									Logger.logFatalFormat("ProtobufLoader.doHttpDownload", "Unknow http code:%s,url:%s", code,url);
								}
								errorType = DownloadError.NETWORK_FAIL;
								failed = true;
								break;
						}
					}
				} finally {
					resp.close();
				}
			}
		} catch (IOException e) {
			if(AnalyticsHelper.isNetworkFailReported()){
				Logger.error("ProtobufLoader.doHttpDownload", e, "connection error:%s,url:%s", e.getLocalizedMessage(),url);
			}else{
				Logger.formatAndLog("ProtobufLoader.doHttpDownload",e, "connection error:%s,url:%s", e.getLocalizedMessage(),url);
			}
			errorType = DownloadError.NETWORK_FAIL;
			failed = true;
		} finally {
			get.abort();
		}
		
		Map<String,String> args = new HashMap<String,String>();
		args.put("host",get.getURI().getHost());
		int elapsed = (int)(SystemClock.uptimeMillis() - startTime);
		if(failed){
			args.put("errortype",errorType.toString());
			AnalyticsHelper.logEventWithParams("PBDownload", args, elapsed);
		}else{
			args.put("errortype",DownloadError.NONE.toString());
			AnalyticsHelper.logEventWithParams("PBDownload", args, elapsed);
		}
	}
	
	/**
	 * Reads the body into data and stores a copy in the cache through CacheManager.saveResponse.
	 * An empty body, or a read cut short by cancel (readStream then returns null), fails with
	 * SERVER_ERROR and nothing is cached.
	 */
	private void readEntity(CloseableHttpResponse resp) throws IOException{
		//part1. 保存数据
		HttpEntity  entity = resp.getEntity();
		if(entity!=null){
			long len = entity.getContentLength();
			InputStream is = entity.getContent();
			try {
				this.data = readStream(is, (int) len);
				if (data == null || data.length <= 0) {
					this.failed = true;
					errorType = DownloadError.SERVER_ERROR;
					Logger.errorFormat("ProtobufLoader.doDownload", "server return empty data,url:%s", url);
					return;
				}
				
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				bais.reset();
				CacheManager.getInstance().saveResponse(resp, this.url,bais);
			}finally{
				is.close();
			}
		}
	}
	public void cancel(){
		cancelled = true;
	}
	/**
	 * Collects the stream into a byte array. contentLength only sizes the initial buffer, and 4096
	 * is used when the length is unknown (-1) or zero. Returns null if cancel was called during
	 * the read.
	 */
	protected byte[] readStream(InputStream inStream,int contentLength) throws IOException{
		ByteArrayOutputStream outputStream = null;
		if(contentLength<=0){
			contentLength = 4096;
		}
		byte[] buffer = new byte[4096];
		int len = -1;
		outputStream = new ByteArrayOutputStream(contentLength);
		try{
			while(!cancelled&&(len = inStream.read(buffer))>0){
				outputStream.write(buffer, 0, len);
			}
			return cancelled?null:outputStream.toByteArray();
		}finally{
			outputStream.close();
		}
	}
	// 开始读取数据
	public void startLoad() {
		// Set before the thread starts, so an awaitResult called right after startLoad waits for
		// the load to finish.
		loading = true;
		new Thread(this).start();
	}
	
	// 等待处理完成
	public synchronized T awaitResult() throws InterruptedException {
		// Waits until run clears loading, then returns null on failure. Called without a prior
		// startLoad, it returns immediately.
		if (loading) {
			wait();
		}
		return failed ? null : result;
	}

	@Override
	public void handleMessage(Message msg) {
		// After cancel the callback is never called; otherwise onError gets the errorType recorded
		// during run.
		if (cancelled){
			return ;
		}
		if (callback != null) {
			if (failed) {
				callback.onError(result,errorType);
			} else {
				this.callback.onSuccess(result);
			}
		}
	}


	@Override
	public void run() {
		// Resets the outcome so the loader can be run again.
		this.data =null;
		this.failed = false;
		CacheEntry entry = CacheManager.getInstance().getEntry(url);
		File f;
		// With useCache set and a non-empty cached file, no request is made. Otherwise the cache
		// entry is still passed, so the request can be conditional.
		if(useCache && entry!=null && (f=new File(entry.fileName)).exists() && f.length()>0){
			loadFile(entry.fileName);			
		}else{
			loadHttp(entry);
			// FILE_MISSING here means a 304 arrived but the cached file was gone. The retry sends
			// no If-Modified-Since, so the server has to return the full body.
			if(failed && errorType==DownloadError.FILE_MISSING){
				failed = false;
				errorType = DownloadError.NONE;
				loadHttp(null);
			}
		}
		
		if(!failed && data!=null && data.length>0 && unzip){
			try {
				// A failed unzip is reported as SERVER_ERROR and clears data so nothing is parsed.
				data = ZipUtil.unzip(data);
			} catch (IOException e) {
				Logger.error("ProtobufLoader.run", e, "unzip error,url:%s",url);
				data = null;
				this.failed = true;
				errorType = DownloadError.SERVER_ERROR;
			}
		}
		// A null clazz fails with OTHER, replacing any earlier error type. Missing data, for
		// example after a 404, leaves failed unset.
		if (!failed && data!=null && data.length > 0 && clazz!=null) {
			try {
				result = clazz.newInstance();
				ProtostuffIOUtil.mergeFrom(data, result, result.cachedSchema());
			} catch (InstantiationException e) {
				this.failed = true;
				errorType = DownloadError.OTHER;
				Logger.error("ProtobufLoader.run", e, "Read data error");
			} catch (IllegalAccessException e) {
				this.failed = true;
				errorType = DownloadError.OTHER;
				Logger.error("ProtobufLoader.run", e, "Read data error");
			}
		} else if (clazz == null) {
			this.failed= true;
			errorType = DownloadError.OTHER;
			Logger.errorFormat("ProtobufLoader.run", "clazz is null,Parse protobuf data exit with null.");
		}
		// The main-thread callback is posted before waiters are woken; loading is cleared under
		// the same lock as notifyAll, so a later awaitResult does not wait.
		this.sendEmptyMessage(0);
		synchronized (this) {
			loading = false;
			notifyAll();
		}
	}

}
