/*
 * Reads an image's size from its header alone and writes a smaller JPEG copy of a photo.
 * decodeBounds does the header read for all three public methods and returns null for a null or
 * missing path or an undecodable file. saveCompressedBitmap turns that null into a null result,
 * and the size getters turn it into 0.
 */
package com.privania.android.pet.doctor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privania.android.pet.doctor.global.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload and reads image sizes.
 */
public class CompressImgUtils {

    private static final String TAG = "CompressImgUtils";

    /** 压缩后长边不超过此值 */
    private static final int MAX_SIDE = 1280;

    private static final int QUALITY = 80;

    /**
     * Writes a downsampled JPEG into COMPRESS_IMAGE_ABOLUTE_PATH and returns its path, or null
     * when the source is missing or cannot be decoded.
     */
    public static String saveCompressedBitmap(String srcPath) {
        BitmapFactory.Options options = decodeBounds(srcPath);
        if (options == null) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles until the long side fits, e.g. for 4000x3000: 1 gives 4000, 2
        // gives 2000, 4 gives 1000, which is at most 1280, so the image is decoded at about
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The options still carry inJustDecodeBounds true from decodeBounds; left that way,
        // decodeFile would return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Constants.COMPRESS_IMAGE_ABOLUTE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current time plus the source path's hash names the file, so compressions of one
        // photo made at different milliseconds go to separate files.
        File outFile = new File(dir, System.currentTimeMillis() + "_" + Math.abs(srcPath.hashCode()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.loge(TAG, "compress failed: " + e.getMessage());
            return null;
        } finally {
            // The bitmap is recycled on every path once it is decoded, so the caller only ever
            // gets the file path.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 0 when the path is not a readable image (e.g. a server image id). */
    public static int getBitmapWidth(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        return options == null ? 0 : options.outWidth;
    }

    public static int getBitmapHeight(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        return options == null ? 0 : options.outHeight;
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode of a file that is not an image leaves the sizes non-positive, so
        // such a file counts as not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options;
    }
}
