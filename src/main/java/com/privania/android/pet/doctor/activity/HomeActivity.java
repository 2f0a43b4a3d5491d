/*
 * Hosts three tab fragments inside layout_content, switched from a bottom bar.
 * setActivityContentView inflates the layout, binds the views, adds the home fragment and starts
 * the update-check service. Each tab click resets the bar colours, highlights its own tab and sets
 * the title. It creates its fragment on first use, and addOrShowFragment hides the current
 * fragment before adding or showing the target, then records it in currentFragment. onNewIntent
 * jumps back to the home tab and posts a refresh event. Pressing back twice within two seconds
 * exits through PetApplication.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.fragments.HomeFragment;
import com.privania.android.pet.doctor.fragments.MeFragment;
import com.privania.android.pet.doctor.fragments.QuestionFragment;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.update.CheckAndUpdateAppService;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class HomeActivity extends TitleBarActivity {

    Fragment homeFragment;
    Fragment questionFragment;
    Fragment meFragment;
    /**
     * addOrShowFragment hides this fragment, so it has to be set before any tab switch;
     * setActivityContentView sets it when it first adds the home fragment.
     */
    Fragment currentFragment;


    @OnClick(R.id.layout_home)
    public void clickLayoutHome() {
        resetBottomBarColor();
        layoutHome.setBackgroundColor(Color.parseColor("#51bab7"));
        setOnlyTitleBar("首页");
        // Each tab fragment is created once and reused, so switching tabs shows the same instance
        // again.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), homeFragment);
    }


    @OnClick(R.id.layout_question)
    public void clickLayoutHealth() {
        resetBottomBarColor();
        layoutQuestion.setBackgroundColor(Color.parseColor("#51bab7"));
        setOnlyTitleBar("问答");
        if (questionFragment == null) {
            questionFragment = new QuestionFragment();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), questionFragment);
    }

    @OnClick(R.id.layout_me)
    public void clickLayoutMe() {
        resetBottomBarColor();
        layoutMe.setBackgroundColor(Color.parseColor("#51bab7"));
        setOnlyTitleBar("我的");
        if (meFragment == null) {
            meFragment = new MeFragment();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), meFragment);
    }

    @Bind(R.id.layout_home)
    RelativeLayout layoutHome;
    @Bind(R.id.layout_question)
    RelativeLayout layoutQuestion;
    @Bind(R.id.layout_me)
    RelativeLayout layoutMe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // performClick goes through the bound listener, so it runs clickLayoutHome with its colour
        // reset, title and fragment switch.
        layoutHome.performClick();
        //发送事件，刷新问题列表
        RefreshObject refreshObject = new RefreshObject();
        refreshObject.setMsgType("question");
        // Any EventBus subscriber to RefreshObject receives the "question" type.
        EventBus.getDefault().post(refreshObject);
    }

    @Override
    protected void setActivityContentView() {

        setContentView(R.layout.activity_home);
        // Binding must come after setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        initTitle();
        //fragment
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        checkUpdateAppVersion();
        // Adding only when it is not already attached keeps the home fragment from being added
        // twice.
        if (!homeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_content, homeFragment)
                    .commit();
            currentFragment = homeFragment;
            layoutHome.setBackgroundColor(Color.parseColor("#53bbb3"));
        }

    }

    /**
     * 检查软件版本更新
     */
    private void checkUpdateAppVersion() {
        StorageUtils.getString(getApplicationContext(), "last_app_update_time");
        // The current activity is registered before the update service starts.
        PetApplication.getInstance().setCurrentActivity(this);
        Intent update_software_intent = new Intent(this.getBaseContext(), CheckAndUpdateAppService.class);
        startService(update_software_intent);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    private void initTitle() {
        setOnlyTitleBar("首页");
    }

    private void resetBottomBarColor() {
        layoutHome.setBackgroundColor(Color.parseColor("#5acdca"));
        layoutQuestion.setBackgroundColor(Color.parseColor("#5acdca"));
        layoutMe.setBackgroundColor(Color.parseColor("#5acdca"));
    }

    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Returning early for the tab that is already shown avoids an empty hide-and-show
        // transaction.
        if (currentFragment == fragment) {
            return;
        }
        // For example, on the home tab, tapping Me the first time hides home and adds Me. Tapping
        // Home afterwards hides Me and shows the existing home fragment.
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.layout_content, fragment).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        currentFragment = fragment;
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // With a first press at time t, a second press at t+1500 ms exits. A second press at
            // t+2500 ms shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShort(getApplicationContext(), getString(R.string.press_again_to_exit));
                exitTime = System.currentTimeMillis();
            } else {
                PetApplication.getInstance().exit();
            }
            // Returning true consumes the back key, so the default back handling never finishes
            // this activity.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 6 with RESULT_OK opens LoginSelectActivity and closes this screen.
                case 6:
                    ActivityUtils.enterActivity(this, LoginSelectActivity.class);
                    HomeActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        PetApplication.getInstance().addActivity(this);
    }

}
