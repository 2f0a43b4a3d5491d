/*
 * Formats epoch seconds as a yyyy.MM.dd date, and measures whole years elapsed or whether a day
 * has passed against TimeUtil's current time.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;

import java.text.SimpleDateFormat;

public class DateUtils {

    private static final int ONE_DAY = 60 * 60 * 24;

    public static String getDateByTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(time * 1000);
    }

    public static int getAgeByTime(long time, Context context) {
        long now = TimeUtil.getCurrentTime(context) / 1000;
        // Long division runs before the float cast, so years truncate: 400 days is 34560000 /
        // 31536000 = 1.
        float age = (now - time) / (ONE_DAY * 365);
        return (int) age;
    }

    public static boolean isOneDayPassed(String last_time, Context context) {
        long time1 = Long.parseLong(last_time);
        long time2 = TimeUtil.getCurrentTime(context);
        return ((time2 - time1) / 1000) > ONE_DAY;
    }

}
