/*
 * Shows a non-cancelable dialog with a supplied tip text, and records a blocked flag in storage as
 * soon as the dialog is built. newInstance packs the text and an isLogin flag into arguments, and
 * onCreateDialog reads them back. When isLogin is false, the confirm button calls logout to clear
 * stored session values and caches, opens LoginActivity marked as blocked, and finishes the app's
 * activities. When isLogin is true, the button only dismisses.
 */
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
import com.privania.android.pet.doctor.global.Constants;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.DataCleanManager;
import com.privania.android.pet.doctor.utils.StorageUtils;

public class AccountBlockedDialogFragment extends DialogFragment {
	
	public static DialogFragment newInstance(String tips, boolean isLogin) {
		AccountBlockedDialogFragment dialogFragment = new AccountBlockedDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tips", tips);
		bundle.putBoolean("isLogin", isLogin);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Runs every time onCreateDialog runs, including on recreation, before the user has
		// confirmed anything.
		StorageUtils.save(getActivity(), "is_account_blocked", true);
		final String tips = getArguments().getString("tips");
		final boolean isLogin = getArguments().getBoolean("isLogin");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_account_blocked, null);
		TextView tipsText = (TextView) view.findViewById(R.id.tv_tips);
		tipsText.setText(tips);
		builder.setView(view);
		Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isLogin false means a logged-in screen raised this dialog, as BaseV4Fragment
				// does on a 403, so the session is torn down; true leaves the current screen in
				// place.
				if (!isLogin) {
					logout();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("isAccountBlocked", true);
					startActivity(intent);
					// Runs after startActivity, so the login intent has already been dispatched
					// before the current activities are finished.
					PetApplication.getInstance().finishActivitys();
				} else {
					AccountBlockedDialogFragment.this.dismiss();
				}
			}
		});
		// The fragment flag stops back-press dismissal of the DialogFragment and the builder flag
		// covers the dialog itself, leaving the confirm button as the only exit.
		setCancelable(false);
		builder.setCancelable(false);
		return builder.create();
	}
	
	/**
	 * Overwrites the login flag and the stored token, profile, user id and avatar with false or
	 * empty strings rather than removing the keys, deletes the two configured image cache paths,
	 * and then logs out of the socket connection.
	 */
	public void logout() {
		StorageUtils.save(getActivity(), "logined", false);
		StorageUtils.save(getActivity(), "register_xg_statu", false);
		StorageUtils.save(getActivity(), "session_token", "");
		StorageUtils.save(getActivity(), "doctor_info", "");
		StorageUtils.save(getActivity(), "user_id", "");
		StorageUtils.save(getActivity(), "avatar", "");
		DataCleanManager.cleanApplicationData(getActivity(), true, Constants.IMAGELOADER_CACHE_ABOLUTE_PATH,
				Constants.COMPRESS_IMAGE_ABOLUTE_PATH);
		SocketIOMananger.getInstance(getActivity()).logoutSocketIO();
	}
	
}
