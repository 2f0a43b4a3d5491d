/*
 * Lists the doctor's closed questions with pull-to-refresh and page-by-page loading, backed by a
 * local database. initData shows cached rows at once and, when online, requests page one; requests
 * pass responseHandler, and replies come back through the two handleOn…ResponseData overrides.
 * page, together with the isLoading, isLoadMore and isLoadDone flags, decides whether reaching the
 * bottom may fetch another page and whether a reply replaces or extends the list. The fragment
 * registers on EventBus in initData and unregisters in onDestroy. It reacts to evaluate and closed
 * messages, and it posts a RefreshObject and sets a shared flag when its list is empty.
 */
package com.privania.android.pet.doctor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;
import com.privania.android.pet.doctor.adapters.QuestionListAdapter;
import com.privania.android.pet.doctor.comparator.QuestionComparator;
import com.privania.android.pet.doctor.db.QuestionDBManager;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已问题（已完成）
 * 
 */
public class OnFinishedFragment extends BaseV4Fragment implements
		View.OnClickListener {

	/**
	 * Page size, sent as text with every request, so each page holds ten questions.
	 */
	private static final String LIMIT = "10";
	/**
	 * One-based; refresh resets it to 1 and load-more increments it before requesting. A failed
	 * load-more takes it back, so the next one asks for the same page again.
	 */
	private int page = 1;// 分页加载，第页数
	private QuestionListAdapter mAdapter;
	private TextView emptyView;
	private RelativeLayout networkErrorLayout;
	/**
	 * The stored user_id, used as the key for this doctor's database queries.
	 */
	private String doctorId;
	private QuestionDBManager questionDBManager;
	/**
	 * Holds only the cached rows loaded in initData; later replies go straight to the adapter.
	 */
	private List<Question> questionList = new ArrayList<Question>();
	private Handler handler = new Handler();
	
	public static OnFinishedFragment newInstance() {
		return new OnFinishedFragment();
	}
	
	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list view is set up here because initViews calls setEmptyView on
		// mPullToRefreshListView.
		View view = inflater.inflate(R.layout.fragment_onfinished, container, false);
		initListView(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		// One footer view is inflated and reused; load-more adds it and every reply path removes
		// it.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_footer, null);
		emptyView = (TextView) view.findViewById(R.id.tv_empty);
		emptyView.setText(R.string.no_answer);
		emptyView.setOnClickListener(this);
		networkErrorLayout = (RelativeLayout) view
				.findViewById(R.id.layout_network_error);
		networkErrorLayout.setOnClickListener(this);
		mPullToRefreshListView.setEmptyView(emptyView);
	}

	@Override
	public void initData() {
		EventBus.getDefault().register(this);
		questionDBManager = new QuestionDBManager(getActivity());
		doctorId = StorageUtils.getString(getActivity(),
				"user_id");
		// Cached closed questions for this doctor, shown before any network reply.
		questionList = questionDBManager.queryForClosedQuestionList(doctorId);
		// When offline, the error layout appears only if nothing is cached; otherwise the cached
		// rows are shown.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			if (questionList.size() == 0) {
				networkErrorLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				networkErrorLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				mAdapter.refreshList(questionList);
			}
		} else {
			networkErrorLayout.setVisibility(View.GONE);
			if (questionList.size() == 0) {
				// Both online branches request the same first page; the non-empty branch first
				// shows the cached rows and ends any refresh indicator.
				HttpRequestHelper.getInstance().getDoctorClosedQuestionList(getActivity(), page,
						LIMIT, responseHandler);
			} else {
				mAdapter.refreshList(questionList);
				mPullToRefreshListView.onRefreshComplete();
				HttpRequestHelper.getInstance().getDoctorClosedQuestionList(getActivity(), page,
						LIMIT, responseHandler);
			}
		}
	}
	
	@Override
	protected void handleOnFailureResponseData(String response) {
		mPullToRefreshListView.onRefreshComplete();//去掉加载数据中
		mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
		isLoading = false;
		if (isLoadMore) {
			page--;
		}
		try {
			// The error body is read as JSON: code 401 posts LogoutObject; any other code,
			// including a missing one (optInt gives 0), shows the network error toast; a body that
			// won't parse is only printed.
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.optInt("code");
			switch (code) {
			case 401:
				ToastUtils.showShort(getActivity(), "验证信息错误");
				EventBus.getDefault().post(new LogoutObject());//回到登录界面
				break;
			default:
				ToastUtils.showShort(getActivity(), R.string.tip_network_error);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handleOnSuccessResponseData(final String response) {
		mPullToRefreshListView.onRefreshComplete();
		// The database insert and sorting run off the main thread; every view change goes through
		// runOnUiThread. The activity is taken here, as getActivity() is null once the user has
		// left the screen.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The reply is stored in the database, and the questions it returns are this
				// page's rows.
				final List<Question> list = questionDBManager.insertClosedQuestionList(response);
				// Unevaluated questions come first, each group sorted by QuestionComparator; e.g.
				// evaluated A with unevaluated B and C gives the sorted B, C, then A.
				List<Question> unEvaluated = new ArrayList<Question>();//未评价
				List<Question> evaluated = new ArrayList<Question>();//已评价
				for (Question question : list) {
					if (question.is_evaluated()) {
						evaluated.add(question);
					} else {
						unEvaluated.add(question);
					}
				}
				Collections.sort(unEvaluated, new QuestionComparator());
				Collections.sort(evaluated, new QuestionComparator());
				// The same list object is cleared and refilled in its new order, so the runnables
				// below see the reordered rows.
				list.clear();
				list.addAll(unEvaluated);
				list.addAll(evaluated);
				
				// A refresh reply replaces the adapter's rows; a load-more reply appends them.
				if (!isLoadMore) {
					LogUtils.loge("caseList---->", questionList.toString()+ questionList.size());
					isLoading = false;
					// Clearing isLoadDone lets scrolling fetch pages again after a refresh.
					isLoadDone = false;
					if (list.size() != 0) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mAdapter.refreshList(list);
								emptyView.setVisibility(View.GONE);
							}
						});
					} else {
						// An empty first page does not clear the list; the empty view appears, the
						// flag is saved and RefreshObject is posted only if the database holds no
						// closed questions for this doctor.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								boolean isNull = questionDBManager.isDoctorClosedListIsNull(doctorId);
								if (isNull) {
									emptyView.setVisibility(View.VISIBLE);
									//为空
									StorageUtils.save(activity,
											"on_finished_question_null", true);
									EventBus.getDefault().post(new RefreshObject());
									// The empty text depends on whether the
									// "on_going_question_null" flag also says empty.
									if (StorageUtils.getBoolean(activity, 
											"on_going_question_null")) {
										//两个tab 都为空
										emptyView.setText(R.string.no_answer);
									} else {
										emptyView.setText("暂无问答");
									}
								}
							}
						});
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// An empty page is still appended and sets isLoadDone, which stops
							// onLastItemVisible from requesting until the next refresh.
							mAdapter.addListToFooter(list);
							isLoading = false;
							if (list.size() == 0) {
								isLoadDone = true;
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtils.showShort(activity, "没有更多数据");
									}
								});
							}
							mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
						}
					});
				}
			}
		}).start();
	}

	private void initListView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_onfinished);
		mAdapter = new QuestionListAdapter(getActivity(), false);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the adapter's list, not the questionList field, since replies update only the
		// adapter.
		List<Question> questionList = mAdapter.getQuestionList();
		// A tap on the loading footer, one past the last row, opens nothing.
		if (questionList == null || questionList.isEmpty() || position > questionList.size()) {
			return;
		}
		// Positions run one ahead of the adapter rows, e.g. position 3 opens index 2.
		Question question = questionList.get(position -1);
		if (question != null) {
			// The chat gets this doctor's id as sid and the question's user_id as rid, plus the
			// question itself.
			String sid = StorageUtils.getString(getActivity(), "user_id");
			String qid = question.getId();
			String rid = question.getUser_id();
			Bundle bundle = new Bundle();
			bundle.putString("sid", sid);
			bundle.putString("rid", rid);
			bundle.putString("qid", qid);
			bundle.putSerializable("question", question);
			bundle.putInt("comeFrom", 1);
			ActivityUtils.enterActivityWithBundle(getActivity(),QuestionChatActivity.class,bundle);
		}
	}

	@Override
	public void onLastItemVisible() {
		// A new page is fetched only when online, no request is running and the last page was not
		// empty.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			networkErrorLayout.setVisibility(View.GONE);
			if (!isLoading) {
				if (!isLoadDone) {
					page++;
					isLoadMore = true;
					isLoading = true;
					// The footer is removed before it is added, so it is never attached twice.
					mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
					mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
					HttpRequestHelper.getInstance().getDoctorClosedQuestionList(getActivity(), page,
							LIMIT, responseHandler);
				}
			}
		} else {
			// Offline: show the toast, remove the footer, stop the spinner and clear isLoading so
			// a later attempt can run.
			ToastUtils.showShort(getActivity(), R.string.tip_network_error);
			mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
			mPullToRefreshListView.onRefreshComplete();
			isLoading = false;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			networkErrorLayout.setVisibility(View.GONE);
			if (!isLoading) {
				// A refresh always starts again from page 1 and replaces the list; it is skipped
				// while another request is running.
				page = 1;
				isLoadMore = false;
				isLoading = true;
				HttpRequestHelper.getInstance().getDoctorClosedQuestionList(getActivity(), page, LIMIT, responseHandler);
			}
		} else {
			// Offline: the spinner is stopped and isLoading cleared, so the next pull can try
			// again.
			ToastUtils.showShort(getActivity(), R.string.tip_network_error);
			mPullToRefreshListView.onRefreshComplete();
			isLoading = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_empty:
			case R.id.layout_network_error:
				// A tap on the empty text or the error layout starts a refresh through the list
				// view.
				mPullToRefreshListView.setRefreshing();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only evaluate and closed messages refresh this tab; a RefreshObject without a type is
	 * ignored. The delayed run ends any running refresh before starting a new one.
	 */
	public void onEventMainThread(RefreshObject refreshObject) {
		String msgType = refreshObject.getMsgType();
		if (SocketIOMananger.MSG_QUESTION_EVALUATE.equals(msgType) || 
				SocketIOMananger.MSG_QUESTION_CLOSED.equals(msgType)) {
			// After a 300 ms delay, any running refresh is ended before a new one starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.setRefreshing();
				}
			}, 300);
		}
	}
}
