package com.privania.android.pet.doctor.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.privania.android.pet.doctor.R;

/**
 * A bottom-anchored popup for acting on a tag, with edit, confirm and cancel buttons. Edit and
 * confirm share the caller's listener, which must tell them apart by view id, and cancel closes
 * the window directly.
 */
public class TagEditPopupWindow extends BasePopupWindow {
    private Button btn_confirm, btn_cancel,btn_edit;

    public TagEditPopupWindow(Activity context,
                                     View.OnClickListener itemsOnClick) {
        super(context);
        
        // These lookups need mMenuView to hold the dialog_edit_tag layout, which provides all
        // three ids.
        btn_edit = (Button) mMenuView
                .findViewById(R.id.btn_edit);
        btn_confirm = (Button) mMenuView
            .findViewById(R.id.btn_confirm);
        btn_cancel = (Button) mMenuView
            .findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagEditPopupWindow.this.dismiss();
            }
        });
        // Neither routed button dismisses the popup here, so the caller's listener decides whether
        // it closes.
        btn_edit.setOnClickListener(itemsOnClick);
        btn_confirm.setOnClickListener(itemsOnClick);
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_edit_tag, null);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

}
