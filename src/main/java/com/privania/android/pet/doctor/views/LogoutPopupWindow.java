/*
 * A bottom-anchored logout popup. Its cancel button closes the window locally, while confirm is
 * passed to the caller's listener, which decides what follows and whether to dismiss.
 */
package com.privania.android.pet.doctor.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.privania.android.pet.doctor.R;

public class LogoutPopupWindow extends BasePopupWindow {
    private Button btn_confirm,btn_cancel;

    public LogoutPopupWindow(Activity context,
                                     View.OnClickListener itemsOnClick) {
        super(context);
        // The buttons are looked up in mMenuView, so it must already hold the dialog_logout layout
        // containing these ids when super returns.
        btn_confirm = (Button) mMenuView
            .findViewById(R.id.btn_confirm);
        btn_cancel = (Button) mMenuView
            .findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogoutPopupWindow.this.dismiss();
            }
        });
        btn_confirm.setOnClickListener(itemsOnClick);
       
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout params are not applied from a container.
        return inflater.inflate(R.layout.dialog_logout,null);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
