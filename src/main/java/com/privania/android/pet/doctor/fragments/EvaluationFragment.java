/*
 * Shows a doctor's received evaluations, filtered by one rating value, in a pull-to-refresh list
 * with paging. initData first fills the list from questions cached in QuestionDBManager for that
 * rating and doctor, then, when the network is up, requests page 1 of LIMIT rows. Each successful
 * reply is parsed on a worker thread, written to the database, and applied on the UI thread,
 * replacing the rows on refresh or appending them on load-more. The base-class flags isLoading,
 * isLoadMore and isLoadDone, together with page, keep refresh and load-more requests from
 * overlapping and stop paging after an empty page, while a 401 failure posts a LogoutObject on
 * EventBus.
 */
package com.privania.android.pet.doctor.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;
import com.privania.android.pet.doctor.adapters.AdapterBase;
import com.privania.android.pet.doctor.adapters.ViewHolderHelper;
import com.privania.android.pet.doctor.db.QuestionDBManager;
import com.privania.android.pet.doctor.entities.Evaluation;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment Fragment.
 *
 */
public class EvaluationFragment extends BaseV4Fragment implements View.OnClickListener {

    /**
     * Page size sent with every list request.
     */
    private static final int LIMIT = 10;
    /**
     * 1-based page number: onRefresh resets it to 1 and onLastItemVisible increments it before
     * each load-more, so the first load-more after a refresh asks for page 2.
     */
    private int page = 1;
    private TextView emptyView;
    /**
     * Rating filter taken from the "evaluation" argument; it selects both the cached rows and the
     * rows requested from the server.
     */
    private int evaluation;
    private AdapterBase mAdapter; //自定义的adapter
    /**
     * Rows read from the database in initData; the success handler checks it only to decide
     * whether an empty first page should show the empty view.
     */
    private ArrayList<Question> questionList = new ArrayList<>();
    private Handler handler = new Handler();
    private QuestionDBManager questionDBManager;
    private String doctorId;
    /**
     * Read from storage key "total_comment"; when it is 0 the empty view shows
     * R.string.tip_no_evaluation instead of the generic text.
     */
    private int totalEvalutedCount;
    private RelativeLayout networkErrorLayout;

    /**
     * Stores the rating and doctor id in the arguments bundle under "evaluation" and "doctor_id",
     * the keys initData reads back, so they survive the system recreating the fragment.
     */
    public static EvaluationFragment newInstance(int evaluation, String doctor_id) {
        EvaluationFragment fragment = new EvaluationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("evaluation", evaluation);
        bundle.putString("doctor_id", doctor_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation, container, false);
        // Builds the list and its adapter here, so mAdapter and mPullToRefreshListView exist
        // before initData uses them.
        initListView(view);
        return view;
    }

