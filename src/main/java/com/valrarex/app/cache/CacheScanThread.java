package com.valrarex.app.cache;

import com.valrarex.app.util.SettingUtil;

import java.io.File;

/**
 * Runs once at startup: removes files with no cache entry, totals the rest, and trims if the total
 * is over the limit.
 */
class CacheScanThread extends Thread{
	
	final CacheManager cacheManager;
	
	long totalSize = 0;
	
	CacheScanThread(CacheManager manager){
		this.cacheManager = manager;
	}
	
	// Deletes files that have no cache entry and sums the size of the rest
	public void scanDirectory(File directory){
		if(directory != null){
			if(directory.isDirectory()){
				File[] children = directory.listFiles();
				// listFiles returns null if the directory cannot be read; it is then skipped.
				if(children == null)
					return;
				for(File child:children){
					if(child != null){
						if(child.isDirectory()){
							scanDirectory(child);
						}else{
							if(!this.cacheManager.database.hasFileName(child.getAbsolutePath())){
								child.delete();
							}else{
								totalSize += child.length();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void run() {
		//START Scan sdCacheDir And cacheDir(external,internal) folder
		scanDirectory(new File(this.cacheManager.sdCacheDir));
		if(!this.cacheManager.internalCacheDir.equals(this.cacheManager.sdCacheDir))
			scanDirectory(new File(this.cacheManager.internalCacheDir));
		// Trims the sum down to three quarters of the limit, as CacheTrimThread does, but only
		// from sdCacheDir.
		long limit = SettingUtil.httpCacheLimit * 1024 * 1024;
		if(totalSize > limit){
			long releasedSpace = totalSize - limit;
			releasedSpace +=  limit / 4;
			totalSize -= this.cacheManager.database.evictFiles(releasedSpace, this.cacheManager.sdCacheDir);
		}
		// This overwrites the manager's total, so this scan sets the starting size used by later
		// trims.
		this.cacheManager.totalSize = totalSize;
	}
}
