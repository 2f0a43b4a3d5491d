/*
 * Asks the user to confirm logging out: Cancel only dismisses the dialog, while Confirm dismisses
 * it, stores false under "logined" and finishes the hosting activity.
 */
package com.privania.android.pet.doctor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.views.CustomDialog;

public class LogoutDialogFragment extends DialogFragment{

    public static DialogFragment newInstance() {
        return new LogoutDialogFragment();
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to CustomDialog below rather than
        // attached here.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_logout,null);
        Button cancelBtn = (Button) v.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button okBtn = (Button) v.findViewById(R.id.btn_confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StorageUtils.save(getActivity(),"logined",false);
                getActivity().finish();
            }
        });
        // Returns a CustomDialog styled with AppTheme_Dialog in place of the default dialog
        // DialogFragment would build.
        return new CustomDialog(getActivity(),v, R.style.AppTheme_Dialog);
    }
}
