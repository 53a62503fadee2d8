/*
 * Collects file helpers: recursive delete and size, directory creation, moving files, and reading
 * and writing objects as JSON through fastjson or as protostuff binary. The Internal methods use
 * the app's private files through Context, with each '/' in names turned into '_'. The File
 * methods take full paths and open output through createOutputStream, which creates missing parent
 * folders. Readers return null when the file is missing or unreadable, and writers log IO errors
 * instead of throwing them.
 */
package com.valrarex.app.util;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import io.protostuff.LinkedBuffer;
import io.protostuff.Message;
import io.protostuff.ProtostuffIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class FileUtil {
	/**
	 * Computed once at class load from the external storage root, with a trailing slash.
	 */
	private final static String appDataPath = Environment.getExternalStorageDirectory().getPath() + "/valrarex/";
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	public static boolean deleteRecursive(File fileOrDirectory) {
		// Children are deleted first because File.delete removes only empty directories. The first
		// failure stops the walk and returns false, leaving later entries in place.
		if (fileOrDirectory.isDirectory())
			for (String child : fileOrDirectory.list())
				if (!deleteRecursive(new File(fileOrDirectory, child)))
					return false;
		return fileOrDirectory.delete();
	}

	/**
	 * Returns true when the path already exists, without creating anything; otherwise returns
	 * whether mkdirs created it.
	 */
	public static boolean ensureDir(String filePath) {
		File file = (new File(filePath));
		if (!file.exists()) {
			return file.mkdirs();
		} else
			return true;
	}
	
	/**
	 * 移动文件，按byte[]进行处理，同时删除并新建文件 
	 * @param src source file path
	 * @param dest des file path
	 */
	public static boolean moveFile(String src, String dest) {
		boolean success = false;
		File fIn = new File(src);
		// A missing or empty source returns false before anything else, even when src equals dest.
		if (fIn.exists() && fIn.length() > 0) {
			if(src.equals(dest))
				return true;
			try {
				FileInputStream inputStream = new FileInputStream(fIn);
				try {
					if(inputStream.available() > 0) {
						//按byte[]进行处理
						FileOutputStream fOut = createOutputStream(dest);
						if(fOut != null) {
							byte[] buffer = new byte[4096];
							int count;
							try {
								// Copies in 4096-byte chunks; the output is flushed and closed
								// even if a read or write throws.
								while ((count = inputStream.read(buffer)) > 0) {
									fOut.write(buffer, 0, count);
								}
							} finally {
								fOut.flush();
								fOut.close();
							}
							success = true;
						} else {
							Logger.errorFormat("FileUtil.moveFile", "file create fail:%s", dest);
							success = false;
						}
					} else {
						Logger.errorFormat("FileUtil.moveFile", "file length is 0:%s", src);
						success = false;
					}
				} finally {
					// The input is closed before the source is deleted, and the source is removed
					// only after a complete copy.
					inputStream.close();
				}
				//操作成功,删除原有文件
				if(success)
					fIn.delete();
			} catch (IOException e) {
				Logger.logFatal("FileUtil.moveFile", "error", e);
			}
		}
		return success;
	}
	/**
	 * 创建文件夹,如果文件夹不存在则会在文件所在的同级路径创建文件夹,并返回文件流
	 * @param filePath 文件路径
	 * @return 创建好的文件流,失败时为null
	 */
	public static FileOutputStream createOutputStream(String filePath) {
		FileOutputStream fOut = null;
		//文件所在的目录
		String ROOT = filePath.substring(0, filePath.lastIndexOf("/"));
		// ROOT is everything before the last '/', so filePath must contain one. Up to three
		// attempts are made, and each one that throws FileNotFoundException or is interrupted
		// counts toward the limit.
		final int MAX_TRY = 3; 
		int attempts = 0;
		while(attempts < MAX_TRY) {
			try {
				File f = new File(ROOT);
				if(!f.exists()) {
					f.mkdirs();
					// Pauses 100 ms only on an attempt that had to create the folder.
					Thread.sleep(100);
				}
				fOut = new FileOutputStream(filePath);
				break;
			} catch (FileNotFoundException e) {
				attempts ++;
			} catch (InterruptedException ex) {
				attempts ++;
			}
		}
		// Null after three failed attempts.
		return fOut;
	}
	/**
	 * 读取内部缓存的JSON文件并返回指定对象
	 * @param clazz 对象的class
	 * @param name 文件名
	 * @return 反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public static <T>  T readJsonInternal(Context ctx, Class<T> clazz, String name) {
		T t = null;
		try {
			//替换所有的"/"，避免找不到文件夹
			FileInputStream inputStream = ctx.openFileInput(name.replaceAll("/", "_"));
			String jstr = readStream(inputStream);
			inputStream.close();
			// readStream returns an empty string on a read error, so that case and an empty file
			// both give null.
			if(jstr != null && jstr.length() > 0) {
				t = JSON.parseObject(jstr, clazz);
			}
		} catch (FileNotFoundException ex) {
		} catch (IOException exception) {
			Logger.debug("FileUtil.getJson", "[err]"+exception.getLocalizedMessage(), null);
		}
		return t;
	}
	
	/**
	 * 读取外部缓存的JSON文件并返回指定对象
	 * @param clazz 对象的class
	 * @param path 文件路径
	 * @return 反序列化对象
	 */
	public static <T> T readJsonFile(Class<T> clazz, String path) {
		T t = null;
		try {
			FileInputStream inputStream = new FileInputStream(path);
			String jstr = readStream(inputStream);
			inputStream.close();
			if (jstr != null && jstr.length() > 0) {
				t =  JSON.parseObject(jstr, clazz);
			}
		} catch (FileNotFoundException ex) {
		} catch (IOException exception) {
			Logger.debug("FileUtil.getJson", "[err]"+exception.getLocalizedMessage(), null);
		}
		return t;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Message<T>> T readPbInternal(Context ctx, Class<T> clazz, String name) {
		T t = null;
		try {
			//替换所有的"/"，避免找不到文件夹
			FileInputStream inputStream = ctx.openFileInput(name.replaceAll("/", "_"));
			try {
				// newInstance needs a public no-argument constructor; the fields are then filled
				// from the stream using the class's cached schema.
				t = clazz.newInstance();
				ProtostuffIOUtil.mergeFrom(inputStream, t, t.cachedSchema());
			} finally {
				inputStream.close();
			}
		} catch (FileNotFoundException ex) {
			t = null;
		} catch(IOException |InstantiationException| IllegalAccessException exception) {
			Logger.debug("FileUtil.getPBObject", "[err]"+exception.getLocalizedMessage(), null);
			t = null;
		}
		return t;
	}
	
	/**
	 * 将多数据项的obj序列化到指定文件
	 * @param obj 序列化的列表，必须为可以序列化的标准对象
	 * @param fileName 保存的文件名，带路径
	 */
	public static void writeJsonInternal(Context ctx, Object obj, String fileName, boolean claInfo) {
		String jsonStr = null;
		try {
			//替换所有的"/"，避免找不到文件夹
			FileOutputStream fOut = ctx.openFileOutput(fileName.replaceAll("/", "_"), Context.MODE_PRIVATE);
			try {
				// With claInfo, the JSON carries class names for nested objects but not for the
				// root, and transient fields are left out.
				if(claInfo)
				    jsonStr = JSON.toJSONString(obj, SerializerFeature.WriteClassName,
	                        SerializerFeature.NotWriteRootClassName, SerializerFeature.SkipTransientField);
				else
					jsonStr = JSON.toJSONString(obj);

				//避免存入一个空的序列化文件
				if(jsonStr != null && jsonStr.length() > 0)
					fOut.write(jsonStr.getBytes("UTF-8"));
				else
					throw new IllegalArgumentException("Generated Object JSON is empty,list="+obj);
			} finally {
				// An empty result throws IllegalArgumentException, which the IOException handler
				// doesn't catch, so it reaches the caller after the stream is closed.
				fOut.close();
			}
		} catch (IOException e) {
			Logger.errorFormat("FileUtil.saveJson", "[err]%s", e.getLocalizedMessage());
		}
	}
	
	public static void writePbInternal(Context ctx, Message msg, String fileName) {
		try {
			FileOutputStream fOut = ctx.openFileOutput(fileName.replaceAll("/", "_"), Context.MODE_PRIVATE);
            LinkedBuffer buffer = LinkedBuffer
                    .allocate(1024);
			try {
                // The 1024 buffer is released and the file closed in finally even if the write fails.
                fOut.write(ProtostuffIOUtil.toByteArray(msg, msg.cachedSchema(), buffer));
			}finally {
				buffer.clear();
				fOut.close();
			}
		} catch (IOException e) {
			Logger.errorFormat("FileUtil.savePBObject", "[err]%s", e.getLocalizedMessage());
		}
	}
	
	public static void writePbFile(Message msg, String path) {
		try {
			// Goes through createOutputStream so missing parent folders are created first; a null
			// stream is logged and nothing is written.
			FileOutputStream fOut = createOutputStream(path);
			if(fOut != null) {
                LinkedBuffer buffer = LinkedBuffer
                        .allocate(1024);
				try {
                    fOut.write(ProtostuffIOUtil.toByteArray(msg, msg.cachedSchema(), buffer));
				}finally {
					buffer.clear();
					fOut.flush();
					fOut.close();
				}
			} else {				
				Logger.errorFormat("FileUtil.savePBObject", "create file fail:%s", path);
			}
		} catch (IOException e) {
			Logger.errorFormat("FileUtil.savePBObject", "[err]%s", e.getLocalizedMessage());
		}
	}
	
	public static <T extends Message<T>> T readPbFile(Class<T> clazz, String path) {
		T t = null;
		try {
			FileInputStream inputStream = new FileInputStream(path);
			try {
				// Unlike readPbInternal, an empty file gives null instead of a default-valued
				// instance.
				if (inputStream.available() > 0) {
					T result = clazz.newInstance();
					ProtostuffIOUtil.mergeFrom(inputStream, result,
							result.cachedSchema());
					t = result;
				}
			} finally {
				inputStream.close();
			}
		} catch (FileNotFoundException ex) {
		} catch (IOException |InstantiationException| IllegalAccessException exception) {
			Logger.debug("FileUtil.getPBObject", "[err]"+exception.getLocalizedMessage(), null);
		}
		return t;
	}
	
	/**
	 * 将多数据项的listObj序列化到指定文件
	 * @param listObj 序列化的列表，必须为可以序列化的标准对象
	 * @param listPath 保存的文件名，带路径
	 */
	public static void writeJsonFile(Object listObj, String listPath, boolean claInfo) {
		String jsonStr = null;
		// JSON is written as UTF-8 to a path whose parent folders are created as needed, and the
		// empty-result rule matches writeJsonInternal.
		FileOutputStream fOut = createOutputStream(listPath);
		if(fOut != null) {
			try {
				try {
					if(claInfo)
					    jsonStr = JSON.toJSONString(listObj, SerializerFeature.WriteClassName,
	                            SerializerFeature.NotWriteRootClassName, SerializerFeature.SkipTransientField);
					else
						jsonStr = JSON.toJSONString(listObj);

					//避免存入一个空的序列化文件
					if(jsonStr != null && jsonStr.length() > 0)
						fOut.write(jsonStr.getBytes("UTF-8"));
					else
						throw new IllegalArgumentException("Generated Object JSON is empty,list="+listObj);
				} finally {
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				Logger.logFatal("FileUtil.saveJson", "error",  e);
			}
		} else
			Logger.errorFormat("FileUtil.saveJson", "create file fail:%s", listPath);
	}
	
	/**
	 * Disk Content Reader
	 */
	public static String readStream(InputStream is) {
		// Decodes as UTF-8 into a StringBuilder. On any error the empty string is returned rather
		// than partial text, and the stream is left for the caller to close.
		String ret = "";
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[4096];
			int readSize;
			while ((readSize = reader.read(buffer)) > 0) {
				builder.append(buffer, 0, readSize);
			}
			ret = builder.toString();
		} catch (Exception e) {
			Logger.errorFormat("FileUtil.Stream2String", "[err]%s",
					e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * 从指定的JSON序列化文件反序列化到列表中
	 * @param clazz 获取的目标类的class
	 * @param name 文件名
	 * @return 序列化的列表
	 */
	public static <T> List<T> readJsonList(Context ctx, Class<T> clazz, String name) {
		List<T> tmpList = null;
		try {
			//替换所有的"/"，避免找不到文件夹
			FileInputStream inputStream = ctx.openFileInput(name.replaceAll("/", "_"));
			String jstr = readStream(inputStream);
			inputStream.close();
			if(jstr != null && jstr.length() > 0) {
				// The file must hold a JSON array; a missing or empty file gives null rather than
				// an empty list.
				tmpList =  JSON.parseArray(jstr, clazz);
			}
		} catch (FileNotFoundException ex) {
		}catch (IOException exception) {
			Logger.debug("FileUtil.getJsonList", "[err]"+exception.getLocalizedMessage(), null);
		}
		return tmpList;
	}
	
	public static void deleteInternal(Context ctx, String name) {
		// Uses the same '/' to '_' mapping, so it removes what writeJsonInternal and
		// writePbInternal stored under that name.
		ctx.deleteFile(name.replaceAll("/", "_"));
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		// Null or non-directory input gives 0; subfolders are summed recursively, counting only
		// file lengths.
		if(dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file != null) {
					if (file.isDirectory()) {
						size += getFolderSize(file);
					} else {
						size += file.length();
					}
				}
			}
		}
		return size;
	}

	public static String getBaseDir() {
		return appDataPath;
	}
}
