/*
 * Turns numbered status messages from the update service into a progress dialog and short toasts
 * on the activity that was current when the handler was built. 20002 shows the checking dialog;
 * 20003 and 20006 only close it; 20004, 20008, 20000 and 20011 close it and show a toast; 20001
 * closes it and always shows a toast. When that activity is HomeActivity, the dialog and all
 * toasts except the one for 20001 are suppressed.
 */
package com.privania.android.pet.doctor.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.utils.ToastUtils;

public class UpdateSoftwareHandler extends Handler {
    private ProgressDialog mDialog;
    private Activity currentActivity;
    private boolean isNeedToast = true;

    /**
     * With a null activity, currentActivity and mDialog both stay null; the dialog made here is
     * shown only by buildupDialog.
     */
    public UpdateSoftwareHandler(Activity mActivity) {
        if (mActivity != null) {
            currentActivity = mActivity;
            if (mActivity instanceof HomeActivity) {
                isNeedToast = false;
            }
            mDialog = new ProgressDialog(mActivity);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20002:
                buildupDialog(R.string.checking_app_version);
                break;
            case 20003:
                cleanDialog();
                break;
            case 20004:
                if (isNeedToast)
                    ToastUtils.showShort(currentActivity, R.string.serve_error);
                cleanDialog();
                break;
            case 20008:
                if (isNeedToast)
                    ToastUtils.showShort(currentActivity, R.string.latest_app_version);
                cleanDialog();
                break;
            // 20000 shows msg.obj as text; String.valueOf turns a null obj into "null".
            case 20000:
                if (isNeedToast)
                    ToastUtils.showShort(currentActivity, String.valueOf(msg.obj));
                cleanDialog();
                break;
            case 20006:
                cleanDialog();
                break;
            case 20011:
                if (isNeedToast)
                    ToastUtils.showShort(currentActivity, R.string.check_network);
                cleanDialog();
                break;
            case 20001:
                cleanDialog();
                ToastUtils.showShort(currentActivity, R.string.no_sdcard_warning);
                break;
            default:
                // Codes not listed go to Handler's default, which does nothing.
                super.handleMessage(msg);
        }
    }

    public void cleanDialog() {
        if (mDialog != null) {
            mDialog.cancel();
        }
        // mDialog is set to null so the next buildupDialog creates a new dialog rather than
        // reusing the cancelled one.
        mDialog = null;
    }

    public void clearMemory() {
        cleanDialog();
    }


    /**
     * Reuses the existing dialog or creates one, and calls show only when it is not already
     * showing, so repeated 20002 messages just change its text.
     */
    public void buildupDialog(int resId) {
        if (isNeedToast) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(currentActivity);
            }
            if (mDialog != null && currentActivity != null) {
                mDialog.setMessage(currentActivity.getResources().getString(resId));
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }
}
