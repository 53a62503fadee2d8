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
			this.cacheManager.totalSize -= this.cacheManager.database.evictFiles(releasedSpace, this.cacheManager.internalCacheDir);
			// Skipped when both fields name the same directory, so the same space is not freed
			// twice.
			if(!this.cacheManager.internalCacheDir.equals(this.cacheManager.sdCacheDir)){
				this.cacheManager.totalSize -= this.cacheManager.database.evictFiles(releasedSpace, this.cacheManager.sdCacheDir);
			}
		}
		
		// Clearing this lets the next scheduleCleanup start a new trim.
		this.cacheManager.cleanupThread = null;
	}

}
