/*
 * A bottom-anchored confirmation popup with commit and cancel buttons. Both buttons share the
 * caller's listener, which must tell them apart by view id, and neither button closes the window
 * itself.
 */
package com.privania.android.pet.doctor.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.privania.android.pet.doctor.R;

public class CommitPopupWindow extends BasePopupWindow {
    private Button btn_commit,btn_cancel;

    public CommitPopupWindow(Activity context,
                                     View.OnClickListener itemsOnClick) {
        super(context);
        btn_commit = (Button) mMenuView
            .findViewById(R.id.btn_commit);
        btn_cancel = (Button) mMenuView
            .findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(itemsOnClick);
        // Cancel goes to the same listener as commit, so dismissing on cancel is the caller's job.
        btn_commit.setOnClickListener(itemsOnClick);
       
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_confirm,null);
    }

    public void show(View parent) {
        // Shown centred horizontally at the bottom of the parent's window, with no offset.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
