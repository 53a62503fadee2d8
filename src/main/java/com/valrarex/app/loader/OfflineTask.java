/*
 * Worker thread that takes pending pages from an OfflineMission and stores each one in the book's
 * page folder. For each page, run calls downloadPage, which either moves an already cached file
 * into place or fetches the URL over HTTP, streaming the body to disk and reporting progress to
 * the mission. The page state and errorType set along the way decide whether the mission then gets
 * onPageDone or setError. The mission's shouldContinue is checked before the request and between
 * reads, so a stop leaves the page paused. awaitFinish blocks until run exits.
 */
package com.valrarex.app.loader;

import com.valrarex.app.cache.CacheEntry;
import com.valrarex.app.cache.CacheManager;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.service.dataobject.offline.OfflinePage;
import com.valrarex.app.service.dataobject.offline.OfflineState;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.DateFormats;
import com.valrarex.app.util.FileUtil;
import com.valrarex.app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;

public class OfflineTask extends Thread {
	/**
	 * Page being processed; run reassigns it for each page, and every download step reads it.
	 */
	private OfflinePage page;
	private OfflineMission queue;
	/**
	 * Set by the download steps and passed to the mission only when a page ends in ERROR.
	 */
	private DownloadError errorType = DownloadError.NONE;
	public OfflineTask(OfflineMission queue){
		this.queue = queue;
	}
	/**
	 * Streams the entity body to the page folder as page.index plus the extension, 4096 bytes at a
	 * time, adds each read to AppVars.counter and registers the finished file with CacheManager. A
	 * stop during the transfer, or an IOException, deletes the partial file. A response with no
	 * entity writes nothing and leaves the state unchanged.
	 */
	private void saveResponse(CloseableHttpResponse resp,boolean isPartial) throws IOException{
		HttpEntity entity = resp.getEntity();
		if(entity==null)
			return;
		InputStream is = null;
		FileOutputStream fos = null;
		is = entity.getContent();

		//part1. 打开文件输出流
		String folder = getPageDir();
		String ext = CacheManager.getFileExtension(resp, page.url);
		String filepath = folder + File.separator + page.index + ext;
		
		// -1 marks an unknown size. A Content-Length of 0 is also mapped to -1, so the progress
		// divisions below never divide by zero.
		page.fileSize=-1L;		
		try{
			page.fileSize=entity.getContentLength();
		}catch(Exception e){}
		
		if(page.fileSize==0L){
			page.fileSize=-1L;
		}
		fos = FileUtil.createOutputStream(filepath);
		
		// A null stream means the file could not be created, so the page fails with
		// DISK_WRITE_ERROR before anything is read.
		if(fos==null){
			page.setState(OfflineState.ERROR);
			errorType = DownloadError.DISK_WRITE_ERROR;
			return;
		}
		
		try{
			byte[] dataBuff = new byte[4096];

			int readBuff = 0;
			int sended = 0;
			int readAmount = 0;
			while(queue.shouldContinue()&&(readAmount=is.read(dataBuff))>0){
				fos.write(dataBuff, 0, readAmount);
				readBuff += readAmount;
				AppVars.counter.addAndGet(readAmount);
				// Progress is sent as the increment since the last report, at least 2 percent at a
				// time. With fileSize 100000 and a 4096-byte read, 100*4096/100000 gives 4, which
				// is sent, and sended moves to 4096.
				float percent = 100*(readBuff-sended)/page.fileSize;				
				if(percent>=2f){
					queue.updatePageProgress(page, (int) percent);
					sended = readBuff;
				}			
			}
			if(queue.shouldContinue()){
				// Sends the share not yet reported, so the increments add up to the whole file.
				// The cache entry keeps the server's Last-Modified value, or the current time when
				// that header is absent.
				float percent = 100L*(page.fileSize-sended)/page.fileSize;
				if(percent>0f){
					queue.updatePageProgress(page, (int)Math.round(percent+0.5));
				}
				Header lastHeader = resp.getLastHeader("Last-Modified");
				String modifiedTxt = lastHeader!=null?lastHeader.getValue():DateFormats.formatRfc(new Date());
				CacheManager.getInstance().putEntry(page.url, filepath, modifiedTxt, CacheManager.getContentType(resp));
				return;
			}
			// Reached only when the mission stopped during the transfer; the partial file is
			// removed so it is never mistaken for a complete page, and the page is left paused.
			File f = new File(filepath);
			if(f.exists()){
				f.delete();
			}
			page.setState(OfflineState.PAUSE);
		}catch(IOException ioex){
			// The stream is closed and set to null here so the finally block does not close it
			// again; the partial file is then deleted.
			fos.flush();
			fos.close();
			fos = null;
			File f = new File(filepath);
			if(f.exists()){
				f.delete();
			}
			page.setState(OfflineState.ERROR);
			// ENOSPC (no space left on device) in the message is reported as DISK_FULL; any other
			// read or write failure counts as NETWORK_FAIL.
			if(ioex.getLocalizedMessage()!=null && ioex.getLocalizedMessage().contains("ENOSPC")){
				this.errorType = DownloadError.DISK_FULL;
			}else{
				this.errorType = DownloadError.NETWORK_FAIL;
				if(AnalyticsHelper.isNetworkFailReported()){
					Logger.error("OfflineTask.doDownload", ioex, "[err]url:%s", page.url);
				}else{
					Logger.formatAndLog("OfflineTask.doDownload", ioex, "[err]url:%s", page.url);
				}
			}
		}finally{
			if(fos!=null){
				fos.flush();
				fos.close();
				fos = null;
			}
		}
	}
	/**
	 * 从缓存（已经下载过）中保存文件
	 * @param entry 缓存记录
	 */
	private void saveFromCache(CacheEntry entry){
		String folder = getPageDir();
		// The extension comes from the last dot in the cached name, so a cached x/ab.png is saved
		// as page.index + ".png". A name without a dot throws, and downloadPage's Throwable
		// handler turns that into ERROR/OTHER.
		String filepath = folder + File.separator + page.index +entry.fileName.substring(entry.fileName.lastIndexOf("."));
		// If the move succeeds, the cache entry is pointed at the new path and the page reports
		// 100 percent. If it fails, the stale entry is dropped and the page fails with
		// FILE_MISSING.
		if(FileUtil.moveFile(entry.fileName, filepath)){
			CacheManager.getInstance().putEntry(page.url, filepath, entry.lastModified,entry.contentType);
			File f = new File(filepath);
			page.fileSize=f.length();
			queue.updatePageProgress(page, 100);	
		}else{
			CacheManager.getInstance().removeCache(page.url);			
			page.setState(OfflineState.ERROR);
			errorType=DownloadError.FILE_MISSING;
		}
	}
	/**
	 * Uses the cached copy only when its file exists and is non-empty, otherwise downloads. Any
	 * exception leaving either path fails the page: ENOSPC maps to DISK_FULL and everything else
	 * to OTHER.
	 */
	private void downloadPage(){
		CacheEntry last = CacheManager.getInstance().getEntry(page.url);
		try{
			if(last!=null){
				File f = new File(last.fileName);
				if (f.exists() && f.length() > 0) {
					saveFromCache(last);
					return;
				}
			}
			downloadHttp(last);
		}catch(IOException ioe){
			page.setState(OfflineState.ERROR);
			if(ioe.getLocalizedMessage()!=null && ioe.getLocalizedMessage().contains("ENOSPC")){
				errorType = DownloadError.DISK_FULL;
			}else{
				errorType = DownloadError.OTHER;
				Logger.error("OfflineTask.downloadPage", ioe, "[err]url:%s", page.url);
			}
		}catch(Throwable t){
			page.setState(OfflineState.ERROR);
			errorType = DownloadError.OTHER;
			Logger.error("OfflineTask.downloadPage", t, "[err]error,url:%s,referer:%s,err:%s", page.url,page.referer,t);
		}
	}
	/**
	 * Sends a GET for the encoded URL and branches on the status. 200 and 206 both stream the body
	 * through saveResponse, 500/502/503 fail with SERVER_ERROR, and other unlisted codes fail with
	 * NETWORK_FAIL.
	 */
	private boolean downloadHttp(CacheEntry lastCache) throws IOException{
		boolean ok = false;
		
		HttpGet get = new HttpGet(HttpUtils.encodeUrl(page.url,"UTF-8"));
		if (page.chapter.referer!=null && page.chapter.referer.length()>0) {
			get.addHeader("Referer", page.referer);
		}
		// Checked before the request, so a stopped mission pauses the page without opening a
		// connection.
		if(!queue.shouldContinue()){
			page.setState(OfflineState.PAUSE);
			return false;
		}
		CloseableHttpResponse resp = null;
		try {
			
			resp = HttpUtils.execute(get);

			if (resp==null) {
				page.setState(OfflineState.ERROR);
				errorType = DownloadError.NETWORK_FAIL;
			} else {
				try{
					// An interrupted thread returns without changing the state; the finally blocks
					// still close the response and abort the request.
					if(isInterrupted()){
						return false;
					}
					int code = resp.getStatusLine().getStatusCode();
					switch (code) {
						case HttpURLConnection.HTTP_OK:
							//全部结果
							saveResponse(resp,false);
							ok = true;
							break;
						case HttpURLConnection.HTTP_PARTIAL:
							//部分结果
							saveResponse(resp,true);
							ok = true;
							break;
						case HttpURLConnection.HTTP_INTERNAL_ERROR:
						case 502:
						case 503:
							// 服务器错误
							page.setState(OfflineState.ERROR);
							errorType = DownloadError.SERVER_ERROR;
							break;
						// A 404 writes no file and leaves the page state as it was, so it is not
						// reported as an error.
						case HttpURLConnection.HTTP_NOT_FOUND://404
							ok = true;
							break;
						default:
							page.setState(OfflineState.ERROR);
							errorType = DownloadError.NETWORK_FAIL;
							Logger.errorFormat("OfflineTask.doHttpDownload", "[err]Unaccept http code:%s", code);
							break;
					}
				}catch (HttpHostConnectException connErr) {
					page.setState(OfflineState.ERROR);
					errorType = DownloadError.NETWORK_FAIL;
					if(AnalyticsHelper.isNetworkFailReported()){
						Logger.errorFormat("OfflineTask.doHttpDownload", "connection error:%s,url:%s,referer:%s", connErr.getLocalizedMessage(),page.url,page.referer);
					}else{
						Logger.logFatalFormat("OfflineTask.doHttpDownload", "connection error:%s,url:%s,referer:%s", connErr.getLocalizedMessage(),page.url,page.referer);
					}
				} finally {
					resp.close();
				}	
			} 
		}finally{
			// Aborting in the outer finally releases the connection on every path, including the
			// early returns.
			get.abort();
		}

		return ok;
	}
	/**
	 * Builds and creates the page folder under the book's storage path, from the chapter's pageUri
	 * with "PG:" removed and slashes turned into underscores. For example, PG:a/b gives
	 * <storage>/a_b.
	 */
	private String getPageDir(){
		String fpath = page.chapter.book.storagePath()+File.separator+page.chapter.pageUri.replace("PG:", "").replace("/", "_");
		File dir = new File(fpath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return fpath;
	}
	/**
	 * Blocks until the finally block in run calls notifyAll; returns at once if the thread is not
	 * alive.
	 */
	public synchronized void awaitFinish() throws InterruptedException{
		if(isAlive()){
			wait();
		}
	}
	@Override
	public void run(){
		try{
			while((page=queue.nextPendingPage())!=null){
				if(!queue.shouldContinue()){
					break;
				}
				try{
					downloadPage();
					// downloadPage leaves the state at DOWNLOADING only on success and at PAUSE when
					// the mission stopped; ERROR is reported to the mission.
					if(page.getState()==OfflineState.DOWNLOADING){
						page.setState(OfflineState.FINISH);
						queue.onPageDone(page);
					}else if(page.getState()==OfflineState.ERROR){
						queue.setError(errorType);	
					}
				}catch(RuntimeException ex){
					Logger.error("OfflineTask.doInBackground", ex, "[err]RuntimeException");
					page.setState(OfflineState.ERROR);
					queue.setError(DownloadError.OTHER);
				}
			}
		}
		finally{
			// Runs on every exit from the loop, so callers of awaitFinish are woken.
			synchronized (this) {
				notifyAll();
			}
		}
	}
}
