package com.privania.android.pet.doctor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds at most one progress dialog. show() replaces a dialog that is still open.
 */
public class ProgressDialogUtils {

    private static ProgressDialogUtils instance;

    private ProgressDialog progressDialog;

    private ProgressDialogUtils() {
    }

    public static synchronized ProgressDialogUtils getInstance() {
        if (instance == null) {
            instance = new ProgressDialogUtils();
        }
        return instance;
    }

    public void show(Context context, String message) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /**
     * Safe when nothing is showing. A dialog whose activity is already gone throws
     * IllegalArgumentException on dismiss; that is ignored.
     */
    public void dismiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
