package com.privania.android.pet.doctor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.LoginActivity;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.Utils;

/**
 * Shown when the account has logged in on another device (or the session is no longer valid).
 * The user can only leave it through the confirm button, which logs out here and opens the login
 * screen.
 */
public class OfflineDialogFragment extends DialogFragment {
	
	public static DialogFragment newInstance() {
		return new OfflineDialogFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_account_blocked, null);
		TextView tipsText = (TextView) view.findViewById(R.id.tv_tips);
		tipsText.setText(R.string.tip_login_other_place);
		builder.setView(view);
		Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// login_other_place makes a successful login go straight to the home screen.
				Utils.clearSession(getActivity());
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("login_other_place", true);
				startActivity(intent);
				PetApplication.getInstance().finishActivitys();
			}
		});
		setCancelable(false);
		builder.setCancelable(false);
		return builder.create();
	}
	
}
