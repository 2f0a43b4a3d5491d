/*
 * Shows the settings screen: it displays the size of the app's cached files, clears them on
 * request, opens the password, terms, about and website screens, and confirms logout through a
 * popup. Cache size is computed on a worker thread into cacheSizeFormat and then shown by a
 * main-thread Handler, both on first load and after each clean. Logout is a two-step flow:
 * clickExit shows the popup with this activity as its listener, and onClick reacts to the popup's
 * confirm button.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.global.Constants;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.DataCleanManager;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.views.LogoutPopupWindow;

/***
 * 设置
 */
public class SettingActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Bound in setActivityContentView(); stays null until ButterKnife.bind(this) runs there.
     */
    @Bind(R.id.tv_cache)
    TextView cacheTv;

    /**
     * Written by the size thread and read by the handler; it always holds the most recent computed
     * size text.
     */
    private String cacheSizeFormat;
    private LogoutPopupWindow logoutPopupWindow = null;


    @OnClick(R.id.layout_clean_cache)
    public void cleanCache() {
        // Clears the image loader cache and compressed image folders; after the toast the size is
        // measured again so the label shows the new value.
        DataCleanManager.cleanApplicationData(this, false, Constants.IMAGELOADER_CACHE_ABOLUTE_PATH, Constants.COMPRESS_IMAGE_ABOLUTE_PATH);
        ToastUtils.showShort(this, "清除缓存成功");
        setCacheSize();
    }

    /**
     * Runs on the main thread, so the label is updated there rather than from the worker; the
     * message's contents are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cacheTv.setText(cacheSizeFormat);
        }
    };

    /**
     * Measures the files, cache, image loader and compressed image directories on a new thread so
     * the screen is not blocked, then signals the handler. If measuring throws, the error is only
     * printed and the label keeps its old text.
     */
    private void setCacheSize() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    cacheSizeFormat = DataCleanManager.getFolderSize(getFilesDir().getPath(), getCacheDir().getPath(), Constants.IMAGELOADER_CACHE_ABOLUTE_PATH, Constants.COMPRESS_IMAGE_ABOLUTE_PATH);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @OnClick(R.id.layout_change_pwd)
    public void changeAccountPwd() {
        MobclickAgent.onEvent(this, "click_modify_pwd");
        Bundle bundle = new Bundle();
        bundle.putString("title", "修改账号密码");
        // The title is passed in the bundle so ResetPwdActivity shows the password-change wording.
        ActivityUtils.enterActivityWithBundle(this, ResetPwdActivity.class, bundle);
    }

    @OnClick(R.id.layout_user_rule)
    public void clickUserRule() {
        // Opens the user terms page in the in-app browser, passing the title and address as
        // extras.
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "https://api.vetcare.example/2.0.0/app/terms?type=doctor");
        startActivity(intent);
    }

    @OnClick(R.id.layout_aboutus)
    public void clickAbountUs() {
        ActivityUtils.enterActivity(this, AboutUsActivity.class);
    }

    @OnClick(R.id.layout_comment_me)
    public void clickCommentMe() {
        MobclickAgent.onEvent(this, "click_rate");
    }

    @OnClick(R.id.layout_privania)
    public void clickPrivania() {
        MobclickAgent.onEvent(this, "click_jump");
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("title", "宠伴客户端");
        intent.putExtra("url", "http://www.vetcare.example/");
        startActivity(intent);
    }

    @OnClick(R.id.layout_exit)
    public void clickExit() {
        // Created once on first use and then reused, so repeated taps show the same popup.
        if (logoutPopupWindow == null) {
            logoutPopupWindow = new LogoutPopupWindow(SettingActivity.this, this);
        }
        // The popup is anchored to the root layout of this screen.
        logoutPopupWindow.show(findViewById(R.id.layout_root));
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_setting);
        // Binding here, right after the layout is set, makes cacheTv and the row click handlers
        // available before initViews and initData run.
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        setBackTitleBar("设置", Color.WHITE, R.mipmap.ic_nav_back, getResources().getColor(R.color.main_color));
    }

    @Override
    protected void initData() {
        setCacheSize();
    }

    /**
     * Receives clicks from the logout popup, which is given this activity as its listener; only
     * the confirm button is acted on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                MobclickAgent.onEvent(this, "click_quit");
                // Logs the user out, then returns RESULT_OK so the caller knows logout happened
                // before this screen closes.
                Utils.logout(this);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup so it is not left showing after the activity is gone.
        if (logoutPopupWindow != null) {
            logoutPopupWindow.dismiss();
        }
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application object on every resume, not only on
        // creation.
        PetApplication.getInstance().addActivity(this);
    }
}
