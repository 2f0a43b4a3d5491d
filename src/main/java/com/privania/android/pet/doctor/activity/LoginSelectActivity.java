/*
 * Offers a choice between logging in and registering on a full-screen page without a title, and
 * opens LoginActivity or SignUpActivity for a result. When login returns RESULT_OK, it reads the
 * status that LoginActivity stored and sends the user to the screen for that account state,
 * updating the stored blocked flag along the way. Only status 2 also closes this page.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.fragments.AccountBlockedDialogFragment;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;

public class LoginSelectActivity extends FragmentActivity {
    @OnClick(R.id.btn_login)
    public void clickLogin() {
        // Request code 4 is the only one onActivityResult acts on, so the result of registration
        // with code 5 is ignored.
        ActivityUtils.enterActivityForResult(this, LoginActivity.class, 4);
    }

    @OnClick(R.id.btn_register)
    public void clickRegister() {
        ActivityUtils.enterActivityForResult(this, SignUpActivity.class, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loginselect);
        ButterKnife.bind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves this page unchanged.
        if (resultCode == RESULT_OK && requestCode == 4) {
            // LoginActivity's success handler writes status just before returning RESULT_OK, and a
            // value outside 0, 1, 2, 4 and 5 matches no case.
            int status = StorageUtils.getInt(this, "status");
            switch (status) {
                case 2: // 直接进入主界面
                    StorageUtils.save(this, "is_account_blocked", false);
                    ActivityUtils.enterActivity(this, HomeActivity.class);
                    finish();
                    break;
                case 0:
                    StorageUtils.save(this, "is_account_blocked", false);
                    ActivityUtils.enterActivity(this, SignUpFinishActivity.class);
                    break;
                // Statuses 1 and 5 open the same screen and differ only in the status they pass
                // along.
                case 1:
                    StorageUtils.save(this, "is_account_blocked", false);
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 1);
                    ActivityUtils.enterActivityWithBundle(this, SignUpSuccessActivity.class, bundle);
                    break;
                case 5:
                    StorageUtils.save(this, "is_account_blocked", false);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("status", 5);
                    ActivityUtils.enterActivityWithBundle(this, SignUpSuccessActivity.class, bundle1);
                    break;
                // A blocked account keeps this page open under the dialog and sets
                // is_account_blocked to true.
                case 4:
                    StorageUtils.save(this, "is_account_blocked", true);
                    // 医生账号被锁定
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    DialogFragment newFragment = AccountBlockedDialogFragment.newInstance(
                            getString(R.string.tip_account_blocked), true);
                    newFragment.show(getSupportFragmentManager(), "blocked");
                    ft.commit();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with PetApplication on every resume.
        PetApplication.getInstance().addActivity(this);
    }
}
