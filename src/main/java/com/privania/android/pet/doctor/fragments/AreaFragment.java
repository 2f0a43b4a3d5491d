/*
 * Lists district names in a ListView and, on a tap, returns an address to the hosting activity as
 * its result and closes it. The list arrives through newInstance as a serializable argument.
 * onCreate reads it back, and onCreateView binds it through an AdapterBase that writes each string
 * into an item row. setListViewData swaps the data later. The host must be a
 * SelectAddressActivity, because the click handler casts to it.
 */
package com.privania.android.pet.doctor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.SelectAddressActivity;
import com.privania.android.pet.doctor.adapters.AdapterBase;
import com.privania.android.pet.doctor.adapters.ViewHolderHelper;
import com.privania.android.pet.doctor.utils.LogUtils;

import java.util.ArrayList;

public class AreaFragment extends Fragment {
	
	private static final String DISTRICT_ARRAY = "district_array";
	private ArrayList<String> areaList;
	
	private ListView mListView;
	
	private AdapterBase<String> adapter;
	
	/**
	 * The list goes into the arguments Bundle, so it must stay serializable and is restored from
	 * there when the fragment is recreated.
	 */
	public static AreaFragment newInstance(ArrayList<String> areaList) {
		AreaFragment fragment = new AreaFragment();
		Bundle args = new Bundle();
		args.putSerializable(DISTRICT_ARRAY, areaList);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			areaList = (ArrayList<String>) getArguments().getSerializable(DISTRICT_ARRAY);
			// Requires a non-null list under DISTRICT_ARRAY, because the logging call dereferences
			// it.
			LogUtils.loge("cityList", areaList.toString());
		}
        
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area, container, false);
		initListView(view);
		return view;
	}
	
	/**
	 * The adapter takes areaList as read in onCreate, so onCreate must have run first; covert
	 * writes each name into tv_address of an item_address row.
	 */
	public void initListView(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_area);
		adapter = new AdapterBase<String>(getActivity(), new int[] {R.layout.item_address}, areaList) {
			
			@Override
			protected void covert(ViewHolderHelper helper, String item) {
				LogUtils.loge("city", item);
				helper.setText(R.id.tv_address, item);
			}
			
			@Override
			protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
				return ViewHolderHelper.get(getActivity(), convertView, parent,
						R.layout.item_address, position);
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Only the row index reaches the activity, and its getAddress builds the extra
				// from it, so the activity's data must line up with the order of this list.
				intent.putExtra("address", ((SelectAddressActivity) getActivity()).getAddress(position));
				getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();
			}
		});
	}
	
	/**
	 * Call only after onCreateView; before that the adapter field is still null. It replaces both
	 * the field and the adapter's data.
	 */
	public void setListViewData(ArrayList<String> areaList) {
		this.areaList = areaList;
		adapter.setData(areaList);
	}
	
}
