package com.privania.android.pet.doctor.pull;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one refreshable view. Dragging down while that view is at its top opens the loading header;
 * letting go once the header is fully open starts a refresh, which ends with onRefreshComplete().
 * The subclass creates the view and decides where the header goes and when a pull may start.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The header opens at half the finger's distance. */
	private static final float FRICTION = 2.0f;

	public static interface OnRefreshListener<V extends View> {

		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {

		public void onLastItemVisible();
	}

	protected final LoadingLayout mHeaderLayout;
	/** Holds the refreshable view; a subclass may add an empty view on top of it. */
	protected final FrameLayout mRefreshableViewWrapper;
	private final T mRefreshableView;

	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialY;
	private final int mTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posted, not called at once: callers may set the listener just after setRefreshing(), and an
	 * onRefreshComplete() before it runs cancels the call.
	 */
	private final Runnable mCallRefreshListener = new Runnable() {
		@Override
		public void run() {
			if (mRefreshing && mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(PullToRefreshBase.this);
			}
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Called from the constructor, after mHeaderLayout is made and before the subclass's own fields
	 * are set.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a downward drag may open the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Shows the refreshing header and calls the OnRefreshListener, as a pull would. Does nothing
	 * while a refresh is already running.
	 */
	public void setRefreshing() {
		if (!mRefreshing) {
			startRefreshing();
		}
	}

	/** Closes the header. Does nothing when no refresh is running. */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.reset();
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		mHeaderLayout.refreshing();
		mHandler.removeCallbacks(mCallRefreshListener);
		mHandler.post(mCallRefreshListener);
	}

	private boolean canStartDrag(float y) {
		return !mRefreshing && y - mInitialY > mTouchSlop && isReadyForPull();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Checked before the child sees the move, so the pull wins over the list's own scroll.
			if (!mIsBeingDragged && canStartDrag(ev.getY())) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child takes the touch, e.g. over an empty view.
			mInitialY = ev.getY();
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && canStartDrag(ev.getY())) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				mHeaderLayout.pull(Math.max(0, (int) ((ev.getY() - mInitialY) / FRICTION)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeaderLayout.isFullyOpen()) {
					startRefreshing();
				} else {
					mHeaderLayout.reset();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The loading header, built in code: a progress spinner beside a label and an optional "last
	 * updated" line. Its shown height follows the pull; at height 0 it takes no space.
	 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private static final int STATE_PULL = 0;
		private static final int STATE_RELEASE = 1;
		private static final int STATE_REFRESHING = 2;

		private final LinearLayout mContent;
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;
		/** Full height of the header; pulling this far and letting go starts a refresh. */
		private final int mFullHeight;

		private CharSequence mPullLabel = "下拉刷新";
		private CharSequence mReleaseLabel = "松开刷新";
		private CharSequence mRefreshingLabel = "正在刷新...";
		private int mState = STATE_PULL;
		private int mHeight;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			float density = getResources().getDisplayMetrics().density;
			mFullHeight = (int) (60 * density);

			mContent = new LinearLayout(context);
			mContent.setOrientation(HORIZONTAL);
			mContent.setGravity(Gravity.CENTER);

			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			progressParams.rightMargin = (int) (10 * density);
			mContent.addView(mProgress, progressParams);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mLabel.setTextSize(15);
			mLabel.setTextColor(0xFF666666);
			mLabel.setText(mPullLabel);
			texts.addView(mLabel);
			mSubLabel = new TextView(context);
			mSubLabel.setTextSize(12);
			mSubLabel.setTextColor(0xFF999999);
			mSubLabel.setVisibility(GONE);
			texts.addView(mSubLabel);
			mContent.addView(texts);

			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			setHeaderHeight(0);
		}

		private void setHeaderHeight(int height) {
			mHeight = height;
			LayoutParams params = (LayoutParams) mContent.getLayoutParams();
			params.height = height;
			mContent.setLayoutParams(params);
			mContent.setVisibility(height > 0 ? VISIBLE : GONE);
		}

		private void setState(int state) {
			mState = state;
			mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			if (state == STATE_REFRESHING) {
				mLabel.setText(mRefreshingLabel);
			} else if (state == STATE_RELEASE) {
				mLabel.setText(mReleaseLabel);
			} else {
				mLabel.setText(mPullLabel);
			}
		}

		void pull(int height) {
			setHeaderHeight(height);
			setState(isFullyOpen() ? STATE_RELEASE : STATE_PULL);
		}

		boolean isFullyOpen() {
			return mHeight >= mFullHeight;
		}

		void refreshing() {
			setHeaderHeight(mFullHeight);
			setState(STATE_REFRESHING);
		}

		void reset() {
			setHeaderHeight(0);
			setState(STATE_PULL);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			setState(mState);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			setState(mState);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			setState(mState);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}
	}
}
