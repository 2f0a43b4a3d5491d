/*
 * Exercises the two hospital pickers against the test backend. SelectHospitalActivity2 takes
 * region extras, searches by keyword, pages when the pull-to-refresh list comes to rest at its
 * end, and returns the confirmed hospital's name, id and address. SelectHospitalActivity loads
 * region pages on start and narrows them through popup condition windows. Each helper waits on the
 * screen's isLoadDoneData flag and its progress dialog before counting rows, so a count is read
 * only after the action it follows is answered. A last test round-trips a Gson-built Hospital
 * through Java serialization.
 */
package com.privania.android.pet.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privania.android.pet.doctor.Backend;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Hospital;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectHospitalTest {

	/**
	 * Set by open, or directly in the region test, and read by every helper, so a screen must be
	 * opened before any helper runs.
	 */
	private BaseActivity screen;
	private ListView list;

	/** The picker with the region extras SignUpFinishActivity puts ("" before an address is picked). */
	private void open(String province, String city, String district) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectHospitalActivity2.class)
				.putExtra("province", province).putExtra("city", city).putExtra("district", district);
		screen = Robolectric.buildActivity(SelectHospitalActivity2.class, intent).setup().get();
		list = ((PullToRefreshListView) screen.findViewById(R.id.lv_hospital)).getRefreshableView();
	}

	/** Waits until the search or page request is answered; returns the hospital rows shown. */
	private int answered() {
		// An answer counts as done when the screen's flag is set and the latest dialog has closed;
		// the list's header and footer views are subtracted so only hospital rows are returned.
		Backend.waitFor(() -> screen.isLoadDoneData && !ShadowDialog.getLatestDialog().isShowing());
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private int search(String keyword) {
		((EditText) screen.findViewById(R.id.et_hospital)).setText(keyword);
		SignUpFinishTest.click(screen, screen.findViewById(R.id.tv_search));
		return answered();
	}

	/** Scrolls to the last row and lets the list come to rest there, as a fling does. */
	private void scrollToEnd() {
		// Selecting the last index moves the list to its end; idling lets that layout settle
		// before the scroll states are reported.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// reportScrollStateChange is not public, so it is called through reflection; the fling
		// followed by idle is what the list's scroll listener sees as coming to rest.
		ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
	}

	private int loadMore() {
		scrollToEnd();
		return answered();
	}

	/** Taps this row of the condition window that the label opens; returns the hospital rows shown. */
	private int pick(int label, int position) {
		SignUpFinishTest.click(screen, screen.findViewById(label));
		// The condition window is the latest PopupWindow the application shadow recorded; its rows
		// are in the view with id listview.
		SignUpFinishTest.tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview), position);
		return answered();
	}

	@Test
	public void loadMorePagesTheResultsAndANewSearchStartsOverWithItsKeyword() {
		open("", "", "");
		// 22 hospitals in the directory, 20 a page.
		assertEquals(20, search(""));
		// A page that fails is asked for again by the next scroll.
		Backend.call("POST", "/_admin/fail", "{\"path\":\"hospital/search\"}");
		// The admin call makes the next hospital/search request fail, so this scroll adds nothing;
		// the following scroll asks again and adds the last 2 rows, 20 + 2 = 22.
		assertEquals(20, loadMore());
		assertEquals(22, loadMore());
		// A new keyword starts over at page one: 8 matches, under a page of 20, so the next scroll
		// adds nothing and shows the no-more-data toast.
		assertEquals(8, search("动物"));
		assertEquals(8, loadMore());
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(20, search(""));
		assertEquals(22, loadMore());
		// A failure with no body (no network, a timeout), as the client delivers it, closes the search's dialog; then its answer lands.
		((EditText) screen.findViewById(R.id.et_hospital)).setText("动物");
		screen.findViewById(R.id.tv_search).performClick();
		screen.responseHandler.onFailure(0, null, null, new SocketTimeoutException());
		// The dialog must close on the injected failure alone; the request sent by the click still
		// completes, so the 8 matches are waited for rather than counted once.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Backend.waitFor(() -> answered() == 8);
	}

	@Test
	public void anEmptyFirstPageDropsTheRegionAndAConfirmedTapReturnsTheHospital() {
		open("北京市", "北京市", "朝阳区");
		assertEquals(3, search(""));
		assertEquals(View.GONE, list.getEmptyView().getVisibility());
		// The keyword has no match in the opened region, and the empty view appears; the same
		// search again finds 1 hospital whose address lies outside that region.
		assertEquals(0, search("天河宠物"));
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		// Coming to rest on an empty list asks for no further page.
		assertEquals(0, loadMore());
		// Null means no toast at all was shown in this test, so coming to rest on the empty list
		// did not report running out of pages.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, search("天河宠物"));

		// The first hospital sits at position 1, after the list's header; the tap opens the
		// confirmation dialog fragment tagged cancelSelectHospital.
		SignUpFinishTest.tap(list, 1);
		Dialog confirm = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cancelSelectHospital")).getDialog();
		assertEquals("天河宠物医院", ((TextView) confirm.findViewById(R.id.tv_hospital)).getText().toString());
		// Cancel closes only the dialog, leaving the picker open for the second tap.
		SignUpFinishTest.click(screen, confirm.findViewById(R.id.btn_cancel));
		assertFalse(screen.isFinishing());

		SignUpFinishTest.tap(list, 1);
		confirm = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cancelSelectHospital")).getDialog();
		SignUpFinishTest.click(screen, confirm.findViewById(R.id.btn_confirm));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals("天河宠物医院", picked.getStringExtra("hospital"));
		assertEquals(11, picked.getIntExtra("id", 0));
		assertTrue(picked.getStringExtra("address").startsWith("广东省广州市天河区"));
	}

	@Test
	public void theRegionListShowsPagesInTurnAndEachPickNarrowsItAndPagesItAgain() {
		// This picker loads its first page of 10 on start, without a search.
		screen = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
		list = ((PullToRefreshListView) screen.findViewById(R.id.lv_hospital)).getRefreshableView();
		// 22 hospitals in the directory, 10 a page.
		assertEquals(10, answered());
		assertEquals(20, loadMore());
		assertEquals(22, loadMore());
		// 22 rows are already shown, so a further scroll adds none and shows the no-more-data
		// toast.
		assertEquals(22, loadMore());
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		assertEquals(2, pick(R.id.layout_provice, 2)); // 广东省: 广州市, 天河区
		assertEquals(1, pick(R.id.layout_city, 1)); // 深圳市: 福田区
		assertEquals("福田区", ((TextView) screen.findViewById(R.id.tv_area)).getText().toString());
		assertEquals(2, pick(R.id.layout_area, 1)); // 南山区
		// The new list's end asks for its next page.
		scrollToEnd();
		// Right after the scroll the flag is false, so a page request was sent even though the
		// narrowed list holds only 2 rows; it answers with those same 2.
		assertFalse(screen.isLoadDoneData);
		assertEquals(2, answered());
	}

	@Test
	public void aHospitalWithItsCoordinateCouponsEvaluationsAndDoctorsSerializes() throws Exception {
		// The JSON fills each nested object (coordinate, coupon, evaluation with its user, doctor
		// with satisfaction), so writeObject throws NotSerializableException if any of those types
		// is not Serializable.
		Hospital hospital = new Gson().fromJson("{\"id\":11,\"coordinate\":{\"longitude\":\"113.3\"},\"coupons\":[{\"id\":1}],"
				+ "\"evaluations\":[{\"id\":2,\"user\":{}}],\"doctors\":[{\"satisfaction\":{\"total\":3}}]}", Hospital.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(hospital);
		Hospital copy = (Hospital) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("113.3", copy.getCoordinate().getLongitude());
		// Reading a value nested in the coordinate and one in a doctor's satisfaction shows both
		// levels survived the round trip.
		assertEquals(3, copy.getDoctors().get(0).getSatisfaction().getTotal());
	}
}
