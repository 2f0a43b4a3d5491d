/*
 * Asks the user to confirm a hospital choice in a dialog that shows the hospital name. newInstance
 * stores the name, an address and an int id as arguments, and onCreateDialog reads them back. The
 * cancel button only dismisses. The confirm button dismisses, returns all three values to the
 * hosting activity as an OK result, shows a short toast and finishes that activity.
 */
package com.privania.android.pet.doctor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.ToastUtils;

public class CancelSelectHospitalFragment extends DialogFragment {
	
	/**
	 * The address and id are not displayed; they are only carried through to the result intent on
	 * confirm.
	 */
	public static DialogFragment newInstance(String hospital, String address, int id) {
		CancelSelectHospitalFragment dialogFragment = new CancelSelectHospitalFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospital);
		bundle.putString("address", address);
		bundle.putInt("id", id);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}
	
	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_select_hospital, null);
		
		builder.setView(v);
		
		TextView hospitalTv = (TextView) v.findViewById(R.id.tv_hospital);
		
		final String hospital = getArguments().getString("hospital");
		final String address = getArguments().getString("address");
		// getInt yields 0 when the key is absent, so a dialog built without newInstance would
		// return id 0.
		final int hospitalId = getArguments().getInt("id");
		
		hospitalTv.setText(hospital);
		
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
				// The result reuses the argument keys hospital, address and id, so the activity
				// that started the host reads them under those names.
				dismiss();
				
				Intent intent = new Intent();
				intent.putExtra("hospital", hospital);
				intent.putExtra("address", address);
				intent.putExtra("id", hospitalId);

				// RESULT_OK is a static constant reached through the instance; calling finish
				// right after delivers this result to the activity that launched the host.
				getActivity().setResult(getActivity().RESULT_OK, intent);
				ToastUtils.showShort(getActivity(), "设置医院成功");

				getActivity().finish();
			}
		});
		
		return builder.create();
	}
}
