/*
 * Holds fixed names and paths; both absolute paths are built once, at class initialization, from
 * the external storage root plus ROOT_PATH.
 */
package com.privania.android.pet.doctor.global;

import android.os.Environment;

/**
 * 全局常量。路径不依赖 SDCardUtil，避免类初始化循环。
 */
public final class Constants {

	// SD 卡根目录下的应用目录，直接拼在 SD 卡路径后面，所以以 / 开头
	public static final String ROOT_PATH = "/privania/doctor";

	// 下载的更新安装包文件名
	public static final String UPDATE_APK_NAME = "doctor.apk";

	// ImageLoader 的磁盘缓存目录
	public static final String IMAGELOADER_CACHE_ABOLUTE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + ROOT_PATH + "/imageloader";

	// 压缩后图片的保存目录
	public static final String COMPRESS_IMAGE_ABOLUTE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + ROOT_PATH + "/compress";

	/**
	 * Private, so no instance is ever made and every member is used statically.
	 */
	private Constants() {
	}
}
