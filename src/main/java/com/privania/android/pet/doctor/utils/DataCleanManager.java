package com.privania.android.pet.doctor.utils;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.privania.android.pet.doctor.db.DBHelper;
import com.privania.android.pet.doctor.entities.Breed;
import com.privania.android.pet.doctor.entities.Feedback;
import com.privania.android.pet.doctor.entities.MessageItem;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.entities.User;

import java.io.File;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Clears and measures the app's cache folders. shared_prefs is never touched, since callers write
 * prefs right before cleaning.
 */
public class DataCleanManager {

    private static final String TAG = "DataCleanManager";

    /**
     * Empties the internal and external cache, the files folder and every folder in dirs.
     * cleanDatabase (used on logout) also empties the local tables, so the next doctor does not
     * see the previous one's questions, messages and feedback.
     */
    public static void cleanApplicationData(Context context, boolean cleanDatabase, String... dirs) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        deleteContents(context.getFilesDir());
        if (dirs != null) {
            for (String dir : dirs) {
                if (dir != null) {
                    deleteContents(new File(dir));
                }
            }
        }
        if (cleanDatabase) {
            ConnectionSource cs = DBHelper.getHelper(context).getConnectionSource();
            try {
                TableUtils.clearTable(cs, MessageItem.class);
                TableUtils.clearTable(cs, Feedback.class);
                TableUtils.clearTable(cs, Question.class);
                TableUtils.clearTable(cs, Pet.class);
                TableUtils.clearTable(cs, Breed.class);
                TableUtils.clearTable(cs, User.class);
            } catch (SQLException e) {
                LogUtils.loge(TAG, "clear database failed: " + e.getMessage());
            }
        }
    }

    /**
     * Total size of all dirs, e.g. "0K", "12.3KB", "1.5MB". Missing dirs count as 0.
     */
    public static String getFolderSize(String... dirs) {
        long size = 0;
        for (String dir : dirs) {
            if (dir != null) {
                size += getSize(new File(dir));
            }
        }
        if (size == 0) {
            return "0K";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Deletes everything inside dir but keeps dir itself. */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
