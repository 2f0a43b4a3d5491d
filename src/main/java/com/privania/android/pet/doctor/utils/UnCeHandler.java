/*
 * Replaces the crash path with a toast and a restart. A non-null uncaught throwable shows a
 * message, waits two seconds, schedules HomeActivity to open a second later through AlarmManager,
 * and kills the process. The handler that was the default when this object was built is kept, and
 * it is used only for a null throwable.
 */
package com.privania.android.pet.doctor.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.privania.android.pet.doctor.activity.HomeActivity;
import com.privania.android.pet.doctor.global.PetApplication;

/**
 * 捕获未知异常类
 *
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CatchExcep";
	// 系统默认的异常处理
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// 用于app的context
	PetApplication application;

	public UnCeHandler(PetApplication application) {
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则默认处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Gives the toast thread time to show its message before the process dies; an
				// interrupt is only logged, and the restart still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error:", e);
			}

			// 关闭app
			Intent intent = new Intent(application.getApplicationContext(),HomeActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(), 0, intent,Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis()+ 1000, restartIntent); // 1秒钟后重启应用
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 自定义异常处理:提示用户程序即将退出
	 * 
	 * @return true:如果处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}else{
			new Thread() {
				@Override
				public void run() {
					// A plain thread has no Looper, and the toast needs one; loop() keeps this
					// thread alive until the process is killed.
					Looper.prepare();
					ToastUtils.showShort(application.getApplicationContext(), "很抱歉，程序出现异常，即将退出.");
					Looper.loop();
				}
			}.start();
			return true;
		}
	}

}
