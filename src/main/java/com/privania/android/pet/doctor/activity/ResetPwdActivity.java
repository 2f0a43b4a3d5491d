/*
 * Resets a password by phone number with an SMS verification code. getVerifyCode checks the phone,
 * asks the SMS SDK to send a code for country code 86, and starts a 60-second countdown on the
 * send button. clickConfirm checks the phone, the code and a password of 6 to 32 characters, shows
 * a progress dialog and sends the reset request, whose outcome comes back through the two response
 * handlers. The Timer and recLen are shared by the countdown ticks and onDestroy, which cancels
 * the timer and unregisters the SMS handlers.
 */
package com.privania.android.pet.doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.RegexUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.utils.VerificationCodeHandler;
import com.privania.android.pet.doctor.views.CleanEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends TitleBarActivity
        implements VerificationCodeHandler.OnVerifyCodeCallback {

    @Bind(R.id.et_phone)
    CleanEditText  phoneEdit;
    @Bind(R.id.et_verificode)
    CleanEditText  verifiCodeEdit;
    @Bind(R.id.et_password)
    CleanEditText  passwordEdit;
    @Bind(R.id.btn_send_verifi_code)
    Button         getVerifiCodeButton;

    /**
     * Seconds still to show; each tick displays this value before decrementing it, and it is reset
     * to 60 once it drops below 1.
     */
    private int recLen = 60; //60表示60秒
    /**
     * Replaced on every code request, because a cancelled Timer cannot schedule new tasks.
     */
    Timer       timer  = new Timer();
    /**
     * Created with the activity on the main thread; the timer thread posts button updates through
     * it so that views are touched only on the main thread.
     */
    Handler mHandler = new Handler();
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate returns, so the views are found only if the layout was
        // set during that call.
        ButterKnife.bind(this);
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_resetpwd);
    }

    @Override
    protected void initViews() {
        setMessageBarGone();
        // A missing or empty title leaves the title bar untouched.
        String title = getIntent().getExtras().getString("title");
        if (!TextUtils.isEmpty(title)) {
            setBackTitleBar(title);
        }
    }

    @Override
    protected void initData() {
        // Registers this activity for SMS verification callbacks; submitVerificationCodeCallback
        // below ignores them.
        PetApplication.getInstance().setSMSCodeVerificationHandler(this);
    }

    @OnClick(R.id.btn_send_verifi_code)
    public void getVerifyCode() {
        // When Utils.isFastDoubleClick returns true, the click is dropped entirely.
        if (!Utils.isFastDoubleClick()) {
            // 判断手机号是否正确
            phone = phoneEdit.getText().toString().trim();
            // Three checks share one tip: the phone is empty, shorter than 11 characters, or
            // rejected by RegexUtils.checkPhone. For example, the 10-digit "1380013800" stops at
            // the length check.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort(this, R.string.tip_please_input_phone);
            } else if (phone.length() < 11) {
                ToastUtils.showShort(this, R.string.tip_please_input_phone);
            } else if (!RegexUtils.checkPhone(phone)) {
                ToastUtils.showShort(this, R.string.tip_please_input_phone);
            } else {
                // 请求发送验证码
                SMSSDK.getVerificationCode("86", phone);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Tick k, at k seconds from k = 0, shows 60 - k and leaves recLen at 59 -
                        // k. At k = 59 the button shows 1, recLen becomes 0, and the button is
                        // restored about 59 seconds after the request.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getVerifiCodeButton.setText(String.format(
                                        getResources().getString(R.string.count_down), recLen--));
                                // The button is disabled and recoloured on every tick, not only on
                                // the first one.
                                getVerifiCodeButton.setClickable(false);
                                getVerifiCodeButton.setTextColor(Color.parseColor("#f3f4f8"));
                                getVerifiCodeButton.setBackgroundColor(Color.parseColor("#b1b1b3"));
                                if (recLen < 1) {
                                    // This cancels whatever Timer the field holds at that moment,
                                    // which is the one started by the latest request.
                                    timer.cancel();
                                    getVerifiCodeButton.setText("重新获取");
                                    getVerifiCodeButton.setTextColor(Color.parseColor("#b1b1b3"));
                                    getVerifiCodeButton
                                            .setBackgroundColor(Color.parseColor("#f3f4f8"));
                                    recLen = 60;
                                    getVerifiCodeButton.setClickable(true);
                                }
                            }
                        });

                    }
                };
                // An earlier countdown is stopped before a fresh Timer is created.
                timer.cancel();
                timer = new Timer();
                // A delay of 0 shows the first value immediately, and a period of 1000 ms gives
                // one tick per second.
                timer.schedule(task, 0, 1000); // 1s

            }
        }
    }

    @OnClick(R.id.btn_confirm)
    public void clickConfirm() {
        if (!Utils.isFastDoubleClick()) {

            // The password is not trimmed, so spaces count toward its 6 to 32 character limit.
            final String password = passwordEdit.getText().toString();
            // The phone is read again from the field here, trimmed as for the code request.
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
                // Both response handlers below dismiss this dialog before doing anything else.
                ProgressDialogUtils.getInstance().show(this, "正在请求...");
                HttpRequestHelper.getInstance()
                        .resetPasswordByPhone(this, phone, password, code, "86", responseHandler);
            }
        }
    }

    /**
     * 成功回调
     *
     * @param responeCode
     * @param response
     */
    @Override
    protected void handleOnSuccessResponseData(int responeCode, String response) {
        ProgressDialogUtils.getInstance().dismiss();
        // Only a 200 code counts as success here. Any other code just closes the dialog and leaves
        // the screen open. setResult(RESULT_OK) before finish tells the caller that the reset
        // succeeded.
        if (responeCode == 200) {
            ToastUtils.showShort(this, "修改成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 异常回调
     *
     * @param responeCode
     * @param response
     */
    @Override
    protected void handleOnFailureResponseData(int responeCode, String response) {
        // The dialog is dismissed before parsing, so it also closes when the body turns out not to
        // be JSON.
        ProgressDialogUtils.getInstance().dismiss();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            switch (code) {
                // This reads the "code" field of the failure body. A 200 here finishes without
                // setting a result. Other codes show nothing; a body that fails to parse shows the
                // server error tip.
                case 200:
                    ToastUtils.showShort(this, "修改成功");
                    finish();
                    break;
                case 400:
                    ToastUtils.showShort(this, "手机号未注册，请先注册");
                    break;
                case 412:
                    ToastUtils.showShort(this, R.string.tip_verifycode_error);
                    break;
                case 422:
                    ToastUtils.showShort(this, "手机号或密码错误，请重试");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(this, R.string.serve_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further countdown ticks once the screen is gone.
        timer.cancel();
        // 销毁短信验证回调
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void submitVerificationCodeCallback() {
        // 不在此方法处理
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is handed to the application object on every resume, not only on first
        // start.
        PetApplication.getInstance().addActivity(this);
    }

    /**
     * Overrides BaseActivity's handler on the main thread, so a SocketIOMessage never shows the
     * message bar here.
     */
    public void onEventMainThread(SocketIOMessage socketIOMessage) {
        setMessageBarGone();
    }

}
