package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.privania.android.pet.doctor.global.Constants;

import java.io.File;

public class SDCardUtil {
    @SuppressWarnings("unused")
    private static final String TAG = "SDCardUtil";

    /**
     * Computed once, when the class loads. A later mount or unmount does not change it;
     * getRootPath() asks for the card's path each time.
     */
    public static final String ROOT_FOLDER_PATH = getSdcardUrl() + Constants.ROOT_PATH;
    public static final String SDCARD_IS_UNMOUTED = "sdcard is not exist";

    /** * 判断sdcard卡是否被挂载 */
    public static boolean isSDCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** * 获取Android 扩展SDCard路径 */
    public static String getSdcardUrl() {
        return isSDCardExist() ? Environment.getExternalStorageDirectory().getAbsoluteFile().toString() : SDCARD_IS_UNMOUTED;
    }


    /** * 获得存放INFZM下面各种内容的根路径 APK文件目录 */
    public static String getRootPath() {
        // When the card is unmounted, this returns the SDCARD_IS_UNMOUTED text, not a path.
        // getApkPath() then returns that text plus "/" and the file name.
        String filePath = "";
        if (isSDCardExist()) {
            filePath = getSdcardUrl() + Constants.ROOT_PATH;
            File file = new File(filePath);
            if (!TextUtils.isEmpty(file.getPath())) {
                if (!file.exists()) {
                    // mkdir() creates only the last folder and does nothing if its parent is
                    // missing.
                    file.mkdir();
                }
            }
            LogUtils.logi("getApkPath", " - " + filePath);
        } else {
            filePath = SDCARD_IS_UNMOUTED;
        }
        return filePath;
    }

    /** create root folder in sdcard */
    public static void doCreateInfzmFolderInSdcard() {
        try {
            LogUtils.logi("SDCardUtil", "Start Write in Sdcard");
            if (SDCardUtil.isSDCardExist()) {
                File file = new File(getRootPath());
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getApkPath() {
        return getRootPath() + "/" + Constants.UPDATE_APK_NAME;
    }


    /**
     * 获取硬盘缓存的路径地址。
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when the card is mounted or storage is built in and not
        // removable, and the system hands one out. Otherwise it uses the internal cache.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
}
