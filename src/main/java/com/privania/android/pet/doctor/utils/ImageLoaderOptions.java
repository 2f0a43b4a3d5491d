/*
 * Builds the two display option sets for Universal Image Loader. Both cache in memory and on disk
 * and decode as RGB_565. Each uses one placeholder image while loading, for an empty URI and on
 * failure.
 */
package com.privania.android.pet.doctor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privania.android.pet.doctor.R;

/**
 * Display options for Universal Image Loader.
 */
public class ImageLoaderOptions {

    /** 图片(banner, 九宫格) */
    public static DisplayImageOptions getImageOptions() {
        // EXACTLY scales the decoded image to the target view's size, while the avatar set keeps
        // the library's default scaling.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.pic_unload_2)
                .showImageForEmptyUri(R.mipmap.pic_unload_2)
                .showImageOnFail(R.mipmap.pic_unload_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 头像: the default displayer hands a plain bitmap to the CircleImageView. */
    public static DisplayImageOptions getAvatarDisplayOptions() {
        // The launcher icon serves as the placeholder in all three cases.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
