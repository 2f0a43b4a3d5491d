package com.privania.android.pet.doctor.album;

import android.content.Context;

import com.privania.android.pet.doctor.utils.SDCardUtil;

import java.io.File;

/**
 * 相册帮助类
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private final Context context;

	private AlbumHelper(Context context) {
		this.context = context;
	}

	public static synchronized AlbumHelper getHelper(Context context) {
		if (instance == null) {
			instance = new AlbumHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The folder the camera app writes full-size photos into: the external cache folder when
	 * storage is mounted. It is created when missing.
	 */
	public String getFileDiskCache() {
		String path = SDCardUtil.getDiskCacheDir(context);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
