/*
 * A styled dialog announcing an app update. It shows the version, size and change log from an
 * UpdateInfo, and reports which button was tapped to an optional ItemClickListener. Both buttons
 * close the dialog after notifying the listener, and so does any touch that reaches the dialog's
 * own onTouchEvent.
 */
package com.privania.android.pet.doctor.views;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.update.UpdateInfo;

/**
 * 更新提示Dalog
 *
 */
public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {

    public interface ItemClickListener {
        /**
         * @param position 此param用于区分用户点击了哪个选择确定0、取消1
         */
        void onItemClick(View view, int position);
    }

    private TextView versionTv, contentTv, sizeTv;
    /**
     * May stay null; clicks still dismiss the dialog without a listener.
     */
    ItemClickListener mItemClickLis = null;

    public UpdateDialog(Context context) {
        super(context, R.style.AutoCancleAlterStyle);
        init();
    }

    private void init() {
        // The content view must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.update_dialog);
        versionTv = (TextView) findViewById(R.id.new_app_version);
        sizeTv = (TextView) findViewById(R.id.new_app_size);
        contentTv = (TextView) findViewById(R.id.new_app_content);
        Button tv_confirm = (Button) findViewById(R.id.btn_confirm);
        Button tv_cancel = (Button) findViewById(R.id.btn_cancle);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog closes before the default handling runs, for any event that reaches this
        // method.
        dismiss();
        return super.onTouchEvent(event);
    }

    /**
     * setContent can only be called after init has bound the text views, which the constructor
     * guarantees.
     */
    public void setContent(UpdateInfo updateInfo) {
        versionTv.setText(updateInfo.version);
        // targetSize must be a decimal string of a long. For example, "2048" parses to 2048 before
        // Util.bytes2kb formats it, while a non-numeric value throws NumberFormatException.
        sizeTv.setText(Util.bytes2kb(Long.parseLong(updateInfo.targetSize)));
        contentTv.setText(updateInfo.updateLog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The listener is told before the dialog closes, and dismissal happens whether or
                // not a listener is set.
                if (mItemClickLis != null) {
                    mItemClickLis.onItemClick(v, 0);
                }
                dismiss();
                break;

            case R.id.btn_cancle:
                if (mItemClickLis != null) {
                    mItemClickLis.onItemClick(v, 1);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickLis = listener;
    }
}
