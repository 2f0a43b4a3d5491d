/*
 * Shows a splash image for three seconds and then picks the next screen. HomeActivity opens only
 * when stored "logined" is true, "status" equals 2 and the account is not marked blocked, and
 * LoginSelectActivity opens in every other case. The screen also sets up Umeng analytics and
 * reports the splash page's start and end in onResume and onPause.
 */
package com.privania.android.pet.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.utils.ActivityUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;

public class SplashActivity extends Activity {
	private ImageView splashImg;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash1);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		splashImg = (ImageView) findViewById(R.id.iv_splash);
		// The status and the blocked flag are read once at creation, while "logined" is read only
		// when the delayed task runs.
		final int verifyStatus = StorageUtils.getInt(SplashActivity.this, "status");
		final boolean isAccountBlocked = StorageUtils.getBoolean(SplashActivity.this, "is_account_blocked");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isLogined = StorageUtils.getBoolean(SplashActivity.this, "logined");
				if (isLogined && verifyStatus == 2 && !isAccountBlocked) {
					ActivityUtils.enterActivity(SplashActivity.this, HomeActivity.class);
					SplashActivity.this.finish();
				} else {
					ActivityUtils.enterActivity(SplashActivity.this, LoginSelectActivity.class);
					SplashActivity.this.finish();
				}

			}
		}, 3000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(SplashActivity.this, "splash_screen");
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("SplashScreen");
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks stops the delayed task from opening a screen after the splash
		// has been destroyed, for example when the user leaves within the three seconds.
		handler.removeCallbacksAndMessages(null);
	}
}
