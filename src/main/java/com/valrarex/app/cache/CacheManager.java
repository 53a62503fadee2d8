/*
 * Coordinates an HTTP response cache. It picks a file path for each URL, writes the response body
 * there, and records the path, Last-Modified value and content type through CacheDatabase. One
 * shared instance is built lazily from the application context. Its constructor starts a scan
 * thread that deletes files the table does not know and sums the cache size. Each write into a
 * cache directory raises accessCount and starts a trim thread if none is recorded. That thread
 * recounts totalSize after more than 20 writes and evicts old files once the size passes the
 * configured limit.
 */
package com.valrarex.app.cache;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.DateFormats;
import com.valrarex.app.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class CacheManager {

	/**
	 * Set once by initInstance and shared by every caller of getInstance.
	 */
	private static CacheManager instance = null;
	
	CacheDatabase database;
	
	/**
	 * Always ends in '/', so startsWith checks match only paths inside this directory.
	 */
	String internalCacheDir;
	
	/**
	 * External cache folder when storage is mounted, otherwise the same string as
	 * internalCacheDir. Code compares the two with equals so one directory is not handled twice.
	 */
	String sdCacheDir;
	
	/**
	 * Bytes held in the cache directories. It is set by the scan thread and computeTotalSize and
	 * reduced by the trim thread after eviction.
	 */
	long totalSize;
	
	/**
	 * Counts writes since the last recount; the trim thread resets it once it passes 20.
	 */
	long accessCount;
	
	/**
	 * Non-null while a trim thread runs, and cleared by that thread when it ends, so
	 * scheduleCleanup starts a new one only when none is recorded.
	 */
	CacheTrimThread cleanupThread = null;

	/**
	 * The scan thread starts before the constructor returns, so totalSize stays 0 until the scan
	 * finishes.
	 */
	public CacheManager(Context context){
		this.database = new CacheDatabase(context);
		
		this.internalCacheDir = context.getCacheDir().getPath();
		if(!this.internalCacheDir.endsWith("/"))
			this.internalCacheDir += "/";
		
		if(FileUtil.isExternalStorageMounted())
			this.sdCacheDir = FileUtil.getBaseDir() + "cache/";
		else
			this.sdCacheDir = this.internalCacheDir;
		
		this.accessCount = 0;
		
		//START Cleanup Thread
		new CacheScanThread(this).start();
	}
	
	/**
	 * Matches the last Content-Type header by prefix, ignoring case. 'application/json;
	 * charset=utf-8' gives Json and 'image/png' gives Image. A missing or other value gives
	 * Unknow.
	 */
	@SuppressLint("DefaultLocale")
	public static ContentType getContentType(HttpResponse response){
		ContentType result = ContentType.Unknow;
		Header contentTypeHeader = response.getLastHeader("Content-Type");
		if (contentTypeHeader != null) {
			String contentTypeString = contentTypeHeader.getValue();
			if (contentTypeString != null) {
				if (contentTypeString.toLowerCase().startsWith("application/json")) {
					result = ContentType.Json;
				} else if (contentTypeString.toLowerCase().startsWith("application/x-protobuf")) {
					result = ContentType.Protobuf;
				} else if (contentTypeString.toLowerCase().startsWith("image")) {
					result = ContentType.Image;
				}
			}
		}
		return result;
	}
	
	public static CacheManager getInstance(){
		initInstance();
		return instance;
	}
	
	/**
	 * Rejects null and, for strings only, the empty string, naming the parameter in the message.
	 */
	private void checkParam(Object param, String paramName){
		if (param == null)
                throw new IllegalArgumentException("Param '" + paramName + "' is null");
        else if(param instanceof String)
        	if(param.toString().length() <= 0)
                throw new IllegalArgumentException("Param '" + paramName + "' is empty");
	}
	
	/**
	 * Synchronized, so two first calls at the same moment build one manager.
	 */
	public static synchronized void initInstance(){
		if(instance == null){
			instance = new CacheManager(AppVars.appContext);
		}
	}
	
	// Reduces a host name to its last two labels unless it is an IPv4 address
	private String toRootDomain(String domain) {
        // A dotted quad with each part from 0 to 255 is kept whole. 'img.cdn.example.com' becomes
        // 'example.com', and a name with one or two labels is unchanged.
        if(!domain.matches("(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}")) {
            String[] split = domain.split("\\.");
            if (split.length > 2) {
                domain = split[split.length - 2] + "." + split[split.length - 1];
            }
        } 
        return domain;
	}
	
	/**
	 * Takes the extension from the last path segment, so "/a/b.png" gives ".png"; a segment with
	 * no dot, or anything longer than five characters, dot included, becomes ".none".
	 */
	public static String getFileExtension(HttpResponse response, String url){
		String fileType = url.substring(url.lastIndexOf("/"));
		int entry = fileType.indexOf(".");
		if(entry > 0){
			fileType= fileType.substring(entry);
		}else{
			fileType = ".none";
		}
		if(fileType.length()>5) fileType = ".none";
		
		//Get file type from content-Disposition by response http header
		if(response != null){
			Header dispostionHeader = response.getLastHeader("Content-Disposition");
			if(dispostionHeader != null){
				String dispositionFileName = dispostionHeader.getValue();
				if(dispositionFileName != null && dispositionFileName.contains("=\"")){
					// Reads only a quoted value such as filename="x.pdf"; the final substring drops
					// the closing quote, and a name without a dot keeps the URL's type.
					dispositionFileName = dispositionFileName.substring(dispositionFileName.lastIndexOf("=\""));
					dispositionFileName = dispositionFileName.substring(0,dispositionFileName.length() - 1);
					// Example: attachment; filename="report.pdf" is cut to ="report.pdf at this
					// point, so the type becomes .pdf; the five-character cap is not applied to
					// this value.
					int dot = dispositionFileName.lastIndexOf(".");
					String dispositionFileType = dot < 0 ? "" : dispositionFileName.substring(dot);
					if(dispositionFileType.length() > 0) 
						fileType = dispositionFileType;
				}
			}
		}
		return fileType;
	}
	
	/**
	 * Counts every write, even while a trim thread is running, so the count still moves toward the
	 * recount threshold.
	 */
	private synchronized void scheduleCleanup(){
		this.accessCount++;
		if(this.cleanupThread == null){
			this.cleanupThread = new CacheTrimThread(this);
			this.cleanupThread.start();
		}
	}
	
	public CacheEntry getEntry(String url){
		return this.database.getEntry(url);
	}
	
	/**
	 * Reuses the path already stored for url, so a refreshed body overwrites the same file;
	 * otherwise a fresh path is generated. No row is recorded here.
	 */
	public String getCachePath(HttpResponse response, String url) {
		String fileName = this.database.getFileName(url);
		if (fileName == null) {
			fileName = generateCachePath(response, url);
		}
		return fileName;
	}
	
	/**
	 * Trimming is scheduled only for files inside one of the two cache directories; other paths
	 * are recorded without starting a trim.
	 */
	public void putEntry(String url, String cacheFileName, String lastModified, ContentType contentType){
		this.checkParam(url, "url");
		this.checkParam(cacheFileName, "cacheFileName");
		this.checkParam(lastModified, "lastModified");
		database.saveEntry(url,cacheFileName,lastModified,contentType);
		if(cacheFileName.startsWith(this.sdCacheDir) || cacheFileName.startsWith(this.internalCacheDir)) scheduleCleanup();
	}
	
	/**
	 * Caches only responses with a non-empty Last-Modified header; without one the body is neither
	 * written nor recorded. The row is saved only after the whole stream has been copied.
	 */
	public void saveResponse(HttpResponse response, String url, InputStream fromStream){
		this.checkParam(response, "response");
		this.checkParam(fromStream,"fromStream");
		this.checkParam(url, "url");
		Header lastModifiedHeader = response.getLastHeader("Last-Modified");
		if(lastModifiedHeader != null){
			String lastModified = lastModifiedHeader.getValue();
			if(lastModified != null && lastModified.length() > 0){
				String fileName = getCachePath(response,url);
				if(this.writeStream(fromStream,fileName)){
					this.database.saveEntry(url, fileName, lastModified,getContentType(response));
					if(fileName.startsWith(this.sdCacheDir) || fileName.startsWith(this.internalCacheDir))
						scheduleCleanup();
				}
			}
		}
	}
	
	/**
	 * Points url at newCachePath, moving the old file when the paths differ, and keeps the entry's
	 * Last-Modified and type. If the move fails it returns false and changes no row.
	 */
	public boolean reuseEntry(CacheEntry cacheEntry, String url, String newCachePath){
		boolean success = cacheEntry.fileName.equals(newCachePath);
		if(!success){
			success = FileUtil.moveFile(cacheEntry.fileName,newCachePath);
		}
		if(success){
			database.saveEntry(url,newCachePath,cacheEntry.lastModified,cacheEntry.contentType);
		}
		return success;
	}
	
	/**
	 * Copies the stream in 4 KB blocks. On an IOException the partial file is deleted and false is
	 * returned. It also returns false when FileUtil gives no output stream. SneakyThrows lets an
	 * IOException from flush or close in the finally block pass out unchecked.
	 */
	@SneakyThrows
	public boolean writeStream(InputStream fromStream, String toFileName){
		boolean success = true;
		FileOutputStream outStream = FileUtil.createOutputStream(toFileName);
		if(outStream != null){
			try{
				byte[] buffer = new byte[1024 * 4];
				int bytesRead;
				while ((bytesRead = fromStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, bytesRead);
				}
			}catch (IOException ne) {
				outStream.flush();
				outStream.close();
				File tmpFile = new File(toFileName);
				tmpFile.delete();
				success = false;
			}finally{
				outStream.flush();
				outStream.close();
			}
		}else{
			success = false;
		}
		return success;
	}
	
	/**
	 * Records an existing non-empty file for url, using the current time, formatted by
	 * DateFormats.formatRfc, as its Last-Modified value.
	 */
	public boolean registerExistingFile(String filePath, String url,ContentType contentType){
		File file = new File(filePath); 
		boolean success = file.exists() && file.length() > 0;
		if(success){
			this.putEntry(url, filePath, DateFormats.formatRfc(new Date()), contentType);
		}
		return success;
	}
	
	public String generateCachePath(HttpResponse response,String url){
		String fileName = null;
		String path = null;
		try {
        	URL _url = new URL(url);
        	path = this.sdCacheDir + toRootDomain(_url.getHost()) + "/";
        } catch (MalformedURLException e) {
        	path = this.sdCacheDir + "unknowhost" + "/";
        }
        String fileExt = getFileExtension(response,url);
        do {
            fileName = path + UUID.randomUUID().toString() + fileExt;
        } while((new File(fileName)).exists());
		return fileName;
	}
	
	/**
	 * getEntry already removes the row when the file is missing or empty and then returns null, so
	 * nothing more happens here in that case.
	 */
	public void removeCache(String url){
		CacheEntry entry = getEntry(url);
		if(entry != null){
			File file = new File(entry.fileName);
			file.delete();
			database.removeEntry(url);
		}
	}
	
	/**
	 * Sums both directories from disk, counting one directory once when both fields name it.
	 */
	public void computeTotalSize(){
		this.totalSize = FileUtil.getFolderSize(new File(this.sdCacheDir));
		if(!this.internalCacheDir.equals(this.sdCacheDir))
			this.totalSize += FileUtil.getFolderSize(new File(this.internalCacheDir));
	}
}
