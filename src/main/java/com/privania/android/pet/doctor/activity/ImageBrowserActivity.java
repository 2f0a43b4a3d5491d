/*
 * A full-screen, swipeable photo viewer. onCreate keeps the photo list in a field and hands it to
 * a ViewPager. The pager's inner adapter builds one ImageView per page on demand, loads the
 * picture through the shared ImageLoader, and removes the view when the pager drops that page.
 */
package com.privania.android.pet.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.global.PetApplication;

import java.util.ArrayList;

/**
 * 全屏查看图片：extra "photos" 是图片地址列表（http:// 或 file://），从 "position" 开始显示，点击关闭。
 */
public class ImageBrowserActivity extends Activity {

	private ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);

		photos = getIntent().getStringArrayListExtra("photos");
		// A missing extra becomes an empty list, so getCount returns 0 instead of failing on null.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);

		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_image);
		viewPager.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps a position outside the list. For example, position 5 with 3 photos
		// opens the last photo.
		viewPager.setCurrentItem(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PetApplication.getInstance().addActivity(this);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageBrowserActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(photos.get(position), imageView);
			// The pager only shows views that instantiateItem attaches itself, so the view is
			// added to the container here.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
