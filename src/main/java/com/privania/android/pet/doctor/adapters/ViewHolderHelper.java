package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder for AdapterBase: inflates the row once, keeps itself as the row's tag and caches the
 * row's child views by id.
 */
public class ViewHolderHelper {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolderHelper(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Returns the helper of a recycled row, or a new one with a freshly inflated row when
	 * convertView is null.
	 */
	public static ViewHolderHelper get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolderHelper(context, parent, layoutId);
		}
		return (ViewHolderHelper) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	/** Sets the text of the TextView with this id; null shows nothing. Returns this for chaining. */
	public ViewHolderHelper setText(int viewId, String text) {
		TextView textView = getView(viewId);
		textView.setText(text);
		return this;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
