package com.privania.android.pet.doctor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privania.android.pet.doctor.global.Constants;
import com.privania.android.pet.doctor.talk.SocketIOMananger;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utils {

    private static final String TAG = "Utils";

    private static long lastClickTime;

    /**
     * True when the previous accepted click was less than 800 ms ago.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Tells the server, then clears the session as AccountBlockedDialogFragment.logout() does and
     * disconnects the socket. The request is built first, so it still carries the session token.
     * The callers then leave the screen: SettingActivity reports RESULT_OK and HomeActivity opens
     * LoginSelectActivity; the sign-up screens finish back to LoginSelectActivity, which started
     * them.
     */
    public static void logout(Activity activity) {
        HttpRequestHelper.getInstance().logout(activity.getApplicationContext(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtils.logd(TAG, "logout: " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.loge(TAG, "logout failed: " + statusCode);
            }
        });
        clearSession(activity);
    }

    /**
     * Local logout only: empties the stored session keys, deletes both cache directories and
     * logs out the socket.
     */
    public static void clearSession(Context context) {
        StorageUtils.save(context, "logined", false);
        StorageUtils.save(context, "register_xg_statu", false);
        StorageUtils.save(context, "session_token", "");
        StorageUtils.save(context, "doctor_info", "");
        StorageUtils.save(context, "user_id", "");
        StorageUtils.save(context, "avatar", "");
        DataCleanManager.cleanApplicationData(context, true, Constants.IMAGELOADER_CACHE_ABOLUTE_PATH,
                Constants.COMPRESS_IMAGE_ABOLUTE_PATH);
        SocketIOMananger.getInstance(context).logoutSocketIO();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * The versionCode as text, for the upgrade check; "" if the package cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True only when a process named like the package has IMPORTANCE_FOREGROUND.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lower-case hex MD5 of the file contents; "" if the file cannot be read.
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
