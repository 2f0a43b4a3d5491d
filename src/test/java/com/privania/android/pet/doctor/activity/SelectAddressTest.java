/*
 * Walks SelectAddressActivity's three pages of provinces, cities and districts: a tap on one list
 * fills the next page, and back steps one page left until, on the first page, it finishes the
 * activity with no result set. It also checks that lists handed to the city and district fragments
 * directly replace what their pages show.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FragmentViewPagerAdapter;
import com.privania.android.pet.doctor.fragments.AreaFragment;
import com.privania.android.pet.doctor.fragments.CityFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectAddressTest {

	private SelectAddressActivity picker;

	/**
	 * Idles the main looper first so pending page changes and adapter updates are applied before
	 * the list is read.
	 */
	private ListView list(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) picker.findViewById(id);
	}

	private String row(int id, int position) {
		// Rows are compared by the adapter item's string form, so nothing depends on row views
		// being laid out.
		return String.valueOf(list(id).getAdapter().getItem(position));
	}

	/**
	 * Returns the pager's page after the press: 0 for provinces, 1 for cities, 2 for districts.
	 */
	private int back() {
		picker.onBackPressed();
		return ((ViewPager) picker.findViewById(R.id.vp_address)).getCurrentItem();
	}

	@Test
	public void eachTapOpensTheNextLevelAndBackStepsOnePageTowardTheProvinces() {
		picker = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		assertEquals("浙江省", row(R.id.lv_province, 3));
		SignUpFinishTest.tap(list(R.id.lv_province), 3);
		assertEquals(2, list(R.id.lv_city).getCount());
		assertEquals("宁波市", row(R.id.lv_city, 1));
		// Back from the city page returns to the provinces without finishing.
		assertEquals(0, back());

		SignUpFinishTest.tap(list(R.id.lv_province), 2);
		assertEquals(4, list(R.id.lv_city).getCount());
		SignUpFinishTest.tap(list(R.id.lv_city), 2);
		assertEquals(3, list(R.id.lv_area).getCount());
		assertEquals("斗门区", row(R.id.lv_area, 1));
		// New lists handed to the pages replace the shown cities and districts.
		FragmentViewPagerAdapter pages = (FragmentViewPagerAdapter) ((ViewPager) picker.findViewById(R.id.vp_address)).getAdapter();
		((CityFragment) pages.getItem(1)).setListViewData(new ArrayList<>(Arrays.asList("宁波市")));
		((AreaFragment) pages.getItem(2)).setListViewData(new ArrayList<>(Arrays.asList("海曙区", "江北区")));
		// After setListViewData the city page shows only the single new entry.
		assertEquals(1, list(R.id.lv_city).getCount());
		assertEquals("宁波市", row(R.id.lv_city, 0));
		assertEquals("江北区", row(R.id.lv_area, 1));
		assertEquals(1, back());
		assertEquals(0, back());
		assertFalse(picker.isFinishing());
		// On the first page a back press finishes the activity instead of paging, and since no
		// result was set it reads RESULT_CANCELED.
		back();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}
}
