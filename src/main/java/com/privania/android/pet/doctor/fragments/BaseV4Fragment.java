/*
 * Base for v4 fragments that build their view in a fixed order and share one HTTP response
 * handler. onCreateView calls inflateView, then initViews with its result, then initData, so
 * subclasses can assume their views exist when loading starts. responseHandler decodes response
 * bytes and hands the text to handleOnSuccessResponseData or handleOnFailureResponseData, except
 * that a 403 failure shows AccountBlockedDialogFragment instead. The class declares the
 * pull-to-refresh and item-click listener interfaces without implementing their methods, so
 * concrete subclasses must supply them.
 */
package com.privania.android.pet.doctor.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.LogUtils;

import org.apache.http.Header;

public abstract class BaseV4Fragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private final static String TAG = "Fragment";

	/**
	 * The generic return lets callers assign straight to a concrete view type, and a missing id
	 * yields null. Because of erasure the cast here is unchecked, so a type mismatch usually
	 * surfaces as a ClassCastException at the caller's assignment rather than in this catch.
	 */
	public final <E extends View> E getView(View view, int id) {
		try {
			return (E) view.findViewById(id);
		} catch (ClassCastException ex) {
			Log.e(TAG, "Could not cast View to concrete class.", ex);
			throw ex;
		}
	}

	/**
	 * These shared list, empty, footer and header views are never assigned here; subclasses fill
	 * them in initViews.
	 */
	protected PullToRefreshListView mPullToRefreshListView;

	protected View emptyView;

	protected View footerView;

	protected View headerView;

	/**
	 * These three flags start false for each new instance; nothing in this class changes them, so
	 * their meaning is up to subclasses.
	 */
	protected boolean isLoading = false;

	protected boolean isLoadMore = false;

	protected boolean isLoadDone = false;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This order is required: initViews needs the inflated view, and initData runs last so it
		// can use what initViews set up.
		final View view = inflateView(inflater, container, savedInstanceState);
		initViews(view);
		initData();
		return view;
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * One shared handler for this fragment's requests. A success with a null body reaches no
	 * subclass code; a failure with none reaches handleOnFailureResponseData with empty content.
	 */
	protected AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			if (bytes != null) {
				// new String(bytes) uses the platform default charset, not one taken from the
				// response headers.
				String response = new String(bytes); // 将Byte 数组转化为字符串
				LogUtils.loge("response", response);
				handleOnSuccessResponseData(response);
			}
		}

		@Override
		public void onFailure(int code, Header[] headers, byte[] bytes,
                              Throwable throwable) {
			// A 403 takes precedence over any body. The blocked dialog gets isLogin false, so
			// confirming it logs out and returns to the login screen, and neither subclass handler
			// runs.
			if (code == 403){
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// getActivity() is dereferenced here, so this branch expects the fragment to still
				// be attached when the failure arrives.
				DialogFragment newFragment = AccountBlockedDialogFragment
						.newInstance(getString(R.string.tip_account_blocked),false);
				newFragment.show(getActivity().getSupportFragmentManager(), "403");
				ft.commit();
			} else if (bytes != null) {
				String response = new String(bytes);
				LogUtils.loge("response", response);
				handleOnFailureResponseData(response);
			} else {
				handleOnFailureResponseData("");
			}
		}
	};

	public abstract View inflateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	public abstract void initViews(View view);

	public abstract void initData();

	protected abstract void handleOnSuccessResponseData(String response);

	protected abstract void handleOnFailureResponseData(String response);
}
