/*
 * Base for screens without the message bar: the same frame, hook order, EventBus registration and
 * HTTP handler as BaseActivity, but with no bar views or event handlers. When logged in, onCreate
 * keeps the socket returned by SocketIOMananger in mSocket for subclasses and connects it. Going
 * to the background disconnects the socket instead of starting a service, and coming back
 * reconnects it; there is no analytics or time sync.
 */
package com.privania.android.pet.doctor.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.nkzawa.socketio.client.Socket;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.OnEventListener;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;

public abstract class BaseNoMessageBarActivity extends FragmentActivity implements OnEventListener {

	/**
	 * Same tag text as BaseActivity, so both classes log under one tag.
	 */
	public static final String TAG = "BaseActivity";

	LinearLayout content;

	protected View headerView, footerView;

	protected PullToRefreshListView mPullToRefreshListView;

	/**
	 * Set only by initSocketIO when the logged-in flag is true; otherwise it stays null.
	 */
	protected Socket mSocket;

	protected abstract void setActivityContentView();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void handleOnSuccessResponseData(int statusCode, String content);

	protected abstract void handleOnFailureResponseData(int statusCode, String content);


	// boolean判断是否从后台恢复过来
	private boolean isActive = true;

	protected boolean isLoading = false;
	protected boolean isLoadMore = false;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();


	/**
	 * Unlike BaseActivity, a 403 reaches handleOnFailureResponseData. A success with a null body is
	 * dropped; a failure with none reaches handleOnFailureResponseData with empty content.
	 */
	protected AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody != null) {
				String content = new String(responseBody);
				LogUtils.loge("response", content);
				handleOnSuccessResponseData(statusCode, content);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (responseBody != null) {
				String content = new String(responseBody);
				LogUtils.loge("response", content);
				handleOnFailureResponseData(statusCode, content);
			} else {
				handleOnFailureResponseData(statusCode, "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Goes to the platform method because the override below adds into content, which is still
		// null here.
		super.setContentView(R.layout.activity_base_layout);

		initBaseView();

		EventBus.getDefault().register(this);

		setActivityContentView();
		initViews();
		initData();

		initSocketIO();
	}

	private void initSocketIO() {
		//初始化SocketIO
		boolean isLogined = StorageUtils.getBoolean(this, "logined");
		if (isLogined) {
			// The socket is set up before connecting so the stored reference matches the connected
			// one.
			mSocket = SocketIOMananger.getInstance(this).initSocketIO();
			SocketIOMananger.getInstance(this).connectSocketIO();
		}
	}

	private void initBaseView() {
		// Needs to run before setActivityContentView, which adds into this container.
		content = (LinearLayout) findViewById(R.id.root_content);

	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates against content for its layout params, then attaches with MATCH_PARENT;
		// repeated calls append children.
		View childView = LayoutInflater.from(this).inflate(layoutResID, content, false);
		content.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// 判断应用运行在前台还是后台
		if (!isAppOnForeground()) {
			// app 进入后台
			LogUtils.loge(TAG, "进入后台");
			// 改变状态标识
			isActive = false;
			// The disconnect happens only when no process of the package is in the foreground, so
			// moving between the app's own screens keeps the socket open.
			SocketIOMananger.getInstance(this).disconnectSocketIO();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancels this screen's pending HTTP requests so responseHandler does not call into a
		// destroyed screen.
		HttpRequestHelper.getInstance().cancelRequest(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reconnects only after onStop saw the app go to the background.
		if (!isActive) {
			isActive = true;
			LogUtils.loge(TAG, "进入前台");

			SocketIOMananger.getInstance(this).connectSocketIO();
		}
	}

	/**
	 * True only for a process named like the package with IMPORTANCE_FOREGROUND; a null list gives
	 * false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		boolean isActivityFound = false;

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isActivityFound;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isActivityFound = true;
				break;
			}
		}

		return isActivityFound;
	}

	@SuppressWarnings({"UnusedDeclaration", "unchecked"})
	public final <E extends View> E getView(int id) {
		try {
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			Log.e(TAG, "Could not cast View to concrete class.", ex);
			throw ex;
		}
	}

}
