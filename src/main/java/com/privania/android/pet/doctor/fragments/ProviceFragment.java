/*
 * Shows the province names given to newInstance as a list. The names travel in the fragment
 * arguments, so they survive re-creation. onCreate reads them back, and AdapterBase binds them row
 * by row through ViewHolderHelper. A tap passes the row position, not the name, to the host.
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

import java.util.ArrayList;

/**
 * Lists provinces. A tap hands the tapped row to the host, which loads that province's cities.
 */
public class ProviceFragment extends Fragment {
	
	private static final String PROVINCE_ARRAY = "province_array";
	private ArrayList<String> provinceList;
	
	private ListView mListView;
	
	private AdapterBase<String> adapter;
	
	public static ProviceFragment newInstance(ArrayList<String> provinceList) {
		ProviceFragment fragment = new ProviceFragment();
		Bundle args = new Bundle();
		// An ArrayList is Serializable, so the list can go into the arguments bundle as it is.
		args.putSerializable(PROVINCE_ARRAY, provinceList);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments provinceList stays null, and the adapter starts empty, since
		// AdapterBase copies only a non-null list.
		if (getArguments() != null) {
			provinceList = (ArrayList<String>) getArguments().getSerializable(PROVINCE_ARRAY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_province, container, false);
		initListView(view);
		return view;
	}
	
	public void initListView(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_province);
		adapter = new AdapterBase<String>(getActivity(), new int[] {R.layout.item_address}, provinceList) {
			
			@Override
			protected void covert(ViewHolderHelper helper, String item) {
				helper.setText(R.id.tv_address, item);
			}
			
			@Override
			protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
				// Only one layout is used, so every recycled row already carries the
				// ViewHolderHelper that ViewHolderHelper.get tagged on it.
				return ViewHolderHelper.get(getActivity(), convertView, parent,
						R.layout.item_address, position);
			}
		};
		mListView.setAdapter(adapter);
		// The host must be SelectAddressActivity, or the cast in the listener fails.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position is the index into provinceList. It matches AddressHelper's province
			// index when the list came from getProvinceDatas.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SelectAddressActivity) getActivity()).setCityListData(position);
			}
		});
	}
	
}
