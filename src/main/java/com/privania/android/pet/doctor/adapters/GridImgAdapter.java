package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.pet.doctor.utils.ImageLoaderOptions;

import java.util.List;

/**
 * Question photos in a grid: one square cell per photo id. The cells take no clicks, so a grid in
 * a list row leaves the row's clicks alone.
 */
public class GridImgAdapter extends BaseAdapter {

	/** Same image host as the question banners in CaseOfillnessDetailActivity. */
	private static final String PHOTO_URL = "http://app.cdn.example/";

	private final Context mContext;
	private final List<String> mPhotoIds;

	public GridImgAdapter(Context context, List<String> photoIds) {
		mContext = context;
		mPhotoIds = photoIds;
	}

	@Override
	public int getCount() {
		return mPhotoIds.size();
	}

	@Override
	public String getItem(int position) {
		return mPhotoIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(PHOTO_URL + getItem(position), imageView,
				ImageLoaderOptions.getImageOptions());
		return imageView;
	}

	/** As tall as it is wide. */
	private static class SquareImageView extends ImageView {

		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
