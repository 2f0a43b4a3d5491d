/*
 * Shows one pet case question to a doctor and lets them claim it over a socket. initData reads
 * sid, rid and qid from the intent extras and requests the question over HTTP. On success, Gson
 * parses it into mQuestion, and the pet line, symptom text, yes/no fields and a photo ViewPager
 * with one dot per photo are filled in. The ask button either emits a grab event or, when the
 * question's doctor id equals the stored user id, opens the chat directly. doctor_id, mQuestion
 * and pet are set only by the response, and the click handlers read them. Socket messages
 * delivered through EventBus update the new-message bar.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.BannerAdapter;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.event.ConnectTimeOut;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.talk.TalkUtils;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.ImageLoaderOptions;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CaseOfillnessDetailActivity extends TitleBarActivity {

    @Bind(R.id.tv_pet_nickname)
    TextView petTv;
    @Bind(R.id.fl_desc)
    FrameLayout descLayout;
    @Bind(R.id.tv_desc_short)
    TextView shortDescTv;
    @Bind(R.id.tv_desc_long)
    TextView longDescTv;
    @Bind(R.id.btn_toggle)
    Button toggleBtn;
    @Bind(R.id.tv_pet_appetite)
    TextView appetiteTv;
    @Bind(R.id.tv_whether_insect)
    TextView whetherInsectTv;
    @Bind(R.id.tv_whether_vaccine)
    TextView whetherVaccineTv;
    @Bind(R.id.btn_ask_question)
    Button answerBtn;
    @Bind(R.id.banner)
    ViewPager viewPager;
    @Bind(R.id.point_layout)
    LinearLayout indicatorLayout;

    /**
     * Makes the pre-draw listener measure the symptom views only once; the listener stays
     * registered and keeps firing on every later draw.
     */
    private boolean isInit = false;
    /**
     * True while the short symptom view is the visible one; clickToggle flips it after swapping
     * visibility.
     */
    private boolean isShowShortText = true;
    private String petId;
    /**
     * Stays null until a response sets it; clickAskQuestion treats null as unclaimed and starts a
     * grab, including when tapped before the response arrives.
     */
    private String doctor_id = null;
    private String rid;
    private String sid;
    private String qid;
    private Question mQuestion;
    /**
     * Set only from the response; clickPetLayout ignores taps while it is still null.
     */
    private Pet pet;
    private Socket mSocket;

    /**
     * One inflated page per photo, in photo order, so page index i matches indicator dot i.
     */
    private List<View> banners = new ArrayList<View>();

    @OnClick(R.id.btn_toggle)
    public void clickToggle() {
        if (isShowShortText) {
            shortDescTv.setVisibility(View.GONE);
            longDescTv.setVisibility(View.VISIBLE);
        } else {
            shortDescTv.setVisibility(View.VISIBLE);
            longDescTv.setVisibility(View.GONE);
        }

        toogleMoreButton(toggleBtn);
        isShowShortText = isShowShortText ? false : true;
    }

    /**
     * Relabels by comparing the current text to label_more: "more" becomes "less", and any other
     * text becomes "more". The pre-draw listener sets label_more first, so the first tap shows
     * "less".
     */
    private void toogleMoreButton(Button btn) {
        String text = (String) btn.getText();
        String moreText = getString(R.string.label_more);
        String lessText = getString(R.string.label_less);

        if (moreText.equals(text)) {
            btn.setText(lessText);
        } else {
            btn.setText(moreText);
        }
    }

    @OnClick(R.id.layout_pet)
    public void clickPetLayout() {

        MobclickAgent.onEvent(this, "click_charts");
        // Apart from the analytics event, nothing happens until the response has supplied a pet.
        if (pet != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("pet", pet);
            ActivityUtils.enterActivityWithBundle(this, PetDetailActivity.class, bundle);
        }

    }

    @OnClick(R.id.btn_ask_question)
    public void clickAskQuestion() {

        MobclickAgent.onEvent(this, "click_charts_answer");

        // A null doctor id triggers a grab; otherwise the stored user id decides whether this
        // screen may open the chat.
        if (doctor_id == null) {
            grabQuestion();
        } else {
            String userId = StorageUtils.getString(this, "user_id");
            // The user already owns the question, so the chat opens with the same extras and
            // comeFrom 3 that a successful grab passes.
            if (doctor_id.equals(userId)) {
                Bundle bundle = new Bundle();
                bundle.putString("sid", sid);
                bundle.putString("rid", rid);
                bundle.putString("qid", qid);
                bundle.putSerializable("question", mQuestion);
                bundle.putInt("comeFrom", 3);
                ActivityUtils.enterActivityWithBundle(this, QuestionChatActivity.class, bundle);
            } else {
                // Another doctor holds the question, so only a toast is shown.
                ToastUtils.showShort(this, "此单已被抢");
            }
        }
    }

    private void grabQuestion() {

        ProgressDialogUtils.getInstance().show(this, "正在抢单...");
        final JSONObject obj = TalkUtils.getGrabObject(sid, rid, qid, qid, this);
        LogUtils.loge("grabObj", obj.toString());
        mSocket.emit("evt", obj, new Ack() {

            @Override
            public void call(Object... args) {
                // The reply's first argument is read as a JSON object; a missing "err" child means
                // the grab succeeded.
                JSONObject errObj = (JSONObject) args[0];
                errObj = errObj.optJSONObject("err");

                if (errObj == null) {
                    MobclickAgent.onEvent(CaseOfillnessDetailActivity.this, "success_charts_answer");

                    // RefreshObject goes out on the default EventBus to whatever subscribes to it.
                    EventBus.getDefault().post(new RefreshObject());

                    Bundle bundle = new Bundle();
                    bundle.putString("sid", sid);
                    bundle.putString("rid", rid);
                    bundle.putString("qid", qid);
                    bundle.putSerializable("question", mQuestion);
                    bundle.putInt("comeFrom", 3);
                    ActivityUtils.enterActivityWithBundle(CaseOfillnessDetailActivity.this,
                            QuestionChatActivity.class, bundle);

                    // Finishing here means leaving the chat does not return to this grab screen.
                    CaseOfillnessDetailActivity.this.finish();

                } else {
                    String msg = errObj.optString("msg");
                    final int code = errObj.optInt("code");
                    // Only codes 1 and 5 show a toast and close the screen; any other code leaves
                    // it open, and only the dialog below is dismissed.
                    switch (code) {
                        case 1:
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.showShort(CaseOfillnessDetailActivity.this, "该单已被抢");
                                    CaseOfillnessDetailActivity.this.finish();
                                }
                            });

                            break;
                        case 5:

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.showShort(CaseOfillnessDetailActivity.this, "抢单失败");
                                    CaseOfillnessDetailActivity.this.finish();
                                }
                            });
                            break;
                    }

                }

                // Runs after every outcome, success included, so the dialog from the start of the
                // grab is always dismissed.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().dismiss();
                    }
                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setActivityContentView() {
        // The layout must be set before binding, because the binder looks up every bound id in it.
        setContentView(R.layout.activity_caseofillness);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {

        setBackTitleBar("病例详情");

        // Keeps the dots in step with swiping by refocusing them on each page selection.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Focuses the dot at current and resets every other dot; with zero or one dot the whole row is
     * hidden. Example: three photos, current 1: dots 0 and 2 get the normal drawable and dot 1 the
     * focused one.
     */
    private void setIndicator(int current) {
        int count = indicatorLayout.getChildCount();
        if (count <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                // The cast holds because generatePointIndicator adds only ImageViews to this
                // layout.
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                if (i == current) {
                    imageView.setBackgroundResource(R.drawable.point_indicator_focused);
                } else {
                    imageView.setBackgroundResource(R.drawable.point_indicator_normal);
                }
            }
        }
    }

    @Override
    public void initData() {
        // The socket is fetched here so it exists before any grab can be emitted. The dialog shown
        // next is dismissed by either response handler.
        mSocket = SocketIOMananger.getInstance(this).getSocket();
        ProgressDialogUtils.getInstance().show(this, "正在请求...");
        Bundle bundle = getIntent().getExtras();

        sid = bundle.getString("sid");
        rid = bundle.getString("rid");
        qid = bundle.getString("qid");

        // A missing isCanAnswer extra reads as false, which hides the answer button.
        boolean isCanAnswer = bundle.getBoolean("isCanAnswer");
        if (isCanAnswer) {
            answerBtn.setVisibility(View.VISIBLE);
        } else {
            answerBtn.setVisibility(View.GONE);
        }

        // The inherited responseHandler is passed in; the results are handled by the two overrides
        // below, and both dismiss the dialog.
        HttpRequestHelper.getInstance().getUserQuestionInfo(this, qid, responseHandler);

    }

    @Override
    protected void handleOnFailureResponseData(int code, String response) {
        ProgressDialogUtils.getInstance().dismiss();
    }

    @Override
    protected void handleOnSuccessResponseData(int code, String response) {
        ProgressDialogUtils.getInstance().dismiss();
        Gson gson = new Gson();
        // doctor_id and pet taken from the parsed question are what the click handlers later
        // check.
        mQuestion = gson.fromJson(response, Question.class);
        doctor_id = mQuestion.getDoctor_id();
        pet = mQuestion.getPet();
        StringBuffer sb = new StringBuffer();
        // Builds the pet line as nickname, breed name and age joined by slashes.
        sb.append(pet.getNickname())
                .append("/")
                .append(pet.getBreed().getName())
                .append("/")
                .append(TimeUtil.getPetAge(pet.getBirth()));
        String petInfo = sb.toString();
        petTv.setText(petInfo);

        // Both views get the same text; which one stays visible is decided later by comparing
        // their laid-out heights.
        shortDescTv.setText(mQuestion.getSymptom());
        longDescTv.setText(mQuestion.getSymptom());

        // Heights are still zero until layout, so measuring waits for a pre-draw pass. Returning
        // true lets each draw go ahead.
        ViewTreeObserver vto = descLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!isInit) {

                    if (mesureDescription(shortDescTv, longDescTv)) {
                        toggleBtn.setVisibility(View.VISIBLE);
                        toggleBtn.setText(R.string.label_more);
                    }

                    isInit = true;
                }

                return true;
            }
        });

        appetiteTv.setText(mQuestion.getAppetite());

        // Each flag is shown as a yes or no label.
        if (mQuestion.is_expelled()) {
            whetherInsectTv.setText("是");
        } else {
            whetherInsectTv.setText("否");
        }

        if (mQuestion.is_vaccinated()) {
            whetherVaccineTv.setText("是");
        } else {
            whetherVaccineTv.setText("否");
        }

        List<String> photoList = mQuestion.getPhoto_ids();

        final ArrayList<String> photoArray = new ArrayList<String>();
        // A null or empty photo list hides the pager, and no pages or dots are created.
        if (photoList == null || photoList.size() == 0) {
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);

            /**
             * 遍历图片
             */
            for (int i = 0; i < photoList.size(); i++) {
                photoArray.add("http://app.cdn.example/" + photoList.get(i));
            }

            if (photoList != null && !photoList.isEmpty()) {
                for (int i = 0; i < photoList.size(); i++) {
                    View banner = LayoutInflater.from(this).inflate(R.layout.item_banner, null,
                            false);
                    ImageView bannerImg = (ImageView) banner.findViewById(R.id.iv_banner);
                    // The loop index is copied into a final local so each page's click opens the
                    // browser at its own photo.
                    final int index = i;
                    bannerImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CaseOfillnessDetailActivity.this,
                                    ImageBrowserActivity.class);
                            intent.putExtra("photos", photoArray);
                            intent.putExtra("position", index);
                            startActivity(intent);
                        }
                    });
                    mImageLoader.displayImage(
                            "http://app.cdn.example/" + photoList.get(i), bannerImg,
                            ImageLoaderOptions.getImageOptions());
                    banners.add(banner);
                    // One dot is added per page, so the dot count equals the page count.
                    generatePointIndicator();
                }

                // Dot 0 is focused to match the pager's first page, and the adapter is set only
                // once every page and dot exists.
                setIndicator(0);
                viewPager.setAdapter(new BannerAdapter(banners));
            }
        }
    }

    private boolean mesureDescription(TextView shortView, TextView longView) {

        boolean result = false;

        int shortHeight = shortView.getHeight();
        int longHeight = longView.getHeight();

        if (longHeight > shortHeight) {
            shortView.setVisibility(View.VISIBLE);
            longView.setVisibility(View.GONE);
            result = true;
        } else {
            shortView.setVisibility(View.GONE);
            longView.setVisibility(View.VISIBLE);
        }

        return result;
    }

    // 游标
    public void generatePointIndicator() {

        // Each dot is a square whose side comes from the banner_point dimension, followed by a raw
        // 10-pixel left margin.
        int width = getResources().getDimensionPixelOffset(R.dimen.banner_point);

        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);

        params.leftMargin = 10;

        imageView.setBackgroundResource(R.drawable.point_indicator_normal);
        imageView.setLayoutParams(params);

        indicatorLayout.addView(imageView);

    }

    @Override
    public void onClickLeft() {
        // Cancels this activity's pending HTTP requests before the base class handles the title
        // bar's back action.
        HttpRequestHelper.getInstance().cancelRequest(this);
        super.onClickLeft();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application each time it resumes.
        PetApplication.getInstance().addActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onEventMainThread(ConnectTimeOut connectTimeOut) {

        ToastUtils.showShort(this, "抢单超时");
        ProgressDialogUtils.getInstance().dismiss();
    }

    @Override
    public void onEventMainThread(SocketIOMessage socketIOMessage) {

        JSONObject response = socketIOMessage.getResponse();

        // A message without a response object is ignored entirely, and the base class is not
        // called.
        if (response != null) {

            LogUtils.loge("message", response.toString());

            String receive_id = response.optString("rid");
            // The base class keeps the incoming message's ids for the message bar; sid, rid and
            // qid here stay those of the displayed question, which a grab or chat from this
            // screen uses. sid is the own user id.
            super.onEventMainThread(socketIOMessage);
            // A message addressed to this sid shows the new-message tip and stores flags that
            // reopen the message bar. Any other rid hides the bar and clears the notify flag.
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
}
