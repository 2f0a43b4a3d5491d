package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are bound through a ViewHolderHelper. Subclasses say how to get the
 * helper for a row (getAdapterHelper) and how to fill it from an item (covert).
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected Context mContext;
	private final int[] mLayoutIds;
	private final List<T> mData;

	public AdapterBase(Context context, int[] layoutIds) {
		this(context, layoutIds, null);
	}

	/**
	 * The items are copied, so later setData/addData calls never change the caller's list.
	 */
	public AdapterBase(Context context, int[] layoutIds, List<T> data) {
		mContext = context;
		mLayoutIds = layoutIds;
		mData = new ArrayList<T>();
		if (data != null) {
			mData.addAll(data);
		}
	}

	/**
	 * Replaces the items. Safe when data is the list returned by getAllData, even after clear().
	 */
	public void setData(List<T> data) {
		if (data != mData) {
			mData.clear();
			if (data != null) {
				mData.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	public void addData(List<T> data) {
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** The adapter's own list, not a copy: changes to it show after notifyDataSetChanged. */
	public List<T> getAllData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mLayoutIds.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderHelper helper = getAdapterHelper(position, convertView, parent);
		covert(helper, getItem(position));
		return helper.getConvertView();
	}

	protected abstract void covert(ViewHolderHelper helper, T item);

	protected abstract ViewHolderHelper getAdapterHelper(int position, View convertView,
			ViewGroup parent);
}
