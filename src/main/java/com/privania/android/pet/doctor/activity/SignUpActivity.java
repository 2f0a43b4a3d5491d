/*
 * Runs phone-number sign-up: the user requests an SMS code, enters it with a password, and the
 * form is validated before a registration request is sent. Requesting a code starts a 60-step
 * countdown on the send button, driven by a java.util.Timer whose ticks are posted to the main
 * thread through mHandler. The request's outcome arrives in the two response overrides: success
 * stores the login state and moves to the finish screen, failure maps server codes to toasts.
 * Views are bound in initData(), so they are usable only after it runs.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.RegexUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.utils.VerificationCodeHandler;
import com.privania.android.pet.doctor.views.CleanEditText;
import com.privania.android.pet.doctor.views.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 注册页面
 */
public class SignUpActivity extends TitleBarActivity implements VerificationCodeHandler.OnVerifyCodeCallback {

    @Bind(R.id.et_phone)
    CleanEditText phoneEdit;
    @Bind(R.id.et_verificode)
    CleanEditText verifiCodeEdit;
    @Bind(R.id.et_password)
    CleanEditText passwordEdit;
    @Bind(R.id.btn_send_verifi_code)
    Button getVerifiCodeButton;

    /**
     * Seconds left in the countdown, shared by successive timer ticks; reset to 60 when the
     * countdown ends.
     */
    private int recLen = 60;
    /**
     * Replaced on each code request because a cancelled Timer cannot schedule again.
     */
    Timer timer = new Timer();
    Handler mHandler = new Handler();

    /**
     * Last phone number a code was requested for.
     */
    private String phone;

