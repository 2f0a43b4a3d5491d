/*
 * Shows the phone-and-password login screen, validates the input, sends the login request and, on
 * status 200, caches the returned doctor profile in StorageUtils before choosing where to go.
 * clickLogin checks the network and checkInput, opens a progress dialog and passes
 * loginResponseHandler to HttpRequestHelper, and the handler closes that dialog on success or
 * failure. The two flags read in initData decide whether a successful login opens HomeActivity
 * itself or returns RESULT_OK to whatever started this screen.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Doctor;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.fragments.AccountBlockedDialogFragment;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.KeyboardUtils;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.RegexUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TitleBarActivity {
    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Both flags come from the launching intent in initData, and either one being true makes a
     * successful login open HomeActivity instead of handing back a result.
     */
    private boolean isLoginOtherPlace;
    private boolean isAccountBlocked;

    /**
     * These fields are package-visible because LoginActivity$$ViewBinder assigns them directly.
     */
    @Bind(R.id.et_phone)
    EditText phoneEdit;
    @Bind(R.id.et_password)
    EditText passwordEdit;

    @OnClick(R.id.tv_forget_password)
    public void clickForgetPwd() {
        MobclickAgent.onEvent(this, "click_forget_pwd");
        Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "重置密码");
        intent.putExtras(bundle);
        startActivityForResult(intent, 8);
    }


    // 登录
    private AsyncHttpResponseHandler loginResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtils.logd(TAG, "OnSucess" + new String(responseBody));
            ProgressDialogUtils.getInstance().dismiss();
            String response = new String(responseBody);
            if (!TextUtils.isEmpty(response)) {
                switch (statusCode) {
                    case 200:
                        Gson gson = new Gson();
                        Doctor doctor = gson.fromJson(response, Doctor.class);
                        // The raw JSON is kept under doctor_info so that later screens such as
                        // MyEvaluationActivity can parse the whole profile. The keys below cache
                        // single fields, and the satisfaction object is expected in the response
                        // because its getters are called without a null check.
                        StorageUtils.save(getApplicationContext(), "doctor_info", response);
                        StorageUtils.save(getApplicationContext(), "logined", true);
                        StorageUtils.save(getApplicationContext(), "user_id", doctor.getId());
                        // LoginSelectActivity reads status after RESULT_OK to pick the next
                        // screen.
                        StorageUtils.save(getApplicationContext(), "status", doctor.getStatus());
                        StorageUtils.save(getApplicationContext(), "nickname", doctor.getNickname());
                        StorageUtils.save(getApplicationContext(), "sex", doctor.getSex());
                        StorageUtils.save(getApplicationContext(), "avatar", doctor.getAvatar_id());
                        StorageUtils.save(getApplicationContext(), "session_token", doctor.getSession_token());
                        StorageUtils.save(getApplicationContext(), "total_comment", doctor.getSatisfaction()
                                .getTotal());
                        StorageUtils.save(getApplicationContext(), "very_satisfied", doctor.getSatisfaction()
                                .getVery_satisfied());
                        StorageUtils.save(getApplicationContext(), "satisfied", doctor.getSatisfaction().getMild());
                        StorageUtils.save(getApplicationContext(), "not_satisfied", doctor.getSatisfaction()
                                .getNot_satisfied());
                        StorageUtils.save(getApplicationContext(), "phone", doctor.getPhone());

                        KeyboardUtils.hideSoftKeyboard(LoginActivity.this, phoneEdit);
                        MobclickAgent.onEvent(LoginActivity.this, "success_login");
                        // 医生账号被锁定
                        if (doctor.getStatus() == 4) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            DialogFragment newFragment = AccountBlockedDialogFragment.newInstance(
                                    getString(R.string.tip_account_blocked), true);
                            newFragment.show(getSupportFragmentManager(), "blocked");
                            ft.commit();
                        } else {
                            // The toast is posted through runOnUiThread so it shows on the main
                            // thread, whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(LoginActivity.this, "登录成功");
                                }
                            });
                            // 如果是在别处登录 或者 医生账号被锁定 直接跳转到主界面
                            if (isLoginOtherPlace || isAccountBlocked) {
                                // This clears the stored flag that LoginSelectActivity sets to
                                // true for status 4.
                                StorageUtils.save(getApplicationContext(), "is_account_blocked", false);
                                ActivityUtils.enterActivity(LoginActivity.this, HomeActivity.class);
                            } else {
                                // A caller such as LoginSelectActivity, using request code 4, then
                                // routes on the stored status.
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                        break;
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ProgressDialogUtils.getInstance().dismiss();
            if (responseBody != null) {
                try {
                    String response = new String(responseBody);
                    // 响应不是合法 JSON 时不提示
                    new JSONObject(response);
                    switch (statusCode) {
                        case 400:
                            ToastUtils.showShort(LoginActivity.this, "用户不存在");
                            break;
                        case 401:
                            ToastUtils.showShort(LoginActivity.this, "手机号或密码错误，请重试");
                            break;
                        case 500:
                            ToastUtils.showShort(LoginActivity.this, "服务器异常");
                            break;
						case 422:
							ToastUtils.showShort(LoginActivity.this, "手机号未注册，请注册");
							break;
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
    };

    @OnClick(R.id.btn_login)
    public void clickLogin() {
        MobclickAgent.onEvent(this, "click_login");
        // 网络连接判断
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The phone is trimmed before it is checked and sent, but the password is sent exactly
            // as typed, so spaces count toward it.
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (checkInput(phone, password)) {
                // Both onSuccess and onFailure of loginResponseHandler close the dialog opened
                // here.
                ProgressDialogUtils.getInstance().show(LoginActivity.this, R.string.tip_requesting);
                HttpRequestHelper.getInstance().login(LoginActivity.this, phone, password, loginResponseHandler);
            }
        } else {
            ToastUtils.showShort(this, R.string.tip_network_error);
        }
    }

    /**
     * Checks run in this order: empty phone, phone format via RegexUtils, then empty password, and
     * the first failure shows one toast and returns false. For example, a valid phone with an
     * empty password shows only the password prompt, while a badly formatted phone gets the same
     * phone-or-password error text used for wrong credentials.
     */
    private boolean checkInput(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(LoginActivity.this, R.string.tip_please_input_phone);
            return false;
        } else if (!RegexUtils.checkPhone(phone)) {
            ToastUtils.showShort(LoginActivity.this, R.string.tip_phone_or_pwd_error);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(LoginActivity.this, R.string.tip_please_input_password);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        setMessageBarGone();
        initTitle();
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Both extras default to false, so a launch without them returns a result instead of
        // opening HomeActivity.
        isLoginOtherPlace = getIntent().getBooleanExtra("login_other_place", false);
        isAccountBlocked = getIntent().getBooleanExtra("isAccountBlocked", false);
    }

    private void initTitle() {
        ImageView button = new ImageView(this);
        button.setImageResource(R.mipmap.ic_login_back);
        setTitleLeft(button);
    }

    @Override
    public void onClickLeft() {
        // Finishing without setResult hands the caller RESULT_CANCELED, so LoginSelectActivity
        // does nothing.
        finish();
    }

    @Override
    public void onClickMiddle() {
    }

    @Override
    public void onClickRight() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the message bar again each time a SocketIOMessage event arrives, as initViews does on
     * creation.
     */
    public void onEventMainThread(SocketIOMessage socketIOMessage) {
        setMessageBarGone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the reset started by clickForgetPwd. Only a successful reset closes
        // this screen, with no result set, while a cancelled reset leaves it open.
        if (requestCode == 8 && resultCode == RESULT_OK)
            finish();
    }
}
