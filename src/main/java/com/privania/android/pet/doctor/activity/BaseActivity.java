/*
 * Base for screens that inserts each subclass layout into a shared frame that also holds a
 * new-message bar. onCreate inflates the frame, registers with EventBus, then calls
 * setActivityContentView, initViews and initData in that order, and connects the socket if the
 * user is logged in. The bar's visibility, its message kind and the qid/sid/rid it opens are kept
 * in StorageUtils, so every new screen restores the bar that earlier screens or events left
 * behind. Going to the background starts PushService; coming back reconnects the socket and runs
 * an NtpTimeTask.
 */
package com.privania.android.pet.doctor.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.BlockedObject;
import com.privania.android.pet.doctor.event.CloseMessageBar;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.event.QuestionClosed;
import com.privania.android.pet.doctor.event.QuestionEvaluated;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.fragments.AccountBlockedDialogFragment;
import com.privania.android.pet.doctor.fragments.OfflineDialogFragment;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.service.PushService;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NtpTimeTask;
import com.privania.android.pet.doctor.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	public static final String TAG = "BaseActivity";

	/**
	 * Container for subclass layouts; the overridden setContentView adds to it, so it must be set
	 * before setActivityContentView runs.
	 */
	LinearLayout content;

	protected View headerView, footerView;
	public RelativeLayout layoutNewMessage;

	private ImageView ivClose;

	/**
	 * Chat target opened by a tap on the bar: loaded from storage in initBaseView and replaced by
	 * the socket and question events.
	 */
	private String qid;
	private String rid;
	private String sid;


	protected PullToRefreshListView mPullToRefreshListView;

	protected abstract void setActivityContentView();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void handleOnSuccessResponseData(int statusCode, String content);

	protected abstract void handleOnFailureResponseData(int statusCode, String content);


	// boolean判断是否从后台恢复过来
	private boolean isActive = true;

	/**
	 * State flags left for subclasses; nothing in this class reads or changes them.
	 */
	protected boolean isLoadDoneData = true;
	protected boolean isLoading = false;
	protected boolean isLoadMore = false;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();


	/**
	 * Shared HTTP handler for subclasses. A success with a null body is dropped; a failure with none
	 * (no network, a timeout) reaches handleOnFailureResponseData with empty content.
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

			// A 403 only shows the account-blocked dialog; handleOnFailureResponseData is not
			// called for it.
			if (statusCode == 403) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				DialogFragment newFragment = AccountBlockedDialogFragment.newInstance(getString(R.string.tip_account_blocked), false);
				newFragment.show(getSupportFragmentManager(), "403");
				ft.commit();
			} else {
				if (responseBody != null) {
					String content = new String(responseBody);
					LogUtils.loge("response", content);
					handleOnFailureResponseData(statusCode, content);
				} else {
					handleOnFailureResponseData(statusCode, "");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Goes to the platform method because this class overrides setContentView to add into
		// content, which is still null at this point.
		super.setContentView(R.layout.activity_base_layout);

		// Must come before setActivityContentView, which goes through the overridden
		// setContentView and needs content.
		initBaseView();

		// The registration lasts until onDestroy, so events reach this screen while it is stopped
		// in the back stack.
		EventBus.getDefault().register(this);

		setActivityContentView();
		initViews();
		initData();

		// Runs last, after the subclass hooks have set up their views and data.
		initSocketIO();
	}

	/**
	 * Filled from storage by setMessageBarVisibleStatus and read only there.
	 */
	private boolean isMessageNotify;
	private boolean isClosedNotify;
	private boolean isEvaluatedNotify;


	private void initSocketIO() {
		//初始化SocketIO
		boolean isLogined = StorageUtils.getBoolean(this, "logined");
		if (isLogined) {
			SocketIOMananger.getInstance(this).connectSocketIO();
		}
	}

	private TextView tvNewMessage;

	private void initBaseView() {

		content = (LinearLayout) findViewById(R.id.root_content);

		/**
		 * 通知布局
		 */
		tvNewMessage = (TextView) findViewById(R.id.tv_newmessage);
		layoutNewMessage = (RelativeLayout) findViewById(R.id.layout_newmessage);
		// Restores the bar from stored state before any click handler is attached.
		setMessageBarVisibleStatus();

		qid = StorageUtils.getString(this, "qid");
		sid = StorageUtils.getString(this, "sid");
		rid = StorageUtils.getString(this, "rid");

		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideNotifyLayout();
				// Posting CloseMessageBar makes every registered screen, this one included, hide
				// its bar too.
				EventBus.getDefault().post(new CloseMessageBar());
			}
		});

		layoutNewMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideNotifyLayout();
				EventBus.getDefault().post(new CloseMessageBar());

				Bundle bundle = new Bundle();
				bundle.putString("sid", sid);
				bundle.putString("rid", rid);
				bundle.putString("qid", qid);
				// comeFrom 0 is the value used for chats opened from this bar.
				bundle.putInt("comeFrom", 0);
				ActivityUtils.enterActivityWithBundle(BaseActivity.this, QuestionChatActivity.class, bundle);
			}
		});

	}

	public void showNotifyLayout() {
		// The closed flag is stored at once, and the view change is posted to the UI thread, so
		// this can be called from any thread.
		StorageUtils.setMessageBarClose(this, false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutNewMessage.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideNotifyLayout() {
		StorageUtils.setMessageBarClose(this, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutNewMessage.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Changes only the view, must be called on the UI thread, and leaves the stored closed flag
	 * unchanged.
	 */
	public void setMessageBarGone() {
		layoutNewMessage.setVisibility(View.GONE);
	}

	public void setMessageBarVisibile() {
		layoutNewMessage.setVisibility(View.VISIBLE);
	}

	public void setMessageBarVisibleStatus() {
		// When the bar has not been closed, the first true flag in the order message, closed,
		// evaluated picks the text; for example notify false and closed true shows the
		// question-closed tip. If all three are false the bar keeps its layout visibility.
		boolean isCloseBar = StorageUtils.getBoolean(this, "messagebar_closed");
		if (isCloseBar) {
			setMessageBarGone();
		} else {
			isMessageNotify = StorageUtils.getBoolean(this, "is_message_notify");
			isClosedNotify = StorageUtils.getBoolean(this, "is_message_closed");
			isEvaluatedNotify = StorageUtils.getBoolean(this, "is_message_evaluated");

			if (isMessageNotify) {
				setNewMessage(getString(R.string.tip_newmessage));
			} else if (isClosedNotify) {
				setNewMessage(getString(R.string.tip_question_closed));
			} else if (isEvaluatedNotify) {
				setNewMessage(getString(R.string.tip_question_evaluated));
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The content parent is passed only so the layout params are built; attachToRoot is false
		// because addView attaches the child with MATCH_PARENT in both directions. Each call
		// appends one more child.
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

			Intent intent = new Intent(this, PushService.class);
			startService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops outstanding HTTP requests tied to this screen so their callbacks do not run after
		// it is gone.
		HttpRequestHelper.getInstance().cancelRequest(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		// Reconnection and time sync run only after onStop has seen the app leave the foreground,
		// not on every resume.
		if (!isActive) {
			isActive = true;
			LogUtils.loge(TAG, "进入前台");

			SocketIOMananger.getInstance(this).connectSocketIO();

			NtpTimeTask ntpTimeTask = new NtpTimeTask(this);
			ntpTimeTask.execute("");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * True only when a process named like the package has IMPORTANCE_FOREGROUND; a null process
	 * list gives false.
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


	/**
	 * Delivered on the main thread. sid becomes the own user id and rid the sender, so a tap on
	 * the bar opens the chat with the sender of this message. If the message is addressed to this
	 * user, the bar shows the new-message tip and the notify flag is stored while the other two
	 * are cleared; otherwise the bar is hidden. A null message changes nothing.
	 */
	public void onEventMainThread(SocketIOMessage response) {
		final JSONObject message = response.getResponse();

		final String send_id;
		final String receive_id;

		if (message != null) {
			LogUtils.loge("message", message.toString());

			// optString gives an empty string for a missing key, so a message without rid never
			// equals the user id and hides the bar.
			send_id = message.optString("sid");
			receive_id = message.optString("rid");

			sid = StorageUtils.getString(this, "user_id");
			rid = send_id;

			qid = message.optString("qid");
			// Stored before the branch, so the target is saved even when the bar ends up hidden.
			StorageUtils.save(this, "qid", qid);
			StorageUtils.save(this, "sid", sid);
			StorageUtils.save(this, "rid", rid);

			if (receive_id.equals(sid)) {
				setNewMessage(getString(R.string.tip_newmessage));
				StorageUtils.setMessageBarClose(this, false);

				StorageUtils.save(this, "is_message_notify", true);
				StorageUtils.save(this, "is_message_closed", false);
				StorageUtils.save(this, "is_message_evaluated", false);

			} else {
				hideNotifyLayout();
				StorageUtils.save(this, "is_message_notify", false);
			}

		}

	}


	/**
	 * Each registered screen receives this, so one close hides the bar everywhere and stores it as
	 * closed.
	 */
	public void onEventMainThread(CloseMessageBar response) {
		hideNotifyLayout();
	}

	public void onEventMainThread(LogoutObject obj) {
		// Tagged "logout", separate from the "403" and "blocked" dialogs.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DialogFragment newFragment = OfflineDialogFragment.newInstance();
		newFragment.show(getSupportFragmentManager(), "logout");
		ft.commit();
	}

	public void onEventMainThread(BlockedObject obj) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DialogFragment newFragment = AccountBlockedDialogFragment.newInstance(getString(R.string.tip_account_blocked), false);
		newFragment.show(getSupportFragmentManager(), "blocked");
		ft.commit();
	}

	/**
	 * Sets the text and shows the bar on the UI thread but stores nothing; callers store the
	 * closed flag and kind themselves.
	 */
	public void setNewMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvNewMessage.setText(message);

				setMessageBarVisibile();
			}
		});
	}

	/**
	 * Stores the question id and makes the closed flag the only true one, so
	 * setMessageBarVisibleStatus recreates the closed tip in screens created later.
	 */
	public void onEventMainThread(QuestionClosed response) {
		qid = response.getQid();
		StorageUtils.save(this, "qid", qid);
		setNewMessage(getString(R.string.tip_question_closed));
		StorageUtils.setMessageBarClose(this, false);

		StorageUtils.save(this, "is_message_closed", true);
		StorageUtils.save(this, "is_message_notify", false);
		StorageUtils.save(this, "is_message_evaluated", false);
	}

	/**
	 * Same as for a closed question, with the evaluated flag as the only true one.
	 */
	public void onEventMainThread(QuestionEvaluated response) {
		qid = response.getQid();
		StorageUtils.save(this, "qid", qid);

		setNewMessage(getString(R.string.tip_question_evaluated));
		StorageUtils.setMessageBarClose(this, false);

		StorageUtils.save(this, "is_message_evaluated", true);
		StorageUtils.save(this, "is_message_closed", false);
		StorageUtils.save(this, "is_message_notify", false);

	}

}
