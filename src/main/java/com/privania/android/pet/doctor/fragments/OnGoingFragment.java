/*
 * Shows the signed-in doctor's open questions in a pull-to-refresh list, filled first from the
 * local question store and then from the server. initData reads the store and asks the server only
 * when the store is empty and the network is up. Pulling down, scrolling to the end and a
 * RefreshObject event all send the same request through responseHandler. Each successful reply is
 * written into the store on a worker thread, regrouped and sorted, and then either replaces the
 * rows or is appended, depending on isLoadMore. isLoading keeps pulling and scrolling from
 * starting a second request while one is pending, and EventBus registration lasts from initData to
 * onDestroy.
 */
package com.privania.android.pet.doctor.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnGoingFragment extends BaseV4Fragment implements View.OnClickListener{

	private static final String LIMIT = "10";
	
	private QuestionListAdapter mAdapter;
	private List<Question> questionList = new ArrayList<Question>();

	private String cursor;
	private TextView emptyView;
	
	private RelativeLayout networkErrorLayout;
	
	private QuestionDBManager questionDBManager;
	
	public static OnGoingFragment newInstance() {
		return new OnGoingFragment();
	}
	
	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ongoing, container, false);
		initListView(view);
		return view;
	}
	
	private void initListView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_ongoing);
		mAdapter = new QuestionListAdapter(getActivity(),true);
		mPullToRefreshListView.setAdapter(mAdapter);
		// The fragment itself receives both the refresh and the item-click callbacks, so onRefresh
		// and onItemClick below handle them.
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void initViews(View view) {
		// One footer is inflated here and reused; load-more attaches it while a page is being
		// fetched and takes it off again when the page arrives.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_footer,null);
		emptyView = (TextView) view.findViewById(R.id.tv_empty);
		emptyView.setText(R.string.no_answer);
		emptyView.setOnClickListener(this);
		networkErrorLayout = (RelativeLayout) view.findViewById(R.id.layout_network_error);
		networkErrorLayout.setOnClickListener(this);
		// With an empty adapter the list shows emptyView in place of rows.
		mPullToRefreshListView.setEmptyView(emptyView);
	}

	@Override
	public void initData() {
		
		// Registering here lets onEventMainThread receive RefreshObject posts until onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		questionDBManager = new QuestionDBManager(getActivity());
		// The query uses the user_id kept in storage, and its result decides below whether the
		// server is asked at all.
		questionList = questionDBManager.queryForOpenedQuestionList(StorageUtils.getString(getActivity(), "user_id"));
		
		// When offline, the error layout appears only if nothing is cached, so cached rows stay
		// visible and usable.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			if(questionList.size() == 0){
				networkErrorLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}else{
				networkErrorLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				mAdapter.refreshList(questionList);
			}
		}else{
			networkErrorLayout.setVisibility(View.GONE);
			if(questionList.size() !=0){
				mAdapter.refreshList(questionList);
			}else{
				// Only an empty store triggers a request here; otherwise the cached rows stay
				// until a pull or a RefreshObject event.
				HttpRequestHelper.getInstance().getDoctorQuestionList(getActivity(), responseHandler);
			}
		}
		
	}
	
	@Override
	protected void handleOnFailureResponseData(String response) {
		// Stop the spinner, drop the loading footer and clear isLoading first, so a later pull or
		// scroll can request again even if the body is not JSON.
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
		isLoading = false;
		JSONObject responseJson;
		int code;
		try {
			responseJson = new JSONObject(response);
			// optInt gives 0 when "code" is absent, which falls to the default case and does
			// nothing.
			code = responseJson.optInt("code");
			switch (code) {
			// A 401 shows a toast and posts LogoutObject for whichever subscriber handles
			// sign-out.
			case 401:
				ToastUtils.showShort(getActivity(), "验证信息错误");
				EventBus.getDefault().post(new LogoutObject());
				break;
				
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handleOnSuccessResponseData(final String response) {
		// The store insert and sorting run off the main thread; every view change below goes
		// through runOnUiThread. The activity is taken here, as getActivity() is null once the user
		// has left the screen.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// insertList stores the reply and returns the parsed questions; this same list is
				// later cleared and refilled so the UI runnables see the sorted order.
				final List<Question> list = questionDBManager.insertList(response);
				
				//将这些数据分类，并以此排序
				List<Question> unHandledList = new ArrayList<Question>();
				List<Question> handledList = new ArrayList<Question>();
				for (Question question : list) {
					
					// A null or "true" is_replied goes to the first group and "false" to the
					// second; any other value is dropped. For example, replies true, false, null
					// and "x" give three rows: the true and null ones sorted, then the false one.
					if(question.is_replied() == null || "true".equals(question.is_replied())){
						unHandledList.add(question);
					}else{
						if("false".equals(question.is_replied())){
							handledList.add(question);
						}
					}
					
				}
				//两类问题各自排序
				Collections.sort(unHandledList, new QuestionComparator());
				Collections.sort(handledList, new QuestionComparator());
				
				//将两个列表的元素合并到list中供adapter使用
				list.clear();
				list.addAll(unHandledList);
				list.addAll(handledList);
				// A refresh replaces the adapter rows, and an empty reply switches the screen to
				// the empty message.
				if(!isLoadMore){
					if(list.size()!=0){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapter.refreshList(list);
								emptyView.setVisibility(View.GONE);
							}
						});
					}else{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapter.refreshList(list);
								emptyView.setVisibility(View.VISIBLE);
								// Records that this tab came back empty; the
								// on_finished_question_null flag read next picks which message is
								// shown.
								StorageUtils.save(activity, "on_going_question_null", true);
								if(StorageUtils.getBoolean(activity, "on_finished_question_null")){
									emptyView.setText(R.string.no_answer);
								}else{
									emptyView.setText("暂无问答");
								}
							}
						});
					}
					// Cleared on the worker thread right after posting, without waiting for the
					// posted update to run.
					isLoading = false;
				}else{
					// A load-more reply is appended below the existing rows, and an empty page
					// only shows a "no more data" toast.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
							mAdapter.addListToFooter(list);
							isLoading = false;
							if(list.size() == 0) ToastUtils.showShort(activity,"没有更多数据");
						}
					});
				}
			}
		}).start();
		
		// This runs as soon as the thread starts, so the spinner stops before the rows change.
		mPullToRefreshListView.onRefreshComplete();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<Question> questionList = mAdapter.getQuestionList();
		// A tap on the loading footer, one past the last row, opens nothing.
		if(questionList != null && !questionList.isEmpty() && position <= questionList.size()){
			// The row index is position minus one: position 1 opens the question at index 0.
			Question question = questionList.get(position-1);
			if(question != null){
				String sid = StorageUtils.getString(getActivity(), "user_id");
				String qid = question.getId();
				String rid = question.getUser_id();
				Bundle bundle = new Bundle();
				bundle.putString("sid", sid);
				bundle.putString("rid", rid);
				bundle.putString("qid", qid);
				bundle.putSerializable("question", question);
				bundle.putInt("comeFrom", 1);
				ActivityUtils.enterActivityWithBundle(getActivity(), QuestionChatActivity.class, bundle);
			}
		}
	}

	@Override
	public void onLastItemVisible() {
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			networkErrorLayout.setVisibility(View.GONE);
			if(isLoading) return;
			isLoadMore = true;
			isLoading = true;
			// Removing before adding keeps the footer from being attached twice when an earlier
			// load left it in place.
			mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
			mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
			// Because isLoadMore is set, the reply is appended rather than replacing the rows.
			HttpRequestHelper.getInstance().getDoctorQuestionList(getActivity(), responseHandler);
		}else{
			ToastUtils.showShort(getActivity(), R.string.tip_network_error);
			mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
			mPullToRefreshListView.onRefreshComplete();
			isLoading = false;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			// While a request is pending no new one is sent, but the error layout is still hidden.
			if(!isLoading){
				isLoadMore = false;
				isLoading = true;
				HttpRequestHelper.getInstance().getDoctorQuestionList(getActivity(), responseHandler);
			}
			networkErrorLayout.setVisibility(View.GONE);
		}else{
			ToastUtils.showShort(getActivity(), R.string.tip_network_error);
			// An offline pull stops the spinner at once and clears isLoading so that a later try
			// can run.
			mPullToRefreshListView.onRefreshComplete();
			isLoading = false;
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_empty:
		case R.id.layout_network_error:
			// Tapping the empty text or the error layout puts the list into its refreshing state,
			// as a manual pull does.
			mPullToRefreshListView.setRefreshing();
			break;

		default:
			break;
		}
	}
	
	/**
	 * It only warns the user and changes no state.
	 */
	public void checkNetwork(Context context) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, R.string.tip_network_error);
		}
	}
	
	/**
	 * 刷新进行中的问答
	 * @param refreshObject
	 */
	public void onEventMainThread(RefreshObject refreshObject) {
		// Fetches after 300 ms as a refresh, so the response replaces the rows even after a
		// load-more; isLoading is left as it is.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = false;
				HttpRequestHelper.getInstance().getDoctorQuestionList(getActivity(), responseHandler);
			}
		}, 300);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is the counterpart of the registration in initData, and it stops event delivery
		// once the fragment is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
