/*
 * A bottom-anchored popup for choosing a picture source. The take-photo and pick-photo buttons
 * share the caller's listener, which tells them apart by view id, and cancel simply closes the
 * window.
 */
package com.privania.android.pet.doctor.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.privania.android.pet.doctor.R;

public class SelectPicPopupWindow extends BasePopupWindow {
    private Button btn_take_photo, btn_pick_photo, btn_cancel;

    public SelectPicPopupWindow(Activity context,
                                     View.OnClickListener itemsOnClick) {
        super(context);
        // The three buttons are looked up in mMenuView, so it must already hold the
        // dialog_select_picture layout when super returns.
        btn_take_photo = (Button) mMenuView
            .findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) mMenuView
            .findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) mMenuView
            .findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectPicPopupWindow.this.dismiss();
            }
        });
        // Neither photo button dismisses the popup here; the caller's listener must close it if
        // needed.
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
       
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_select_picture,null);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
