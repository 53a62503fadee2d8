/*
 * Keeps a SQLite table, cachefile, that maps each URL to the path of its cached file, its
 * Last-Modified text, its content type and when it was last used. Every public method runs under
 * this helper's monitor and opens the database through overridden getters that retry while it is
 * locked. Changes run inside a transaction. evictFiles reads the least recently used rows under
 * one directory prefix, deletes their files outside the lock until enough bytes are freed, then
 * removes those rows in a second locked step.
 */
package com.valrarex.app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrarex.app.util.DateFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CacheDatabase extends SQLiteOpenHelper{
	
	public CacheDatabase(Context context) {
		// Opens cache.db at schema version 1; the table itself is made by onCreate on first open.
		super(context, "cache.db", null, 1);
		
	}
	
	/**
	 * Tries to free at least memory bytes from files whose stored path begins with dir, and
	 * returns the bytes actually freed. Only the 100 oldest rows by lastupdatedate are considered,
	 * so one call may free less than asked. Example: memory 5000 with files of 3000 and 4000 bytes
	 * deletes both and returns 7000.
	 */
	public long evictFiles(long memory,String dir){
		long freememory = 0;
		String sql = "";
		int cleancount = 0;
		List<String> filelist = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		List<String> deleteUrls = new ArrayList<String>();
		synchronized(this){
			SQLiteDatabase db = this.getReadableDatabase();
			db.acquireReference();
			try{
				// Appending % to dir turns LIKE into a prefix match on the stored path.
				sql = "select filename,url,lastupdatedate from cachefile where filename like ? order by lastupdatedate asc LIMIT 100";
			    Cursor cursor = db.rawQuery(sql, new String[]{ dir + "%" });
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					while(!cursor.isAfterLast()){
						String filename = cursor.getString(0);
						if(filename != null && filename.length() >= 0){
							filelist.add(filename);
							urls.add(cursor.getString(1));
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}finally{
				db.releaseReference();
			}
		}
		
		// Delete the oldest files until enough space has been freed
		for(cleancount = 0; cleancount < filelist.size(); cleancount++){
			File file = new File(filelist.get(cleancount));
			if(file.exists()){
				freememory += file.length();
				file.delete();
			}
			// The row is queued even when its file is already gone, so stale rows are purged along
			// with real ones.
			deleteUrls.add(urls.get(cleancount));
			// The check runs after each file, so the last file deleted can carry the total past
			// memory.
			if(freememory >= memory ){
				break;
			}
		}
		// Files were deleted outside the lock. A getEntry call in between may still find a row
		// whose file is gone, and it then drops that row itself.
		if(deleteUrls.size() > 0){
			synchronized(this){
				SQLiteDatabase db = this.getWritableDatabase();
				db.acquireReference();
				db.beginTransaction();
				try{
					for(String url:deleteUrls){
						db.delete("cachefile", "url=?", new String[]{ url });
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.releaseReference();
				}
			}
		}
		return freememory;
	}
	
	/**
	 * Returns the entry for url, or null when there is none, and stamps lastupdatedate so eviction
	 * treats the row as recently used. A null or empty url throws IllegalArgumentException.
	 * ContentType.valueOf throws if the stored name matches no constant.
	 */
	public synchronized CacheEntry getEntry(String url){
		CacheEntry cacheEntry = null;
		if(url == null || url.length() <= 0)
			throw new IllegalArgumentException("Param 'url' is null");
		String sql = "";
		// The writable database is needed because a hit also updates the row.
		SQLiteDatabase db = this.getWritableDatabase();
		db.acquireReference();
		try{
			sql = "select filename,Lastmodified,contenttype from cachefile where url = ?";
		    Cursor cursor = db.rawQuery(sql, new String[]{ url });
			if(cursor.getCount() > 0){
			
				cursor.moveToFirst();
				cacheEntry = new CacheEntry();
				cacheEntry.fileName = cursor.getString(0);
				cacheEntry.lastModified = cursor.getString(1);
				cacheEntry.contentType = ContentType.valueOf(cursor.getString(2));
				db.beginTransaction();
				try{
					db.execSQL("update cachefile set lastupdatedate = datetime('now') where url=?", new String[]{ url });
					File file = new File(cacheEntry.fileName);
					// Drop entries whose cached file is missing or empty
					if(!file.exists() || file.length() <=0){
						cacheEntry = null;
						if(file.length() <= 0){
							file.delete();
						}
						// The row is removed in the same transaction as the timestamp update, and
						// the method returns null as for a miss.
						db.delete("cachefile", "url = ?", new String[]{ url });
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}
			cursor.close();
		}finally{
			db.releaseReference();
		}
		return cacheEntry;
	}
	
	/**
	 * Inserts the row for url or, through CONFLICT_REPLACE on the url primary key, overwrites it.
	 * contentType must be non-null because its name() is stored.
	 */
	public synchronized void saveEntry(String url, String fileName, String lastModified,ContentType contentType) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.acquireReference();
		db.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("url",url);
			values.put("filename", fileName);
			values.put("lastmodified", lastModified);
			values.put("contenttype",contentType.name());
			// Eviction sorts rows by this column, so this format decides how these rows order
			// against rows stamped by getEntry.
			values.put("lastupdatedate", DateFormats.formatDateTime(new Date()));
			db.insertWithOnConflict("cachefile", null, values ,SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			db.releaseReference();
		}
	}
	
	/**
	 * Returns the stored path for url, or null when no row exists; the file itself is not checked.
	 */
	public synchronized String getFileName(String url) {
		String filename = null;
		SQLiteDatabase db = this.getReadableDatabase();
		db.acquireReference();
		try{
			Cursor cursor = db.rawQuery("select filename from cachefile where url = ?", new String[]{ url });
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				filename = cursor.getString(0);
			}
			cursor.close();
		}finally{
			db.releaseReference();
		}
		return filename;
	}
	
	/**
	 * Deletes only the row; callers such as CacheManager.removeCache delete the file themselves.
	 */
	public synchronized void removeEntry(String url) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.acquireReference();
		db.beginTransaction();
		try{
			db.delete("cachefile", "url=?", new String[]{ url });
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			db.releaseReference();
		}
	}
	
	/**
	 * True when any row stores exactly this path; the scan thread deletes files for which this is
	 * false.
	 */
	public synchronized boolean hasFileName(String fileName) {
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		db.acquireReference();
		try{
			Cursor cursor = db.rawQuery("select 1 from cachefile where filename = ?", new String[]{fileName});
			result = cursor.getCount() > 0;
			cursor.close();
		}finally{
			db.releaseReference();
		}
		return result;
	}

	// Retries up to three times while the database is locked
	@Override
	public SQLiteDatabase getReadableDatabase(){
			// Makes up to three attempts, 100 ms apart. The first two lock failures are swallowed
			// and the third is rethrown. The sleep holds the monitor, so other calls on this
			// helper wait as well.
			synchronized (this) {
				for(int i = 0; i < 3; i++){
					try {
						return super.getReadableDatabase();
					} catch (SQLiteDatabaseLockedException e) {
						if (i == 2) {
							throw e;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e2) {
					}
				}
				return null;
			}
	}
	
	// Retries up to three times while the database is locked
	@Override
	public SQLiteDatabase getWritableDatabase(){
		// Uses the same three-attempt retry as getReadableDatabase.
		synchronized(this){
			for(int i = 0; i < 3; i++){
				try {
					return super.getWritableDatabase();
				} catch (SQLiteDatabaseLockedException e) {
					if (i == 2) {
						throw e;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
				}
			}  
			return null;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// url as primary key is what lets saveEntry replace a row instead of adding a second one.
		String sqlString = "create table cachefile(url VARCHAR PRIMARY KEY," +
				"filename VARCHAR,lastmodified VARCHAR,contenttype VARCHAR,lastupdatedate datetime)";
		db.execSQL(sqlString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
