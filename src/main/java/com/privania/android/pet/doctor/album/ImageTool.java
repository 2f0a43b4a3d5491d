package com.privania.android.pet.doctor.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class ImageTool {

	/** Longest side, in pixels, a thumbnail is decoded to at most (roughly). */
	private static final int THUMBNAIL_SIZE = 480;

	/**
	 * Decodes the image at filePath scaled down by a power of two, so its longest side is close to
	 * THUMBNAIL_SIZE. Returns null when the file is missing or not an image.
	 */
	public static Bitmap createImageThumbnail(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longest = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longest / (sampleSize * 2) >= THUMBNAIL_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
