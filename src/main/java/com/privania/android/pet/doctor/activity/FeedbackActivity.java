/*
 * Shows the feedback conversation between a user and a doctor and lets the user post new messages.
 * initData reads both ids from the launching intent, and setListView then starts the list with a
 * locally built greeting entry. It then fetches the server's feedback list and appends it,
 * reversed, after that greeting. send posts the typed text through HttpRequestHelper with the
 * inherited responseHandler. handleOnSuccessResponseData parses a response string into one
 * Feedback and hands it to the adapter after a short delay. feedbackList and feedbackAdapter are
 * the shared state that every path writes to and redraws from.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FeedbackAdapter;
import com.privania.android.pet.doctor.db.FeedbackDBManager;
import com.privania.android.pet.doctor.entities.Feedback;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class FeedbackActivity extends TitleBarActivity implements View.OnClickListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Static, so one manager reference is shared by all instances; loadMsgData replaces it with a
     * new manager on each call.
     */
    private static FeedbackDBManager feedbackDBManager;
    /**
     * Stays 0 in this class, so loadMsgData always queries the first page for the doctor.
     */
    private static int page = 0;

    private String user_id;

    private String doctor_id;

    private EditText mEditTextContent;
    private PullToRefreshListView mListView;
    private Button sendButton;

    private FeedbackAdapter feedbackAdapter;

    private List<Feedback> feedbackList;
    private Feedback offcialFeedback;
    private boolean isFirstReply;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        setBackTitleBar("意见反馈", Color.WHITE, R.mipmap.ic_nav_back, getResources().getColor(R.color.main_color));

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        sendButton = (Button) findViewById(R.id.btn_send);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
    }

    private void setListView() {
        // The adapter is built on this same list, so later addAll calls only need
        // notifyDataSetChanged to show up.
        feedbackList = new ArrayList<Feedback>();
        //添加第一条初始化记录
        feedbackList.add(0, generateFirstFeedback());

        feedbackAdapter = new FeedbackAdapter(this, feedbackList);
        mListView.setAdapter(feedbackAdapter);
        // With only the greeting present, the count is 1 and this selects index 0.
        mListView.getRefreshableView().setSelection(feedbackAdapter.getCount() - 1);
        HttpRequestHelper.getInstance().getDoctorFeedbackList(this, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String json = new String(responseBody);
                    Type listType = new TypeToken<List<Feedback>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<Feedback> list;
                    try {
                        list = gson.fromJson(json, listType);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return;
                    }
                    // An empty body parses to null and adds nothing.
                    if (list == null) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // Server entries that carry a reply get the same come-message flag as the
                        // greeting; entries without a reply keep their parsed value.
                        if (list.get(i).getReply() != null) {
                            list.get(i).setIsComeMsg(true);
                        }
                    }
                    // Reverses the server order before appending, e.g. a server list [A, B, C]
                    // ends up as [greeting, C, B, A].
                    Collections.reverse(list);
                    feedbackList.addAll(list);
                    feedbackAdapter.notifyDataSetChanged();
                    // Scrolls to the newest row, which is now the last one appended.
                    mListView.getRefreshableView().setSelection(feedbackAdapter.getCount() - 1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }


    @Override
    public void initData() {
        // The launching intent must carry extras holding "user_id" and "doctor_id".
        Bundle bundle = getIntent().getExtras();
        user_id = bundle.getString("user_id");
        doctor_id = bundle.getString("doctor_id");
        // Runs after both ids are set, because generateFirstFeedback copies them into the
        // greeting.
        setListView();
    }

    /**
     * 初始化一个第一条的默认数据
     */
    private Feedback generateFirstFeedback() {
        Feedback feedback = new Feedback();
        feedback.setUser_id(user_id);
        feedback.setDoctor_id(doctor_id);
        feedback.setIsComeMsg(true);
        feedback.setReply(getString(R.string.first_reply));
        feedback.setContent("");
        // The flag is read on every call, but the timestamp below is written only while the flag
        // is still set.
        isFirstReply = StorageUtils.getFirstReply(this, "is_first_reply");
        if (isFirstReply) {
            //第一次不是初始化数据，否则每次都是初始化数据时间
            StorageUtils.save(this, "is_first_reply", false);
            // Stored as an int in seconds, as the adapter reads created_at.
            StorageUtils.save(this, "is_first_reply_time", (int) (TimeUtil.getCurrentTime(this) / 1000));
        }
        // Both times come from the stored seconds value, so the greeting keeps the same time on
        // every later visit; for example, 1,234,567,890,123 ms was saved as 1,234,567,890.
        feedback.setCreated_at(StorageUtils.getInt(this, "is_first_reply_time"));
        feedback.setUpdated_at(StorageUtils.getInt(this, "is_first_reply_time"));
        return feedback;
    }

    /**
     * 载入第一页的聊天数据
     */
    private List<Feedback> loadMsgData() {
        feedbackDBManager = new FeedbackDBManager(this);
        // The page number comes from the static page field.
        List<Feedback> feedbackList = feedbackDBManager.queryFeedbackListForId(doctor_id, page);
        LogUtils.loge("list", feedbackList.toString());
        return feedbackList;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 发送了信息
     */
    public void send(View view) {
        // The network check comes first, so offline taps only show a toast and leave the typed
        // text in place.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String contString = mEditTextContent.getText().toString();  //发送信息
            // The reply field is always sent empty for a user-side post.
            String reply = "";
            // Empty input sends nothing and does not clear the field.
            if (contString.length() > 0) {
                mEditTextContent.setText("");
                HttpRequestHelper.getInstance().postDoctorFeedback(this, user_id, doctor_id, contString, reply, responseHandler);
            }
        } else {
            ToastUtils.showShort(this, R.string.tip_network_error);
        }
    }

    private void addMessageToList(final Feedback feedback) {
        // The Handler is tied to the looper of the thread that calls this method, and the update
        // runs 300 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //在这里更新UI
                feedbackAdapter.updateMsg(feedback);
                // Keeps the newest message in view after the adapter takes the new entry.
                mListView.getRefreshableView().setSelection(feedbackAdapter.getCount() - 1);
            }
        }, 300);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleOnSuccessResponseData(int statusCode, String responseString) {
        Gson gson = new Gson();
        Feedback feedback = gson.fromJson(responseString, Feedback.class);
        // A null parse result, such as from an empty response string, adds nothing to the list.
        if (feedback != null) {
            addMessageToList(feedback);
        }
    }

    @Override
    protected void handleOnFailureResponseData(int statusCode, String responseString) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with PetApplication again on every resume.
        PetApplication.getInstance().addActivity(this);
    }
}