    @OnClick(R.id.tv_user_rule)
    public void clickUserRule() {
        Intent intent = new Intent(this, BrowserActivity.class);
        // Opens the terms page in the in-app browser without a title extra.
        intent.putExtra("url", "https://api.vetcare.example/2.0.0/app/terms?type=doctor");
        startActivity(intent);
    }


    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_signup);
    }

    @Override
    protected void initViews() {
        setMessageBarGone();
        initTitle();
    }

    @Override
    protected void initData() {
        // ButterKnife is bound here rather than in setActivityContentView, so the form fields stay
        // null until initData runs.
        ButterKnife.bind(this);
        // Registers this activity as the receiver of SMS verification callbacks.
        PetApplication.getInstance().setSMSCodeVerificationHandler(this);
    }

    private void initTitle() {
        ImageView button = new ImageView(this);
        button.setImageResource(R.mipmap.ic_login_back);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_layout);
        titleBar.setLeft(button);
        titleBar.setBackgroundColor(Color.WHITE);
        // The whole title bar, not only the back image, gets the activity as its click listener.
        titleBar.setOnClickListener(this);
    }

    @OnClick(R.id.btn_send_verifi_code)
    public void getVerifyCode() {
        // Returns early on a second tap in quick succession, before reading or validating the
        // phone number.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // The three checks below give the same toast: empty, shorter than 11 characters, or
        // rejected by RegexUtils.checkPhone.
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, R.string.tip_please_input_phone);
        } else if (phone.length() < 11) {
            ToastUtils.showShort(this, R.string.tip_please_input_phone);
        } else if (!RegexUtils.checkPhone(phone)) {
            ToastUtils.showShort(this, R.string.tip_please_input_phone);
        } else {
            //发送验证码
            SMSSDK.getVerificationCode("86", phone);
            // Each tick shows recLen, then decrements it: the first tick shows 60 and leaves 59,
            // and the tick that shows 1 leaves 0, which ends the countdown after 60 ticks, about
            // 59 seconds.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on the Timer's own thread, so the button changes are posted
                    // to the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getVerifiCodeButton.setText(String.format(getResources().getString(R.string.count_down), recLen--));
                            // The button stays unclickable for the whole countdown, so a new
                            // request cannot start until the reset below.
                            getVerifiCodeButton.setClickable(false);
                            getVerifiCodeButton.setTextColor(Color.parseColor("#f3f4f8"));
                            getVerifiCodeButton.setBackgroundColor(Color.parseColor("#b1b1b3"));
                            if (recLen < 1) {
                                timer.cancel();
                                getVerifiCodeButton.setText("重新获取");
                                getVerifiCodeButton.setTextColor(Color.parseColor("#b1b1b3"));
                                getVerifiCodeButton.setBackgroundColor(Color.parseColor("#f3f4f8"));
                                // Resetting to 60 lets the next request count down from the start
                                // again.
                                recLen = 60;
                                getVerifiCodeButton.setClickable(true);
                            }
                        }
                    });
                }
            };
            // Cancels any countdown still running before starting a fresh timer; the first tick
            // runs at once, then one per 1000 ms.
            timer.cancel();
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        }
    }


    @OnClick(R.id.btn_create_account)
    public void createAccount() {
        // The analytics event is logged before the double-click check, so it is recorded even for
        // ignored taps.
        MobclickAgent.onEvent(this, "click_register");
        if (Utils.isFastDoubleClick()) {
            return;
        }
        String password = passwordEdit.getText().toString();
        // This local phone shadows the field, so the value checked and sent here is read fresh
        // from the input.
        String phone = phoneEdit.getText().toString().trim();
        String code = verifiCodeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, R.string.tip_please_input_phone);
        } else if (phone.length() < 11) {
            ToastUtils.showShort(this, R.string.tip_please_input_phone);
        } else if (!RegexUtils.checkPhone(phone)) {
            ToastUtils.showShort(this, R.string.tip_please_input_phone);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, R.string.tip_verifycode_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, R.string.tip_please_input_password);
        } else if (password.length() < 6) {
            ToastUtils.showShort(this, R.string.tip_password_error);
        } else if (password.length() > 32) {
            ToastUtils.showShort(this, R.string.tip_password_error);
        } else {
            // The progress dialog shown here is dismissed at the start of both response overrides
            // below.
            ProgressDialogUtils.getInstance().show(this, "正在请求...");
            // The code is sent with the country code 86, the same one used to request it.
            HttpRequestHelper.getInstance().registerByPhone(this,code,"86", phone, password, responseHandler);
        }

    }

    //下面为第三方短信验证需要实现的方法

    /**
     * 提交验证码回调成功
     */
    @Override
    public void submitVerificationCodeCallback() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick posts changes to a destroyed screen, and removes all
        // SMSSDK event handlers.
        timer.cancel();
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    protected void handleOnFailureResponseData(int responseCode, String response) {
        ProgressDialogUtils.getInstance().dismiss();
        // A body that is not JSON shows the generic server error toast; codes other than 422 and
        // 412 show no message.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            switch (code) {
                case 422:
                    JSONObject object = jsonObject.optJSONObject("fields");
                    // Under code 422, a phone field value of 535 means the number is already
                    // registered.
                    if (object.optInt("phone") == 535) {
                        ToastUtils.showShort(this, "该手机已注册，请登录");
                    }
                    break;
                case 412:
                    ToastUtils.showShort(this, R.string.tip_verifycode_error);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(this, R.string.serve_error);
        }

    }

    @Override
    protected void handleOnSuccessResponseData(int responseCode, String response) {
        ProgressDialogUtils.getInstance().dismiss();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(response);
            // Only 200 or 201 count as success; any other code just closes the progress dialog and
            // keeps the user on the form.
            if (responseCode == 200 || responseCode == 201) {
                String userId = jsonObj.optString("id");
                String sessionToken = jsonObj.optString("session_token");
                // Marks the user as logged in and keeps the id and session token; optString gives
                // an empty string for a missing key.
                StorageUtils.save(getApplicationContext(), "logined", true);
                StorageUtils.save(getApplicationContext(), "user_id", userId);
                StorageUtils.save(getApplicationContext(), "session_token", sessionToken);
                MobclickAgent.onEvent(this, "success_register");
                ActivityUtils.enterActivity(this, SignUpFinishActivity.class);
                // Closes sign-up so back navigation from the finish screen does not return to the
                // filled form.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PetApplication.getInstance().addActivity(this);
    }

    /**
     * Hides the message bar whenever a SocketIOMessage is delivered to this method on the main
     * thread.
     */
    public void onEventMainThread(SocketIOMessage socketIOMessage) {
        setMessageBarGone();
    }

}
