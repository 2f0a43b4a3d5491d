/*
 * Shows city names in a ListView and, on a tap, passes a cityIndex and the tapped row to
 * setDistrictData on the hosting SelectAddressActivity. newInstance stores the list and cityIndex
 * as arguments, and onCreate reads both back. onCreateView builds an AdapterBase that writes each
 * name into an item row. cityIndex is fixed per fragment rather than taken from the tap, so the
 * same value goes with every row selected. setListViewData swaps the list afterwards.
 */
package com.privania.android.pet.doctor.fragments;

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

public class CityFragment extends Fragment {
	
	private static final String CITY_ARRAY = "city_array";
	private int cityIndex;
	private ArrayList<String> cityList;
	
	private ListView mListView;
	
	private AdapterBase<String> adapter;
	
	/**
	 * cityIndex travels as an argument, so it survives recreation together with the list.
	 */
	public static CityFragment newInstance(ArrayList<String> cityList, int cityIndex) {
		CityFragment fragment = new CityFragment();
		Bundle args = new Bundle();
		args.putSerializable(CITY_ARRAY, cityList);
		args.putInt("city_index", cityIndex);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			cityList = (ArrayList<String>) getArguments().getSerializable(CITY_ARRAY);
			// getInt returns 0 when the key is absent, so a fragment built without newInstance
			// reports index 0.
			cityIndex = getArguments().getInt("city_index");
			// Requires a non-null list under CITY_ARRAY, because the logging call dereferences it.
			LogUtils.loge("cityList", cityList.toString());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_city, container, false);
		initListView(view);
		return view;
	}
	
	public void initListView(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_city);
		adapter = new AdapterBase<String>(getActivity(), new int[] {R.layout.item_address}, cityList) {
			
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
		// Unlike AreaFragment, a tap here does not set a result or finish the activity; the host
		// decides what happens next. The host must be a SelectAddressActivity, or the cast throws.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SelectAddressActivity) getActivity()).setDistrictData(cityIndex, position);
			}
		});
	}
	
	/**
	 * Only valid after onCreateView has created the adapter. cityIndex is not updated here, so
	 * taps on the new rows still report the index given at construction.
	 */
	public void setListViewData(ArrayList<String> cityList) {
		this.cityList = cityList;
		adapter.setData(cityList);
	}
	
}
