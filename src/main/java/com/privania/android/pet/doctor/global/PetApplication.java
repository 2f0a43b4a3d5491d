package com.privania.android.pet.doctor.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Message;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privania.android.pet.doctor.utils.UnCeHandler;
import com.privania.android.pet.doctor.utils.VerificationCodeHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Application: sets up the image loader, the crash handler and the SMS SDK, and keeps the list of
 * live screens so they can be closed together.
 */
public class PetApplication extends Application {

	private static final String SMS_APP_KEY = "pet_doctor";
	private static final String SMS_APP_SECRET = "pet_doctor_secret";

	private static PetApplication instance;

	// Weak references, so a destroyed screen is not kept alive by the list.
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	private Activity currentActivity;

	public static PetApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		initImageLoader();

		// 必须先创建再设置，UnCeHandler 在构造时保存系统默认的处理器
		Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));

		SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
	}

	/**
	 * 初始化 ImageLoader，磁盘缓存放在 Constants.IMAGELOADER_CACHE_ABOLUTE_PATH，
	 * 目录不可用时退到应用自己的缓存目录。
	 */
	private void initImageLoader() {
		File cacheDir = new File(Constants.IMAGELOADER_CACHE_ABOLUTE_PATH);
		cacheDir.mkdirs();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir, getCacheDir()))
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Called from every onResume, so a screen already in the list is not added again.
	 */
	public void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> iterator = activityList.iterator();
		while (iterator.hasNext()) {
			Activity a = iterator.next().get();
			if (a == activity) {
				return;
			}
			if (a == null || a.isFinishing()) {
				iterator.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void finishActivitys() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		finishActivitys();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * SMS SDK callbacks arrive on the SDK's thread and are handed to a VerificationCodeHandler for
	 * the given screen. The screens unregister all handlers in onDestroy, so each call registers a
	 * new one.
	 */
	public void setSMSCodeVerificationHandler(Context context) {
		final VerificationCodeHandler handler = new VerificationCodeHandler(context);
		EventHandler eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}
}
