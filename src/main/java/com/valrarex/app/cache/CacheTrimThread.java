package com.valrarex.app.cache;

import com.valrarex.app.util.SettingUtil;

class CacheTrimThread extends Thread{
	
	final CacheManager cacheManager;
	
	CacheTrimThread(CacheManager manager){
		this.cacheManager = manager;
	}

	@Override
	public void run() {
		if(this.cacheManager.accessCount > 20){
			this.cacheManager.computeTotalSize();
			this.cacheManager.accessCount = 0;
		}
		
		// Trim down to three quarters of the configured limit
		long limit = SettingUtil.httpCacheLimit * 1024 * 1024;
		if(this.cacheManager.totalSize > limit){
			long releasedSpace = this.cacheManager.totalSize - limit;
			releasedSpace +=  limit / 4;
			long released = this.cacheManager.database.evictFiles(releasedSpace, this.cacheManager.internalCacheDir);
			this.cacheManager.totalSize -= released;
			// Only what is still to free is taken from sdCacheDir, and nothing when both fields
			// name the same directory.
			if(released < releasedSpace && !this.cacheManager.internalCacheDir.equals(this.cacheManager.sdCacheDir)){
				this.cacheManager.totalSize -= this.cacheManager.database.evictFiles(releasedSpace - released, this.cacheManager.sdCacheDir);
			}
		}
		
		// Clearing this lets the next scheduleCleanup start a new trim.
		this.cacheManager.cleanupThread = null;
	}

}
