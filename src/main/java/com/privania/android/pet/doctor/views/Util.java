/*
 * Formats a byte count for display with two decimals, in MB or KB.
 */
package com.privania.android.pet.doctor.views;

import java.util.Locale;

public class Util {

    /**
     * 字节数转成显示用的大小，不小于 1MB 时显示 MB，否则显示 KB
     */
    public static String bytes2kb(long bytes) {
        float mb = 1024 * 1024;
        // Exactly 1048576 bytes gives 1.00MB; one byte less gives 1024.00KB.
        if (bytes >= mb) {
            return String.format(Locale.US, "%.2fMB", bytes / mb);
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024f);
    }
}
