/*
 * Turns SMSSDK result messages into toasts; arg1 holds the event, arg2 the result and obj the
 * payload. A completed code submission also calls back the context, if that context implements
 * OnVerifyCodeCallback. A failure shows the message of the throwable.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

/**
 * 处理短信验证码的回调handler
 * 
 */
public class VerificationCodeHandler extends Handler {

	private Context mContext;

	public VerificationCodeHandler(Context mContext) {
		this.mContext = mContext;
	}

	public interface OnVerifyCodeCallback {
		public void submitVerificationCodeCallback();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		int event = msg.arg1;
		final int result = msg.arg2;
		Object data = msg.obj;
		Log.e("event", "event=" + event);

		// result为-1表示操作成功；event: 3提交验证码，2获取验证码，1获取国家列表
		if (result == SMSSDK.RESULT_COMPLETE) {
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				ToastUtils.show(mContext, "提交验证码成功", Toast.LENGTH_SHORT);
				// The callback is found by type on the context given to the constructor, so only a
				// context that implements the interface is told.
				if (mContext instanceof OnVerifyCodeCallback) {
					OnVerifyCodeCallback callback = (OnVerifyCodeCallback) mContext;
					callback.submitVerificationCodeCallback();
				}
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				ToastUtils.show(mContext, "验证码已经发送", Toast.LENGTH_SHORT);
			} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
				ToastUtils.show(mContext, "获取国家列表成功", Toast.LENGTH_SHORT);
			}
		} else {
			// A failure whose payload is not a Throwable shows nothing.
			if (data instanceof Throwable) {
				Throwable throwable = (Throwable) data;
				throwable.printStackTrace();
				String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
				String errorMsg = "";
				// Messages containing 验证码错误 are shortened to that phrase; any other message is
				// shown as is, and a throwable without one shows its toString.
				if (message.contains("验证码错误")) {
					errorMsg = "验证码错误";
				} else {
					errorMsg = message;
				}
				ToastUtils.show(mContext, errorMsg, Toast.LENGTH_SHORT);
			}
		}

	}

}
