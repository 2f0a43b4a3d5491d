/*
 * A plain list adapter over a string list, with the same item_address row layout for every entry.
 */
package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;

import java.util.List;

/**
 * One text row per option (province, city, district or sort order) in the hospital filter window.
 */
public class ChoiseHosptalConditionAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mList;

	public ChoiseHosptalConditionAdapter(Context context, List<String> list) {
		mContext = context;
		// The list is kept by reference, so the caller's later changes show once
		// notifyDataSetChanged is called.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the ListView has none to recycle. The text is set on every
		// call, because a recycled row still shows its old entry.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_address);
		textView.setText(getItem(position));
		return convertView;
	}
}
