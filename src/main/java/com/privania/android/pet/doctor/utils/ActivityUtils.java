package com.privania.android.pet.doctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities, with or without extras and results.
 */
public class ActivityUtils {

    public static void enterActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void enterActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The result goes back to the given activity, also when a fragment passes getActivity().
     */
    public static void enterActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void enterActivityWithIntentForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