    private void initListView(View view){
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_evaluation);
        mAdapter = new AdapterBase<Question>(getActivity(), new int[]{R.layout.item_evaluation}) {

            @Override
            protected void covert(ViewHolderHelper helper, Question item) {
                if(item != null){
                    String evaluationStr = "";
                    switch (Integer.parseInt(item.getEvaluation())){
                    case 0:
                        evaluationStr = "不满意";
                        break;
                    case 1:
                        evaluationStr = "满意";
                        break;
                    case 2:
                        evaluationStr = "很满意";
                        break;
                    }
                    String phone = "";
                    if(item.getUser() != null){
                        phone = item.getUser().getPhone();
                        // Masks the middle of the number by keeping characters 0–2 and 7–10, so
                        // 12345678901 becomes 123****8901; the number must have at least 11
                        // characters.
                        phone = phone.substring(0,3) + "****"+phone.substring(7,11);
                    }
                    helper.setText(R.id.tv_phone,phone)
                           .setText(R.id.tv_evaluation, evaluationStr)
                           .setText(R.id.tv_date, TimeUtil.getTimeFormat(item.getCreated_at(),mContext))
                           .setText(R.id.tv_comment_content,item.getUser_comment())
                           .setText(R.id.tv_question_subject, "问题：" + item.getSymptom())
                    ;
                }
            }

            @Override
            protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                return ViewHolderHelper.get(getActivity(), convertView, parent, R.layout.item_evaluation, position);
            }
        };

        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setRefreshing(); //自动刷新
        // The fragment itself receives the refresh, item-click and last-item callbacks, so
        // onRefresh, onItemClick and onLastItemVisible below drive all list traffic.
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);


    }

    @Override
    public void initViews(View view) {
        // Inflated once and reused: load-more attaches it while a page is in flight, and replies
        // and failures detach it.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_footer, null);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setText(R.string.no_evaluation);
        // Tapping the empty view or the network-error layout starts a refresh through onClick.
        emptyView.setOnClickListener(this);

        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.layout_network_error);
        networkErrorLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Relies on initListView and initViews having already created mAdapter, emptyView and
        // networkErrorLayout.
        questionDBManager = new QuestionDBManager(getActivity());
        Bundle bundle = getArguments();
        evaluation = bundle.getInt("evaluation");
        doctorId = bundle.getString("doctor_id");
        totalEvalutedCount = StorageUtils.getInt(getActivity(), "total_comment");
        questionList = questionDBManager.queryForListByEvaluation(evaluation, doctorId);

        // Offline with no cached rows, the empty view explains why, switching to tip_no_evaluation
        // when the stored total is 0; otherwise the cached rows are shown.
        if(!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (questionList.size() == 0) {
                networkErrorLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("暂无评价");
                if (totalEvalutedCount == 0) {
                    emptyView.setText(R.string.tip_no_evaluation);
                }
            } else {
                networkErrorLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                mAdapter.setData(questionList);
            }
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            // Marks a request in flight so onRefresh and onLastItemVisible start nothing until a
            // reply clears isLoading.
            isLoading = true;
            if(questionList.size() != 0) {
                mAdapter.setData(questionList);
                // Cached rows appear at once and the refresh indicator closes, while the page-1
                // request still runs and will replace them.
                mPullToRefreshListView.onRefreshComplete();
                HttpRequestHelper.getInstance().getDoctorEvaluationList(getActivity(), evaluation, page, LIMIT, responseHandler);
            } else {
                HttpRequestHelper.getInstance().getDoctorEvaluationList(getActivity(), evaluation, page, LIMIT, responseHandler);
            }
        }
    }

    @Override
    protected void handleOnFailureResponseData(String response) {
        // Every failure closes the indicator, drops the footer and clears both flags, so the user
        // can retry by pulling or scrolling again.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        isLoading = false;
        isLoadDone = false;
        try {
            // Only code 401 is handled, with a toast about invalid credentials and a LogoutObject
            // on EventBus; a body that isn't JSON just prints the stack trace.
            int code = new JSONObject(response).optInt("code");
            switch (code) {
                case 401:
                    ToastUtils.showShort(getActivity(),"验证信息错误");
                    EventBus.getDefault().post(new LogoutObject());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleOnSuccessResponseData(final String response) {
        // The indicator closes on the calling thread; parsing and the database insert run on a new
        // thread, and only the view changes go back through runOnUiThread.
        mPullToRefreshListView.onRefreshComplete();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Evaluation evaluation = gson.fromJson(response, Evaluation.class);
                LogUtils.logd("evaluation", evaluation.toString());
                // The cast requires Evaluation.getData to return an ArrayList.
                final ArrayList<Question> list = (ArrayList<Question>) evaluation.getData();
                questionDBManager.insertList(list);
                if(!isLoadMore) {
                    // If the fragment was detached before the worker finished, getActivity() is
                    // null and the stored reply is not shown.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                // A refresh reopens paging that an earlier empty page had closed.
                                isLoadDone = false;
                                if(list.size() != 0) {
                                    mAdapter.setData(list);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    // An empty first page keeps the rows already on screen and
                                    // shows the empty view only when the cache was empty too.
                                    if(questionList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.setText("暂无评价");
                                        if (totalEvalutedCount == 0) {
                                            emptyView.setText(R.string.tip_no_evaluation);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                   if(getActivity() != null) {
                       getActivity().runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               isLoading = false;
                               if(list.isEmpty()) {
                                   // Only an empty page stops paging, until a refresh or a
                                   // failure clears it.
                                   isLoadDone = true;
                                   ToastUtils.showShort(getActivity(),"没有更多数据");
                                   mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
                               } else {
                                   mAdapter.addData(list);
                                   questionDBManager.insertList(list);
                               }
                           }
                       });
                   }
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mAdapter.getAllData() != null && !mAdapter.getAllData().isEmpty()) {
            // List positions run one ahead of adapter indices, so position 1 opens adapter item 0.
            Question question = (Question) mAdapter.getAllData().get(position - 1);
            Bundle bundle = new Bundle();
            // The chat screen gets the doctor as "sid", the asking user as "rid", the question id
            // as "qid" and the whole Question as a Serializable.
            bundle.putString("sid", question.getDoctor_id());
            bundle.putString("rid", question.getUser_id());
            bundle.putString("qid", question.getId());
            bundle.putSerializable("question", question);
            ActivityUtils.enterActivityWithBundle(getActivity(), QuestionChatActivity.class, bundle);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Detaching first and re-attaching only when a request starts keeps the footer visible
        // just while a page is loading.
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        if(!isLoading && !isLoadDone) {
            // For example, after page 1 has loaded, reaching the end requests page 2 with LIMIT
            // 10.
            page++;
            isLoadMore = true;
            isLoading = true;
            mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
            HttpRequestHelper.getInstance().getDoctorEvaluationList(getActivity(), evaluation, page, LIMIT, responseHandler);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Ignored while any request is in flight; page returns to 1 and isLoadMore is cleared so
        // the reply replaces the rows.
        if(!isLoading) {
            page = 1;
            isLoadMore = false;
            isLoading = true;
            HttpRequestHelper.getInstance().getDoctorEvaluationList(getActivity(), evaluation, page, LIMIT, responseHandler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_empty:
            case R.id.layout_network_error:
                // The empty text and the error layout both act as retry buttons by starting a
                // refresh on the list.
                mPullToRefreshListView.setRefreshing();
                break;
        }
    }
}
