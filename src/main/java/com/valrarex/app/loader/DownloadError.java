package com.valrarex.app.loader;

/**
 * Reason a download failed; NONE means no error.
 */
public enum DownloadError {
	NONE,//没错
	NETWORK_FAIL,//网络连接失败
	FILE_NOT_FOUND,//文件（远程文件）未找到
	FILE_MISSING,//文件（本地）丢失
	DISK_FULL,//磁盘满了
	DISK_WRITE_ERROR,//磁盘写错误
	SERVER_ERROR,//内部服务器错误，或不可用
	OTHER,//其他错误
}
