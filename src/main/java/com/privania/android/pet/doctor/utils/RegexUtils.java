package com.privania.android.pet.doctor.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    /** 大陆手机号: 11位, 1开头 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern DIGIT = Pattern.compile("^\\d+$");

    /** Characters that could carry markup or script into a page showing the text. */
    private static final Pattern CROSS_SCRIPT = Pattern.compile("[<>\"'&\\\\/]");

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkDigit(String digit) {
        return digit != null && DIGIT.matcher(digit).matches();
    }

    public static boolean hasCrossSciptRisk(String text) {
        return text != null && CROSS_SCRIPT.matcher(text).find();
    }
}
