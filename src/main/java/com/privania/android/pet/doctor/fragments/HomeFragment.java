/*
 * Lists questions fetched with getDoctorFreeQuestionList and lets the doctor grab one over the
 * Socket.IO connection. Paging is cursor based: refresh sends cursor "0" and replaces the adapter
 * rows, while load-more sends the id of the last row and appends the reply. The base-class flags
 * isLoading and isLoadMore keep the two from overlapping and tell handleOnSuccessResponseData
 * which case a reply belongs to. The fragment registers with EventBus in onCreate and unregisters
 * in onDestroy, reloading on RefreshObject events for new or grabbed questions and closing the
 * grab dialog on ConnectTimeOut. A successful grab reloads the list and opens
 * QuestionChatActivity.
 */
package com.privania.android.pet.doctor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.CaseOfillnessDetailActivity;
import com.privania.android.pet.doctor.activity.QuestionChatActivity;
import com.privania.android.pet.doctor.adapters.CaseOfillnessAdapter;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.event.ConnectTimeOut;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.talk.TalkUtils;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class HomeFragment extends BaseV4Fragment implements CaseOfillnessAdapter.OnCaseClickListener, View.OnClickListener {

    /**
     * Kept as a string because the request helper takes the cursor and the limit as strings.
     */
    private static final String LIMIT = "10";
    private static final String TAG = "HomeFragment";
    private List<Question> questionList = new ArrayList<>();
    private CaseOfillnessAdapter mAdapter; //自定义的adapter
    private String cursor;
    private RelativeLayout networkErrorLayout;
    /**
     * Taken from the SocketIOMananger singleton in initData; onClickAskQuestion emits on it, so
     * initData must run before any grab.
     */
    private Socket mSocket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both onEventMainThread handlers
        // receive events for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Creates the list and adapter before initData can call refresh or onRefreshComplete.
        initListView(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_footer, null);
        emptyView = view.findViewById(R.id.tv_empty);
        emptyView.setOnClickListener(this);
        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.layout_network_error);
        networkErrorLayout.setOnClickListener(this);
    }

    // 初始化数据
    @Override
    public void initData() {
        mSocket = SocketIOMananger.getInstance(getActivity()).getSocket();
        // Offline, the error layout replaces the empty view and the refresh indicator closes;
        // online, page one is requested at once.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();

        } else {
            networkErrorLayout.setVisibility(View.GONE);
            refresh();
        }
    }

    @Override
    protected void handleOnFailureResponseData(String response) {
        // Any failure closes the indicator, drops the footer and clears isLoading; 401 also posts
        // LogoutObject, and any other code, or a body that isn't JSON, shows the generic
        // network-error toast.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        isLoading = false;
        try {
            int code = new JSONObject(response).optInt("code");
            switch (code) {
                case 401:
                    ToastUtils.showShort(getActivity(), "验证信息错误");
                    EventBus.getDefault().post(new LogoutObject());
                    break;
                default:
                    ToastUtils.showShort(getActivity(), R.string.tip_network_error);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(getActivity(), R.string.tip_network_error);
        }
    }

    @Override
    protected void handleOnSuccessResponseData(String response) {
        mPullToRefreshListView.onRefreshComplete();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps List<Question> available at runtime, which Gson
        // needs to build Question objects instead of maps.
        Type listType = new TypeToken<List<Question>>() {
        }.getType();
        // This local list shadows the field of the same name; only the reply is used below.
        List<Question> questionList = gson.fromJson(response, listType);
        if (!isLoadMore) { // 刷新
            // On refresh the old rows are cleared first, so an empty reply leaves an empty list
            // with the empty view showing.
            mAdapter.getQuestionList().clear();
            if (questionList.size() == 0 && mAdapter.getQuestionList().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                mAdapter.refreshList(questionList);
            }
            isLoading = false; 
        }
        else { // 加载更多
            // There is no done flag here, so an empty page only shows the toast and reaching the
            // end again sends another request with the same cursor.
            if (questionList.size() == 0) {
                ToastUtils.showShort(getActivity(), "没有更多数据");
            }
            mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
            mAdapter.addListToFooter(questionList);
            isLoading = false; 
        }

    }

    private void initListView(View view) {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_caseofillness);
        mAdapter = new CaseOfillnessAdapter(getActivity(), this);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void onClickAskQuestion(final Question questionObj) { //抢单
        // Logs a "click_answer" event to Umeng analytics, and "success_answer" below once the
        // server accepts the grab.
        MobclickAgent.onEvent(getActivity(), "click_answer");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShort(getActivity(), R.string.tip_network_error);
        } else {
            ProgressDialogUtils.getInstance().show(getActivity(), "正在抢单...");
            // sid is the logged-in doctor from storage, rid the asker and qid the question id; qid
            // fills two arguments of getGrabObject.
            final String sid = StorageUtils.getString(getActivity(), "user_id");
            final String rid = questionObj.getUser_id();
            final String qid = String.valueOf(questionObj.getId());
            JSONObject obj = TalkUtils.getGrabObject(sid, rid, qid, qid, getActivity());
            LogUtils.loge("grabObj", obj.toString());
            // The Socket.IO ack runs off the UI thread, so each view, toast or dialog change
            // inside it is posted with runOnUiThread.
            mSocket.emit("evt", obj, new Ack() {
                @Override
                public void call(final Object... args) {
                    // The reply is the first ack argument, and a missing "err" object means the
                    // grab succeeded.
                    JSONObject jsonObj = (JSONObject) args[0];
                    JSONObject errObj = jsonObj.optJSONObject("err");
                    if (errObj == null) {
                        MobclickAgent.onEvent(getActivity(), "success_answer");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads the list on the UI thread while the chat screen opens
                                // for the grabbed question with comeFrom 3.
                                mPullToRefreshListView.setRefreshing();
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("sid", sid);
                        bundle.putString("rid", rid);
                        bundle.putString("qid", qid);
                        bundle.putSerializable("question", questionObj);
                        bundle.putInt("comeFrom", 3);
                        ActivityUtils.enterActivityWithBundle(getActivity(), QuestionChatActivity.class, bundle);
                    } else {
                        errObj.optString("msg");
                        // Code 1 shows that the question was already grabbed and code 5 a generic
                        // grab failure; other codes show no toast.
                        int code = errObj.optInt("code");
                        switch(code) {
                            case 1:
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(getActivity(), "该单已被抢");
                                    }
                                });
                                break;
                            case 5:
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(getActivity(), "抢单失败");
                                    }
                                });
                                break;
                        }
                    }
                    // The progress dialog closes whatever the outcome.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.getInstance().dismiss();
                        }
                    });
                    LogUtils.loge("grab success", jsonObj.toString());
                }
            });
        }

    }

    @Override
    public void onLastItemVisible() {
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            if (!isLoading) {
                isLoadMore = true;
                isLoading = true; // 不重复进行加载下一页的操作了
                mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
                // Removing before adding keeps exactly one footer attached during the load.
                mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
                // The cursor is the id of the last adapter row, so rows ending with id 57 send
                // cursor "57"; the adapter must hold at least one row.
                String cursor = String.valueOf(mAdapter.getItem(mAdapter.getCount() - 1).getId());   //在请求之前应该设置
                HttpRequestHelper.getInstance().getDoctorFreeQuestionList(getActivity(),cursor,LIMIT,responseHandler);
            }
        } else {
            // Offline, nothing is requested and the loading state is undone.
            ToastUtils.showShort(getActivity(), R.string.tip_network_error);
            mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
            mPullToRefreshListView.onRefreshComplete();
            isLoading = false;
        }
    }

    /*
        * 列表item点击事件
        */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the loading footer, one past the last row, opens nothing.
        if (position > mAdapter.getCount()) {
            return;
        }
        // Positions run one ahead of adapter indices, so position 1 opens item 0.
        Question question = mAdapter.getItem(position - 1);
        Bundle bundle = new Bundle();
        bundle.putString("sid", StorageUtils.getString(getActivity(), "user_id"));
        bundle.putString("rid", question.getUser_id());
        bundle.putString("qid", question.getId());
        // Opens the detail screen with answering allowed, and with sid taken from storage rather
        // than from the question.
        bundle.putBoolean("isCanAnswer", true);
        ActivityUtils.enterActivityWithBundle(getActivity(), CaseOfillnessDetailActivity.class, bundle);
    }

    /*
     * 刷新监听
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            // Ignored while a request is in flight; clearing isLoadMore makes the reply replace
            // the rows.
            if (!isLoading) {
                isLoadMore = false;
                isLoading = true; //不重复进行加载下一页的操作了
                this.refresh();
            }
        } else {
            ToastUtils.showShort(getActivity(), R.string.tip_network_error);
            mPullToRefreshListView.onRefreshComplete();
            isLoading = false;
        }
    }


    private void refresh(){
        // Sends cursor "0" in place of a row id; the reply is treated as a refresh only if
        // isLoadMore is false when it arrives.
        HttpRequestHelper.getInstance().getDoctorFreeQuestionList(getActivity(),String.valueOf(0),LIMIT,responseHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_empty:
            case R.id.layout_network_error:
                // The empty view and the error layout act as retry buttons.
                mPullToRefreshListView.setRefreshing();
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted RefreshObject; only the new-question
     * and grab-notify types reload, a null type is ignored, and isLoading is not checked.
     */
    public void onEventMainThread(RefreshObject refreshObject){
        if(refreshObject.getMsgType() != null && (refreshObject.getMsgType().equals(SocketIOMananger.MSG_NEW_QUESTION) || refreshObject.getMsgType().equals(SocketIOMananger.MSG_QUESTION_GRAP_NOTIFY))){
            isLoadMore = false;
            refresh();
        }

    }

    public void onEventMainThread(ConnectTimeOut connectTimeOut) {
        // Keeps the dialog shown by onClickAskQuestion from staying up after a connection timeout.
        ProgressDialogUtils.getInstance().dismiss();
    }
}
