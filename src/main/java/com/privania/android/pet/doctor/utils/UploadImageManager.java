package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.privania.android.pet.doctor.activity.GetQiniuTokenCallback;
import com.privania.android.pet.doctor.event.UploadAvatar;
import com.privania.android.pet.doctor.event.UploadImageObject;

import de.greenrobot.event.EventBus;

public class UploadImageManager {
	public static Context mContext;
	private int type;
	private int index;
	public static UploadImageManager mInstance;

	/**
	 * The static context (the caller's application context) is replaced on every call; the
	 * handler always uses the most recent one.
	 */
	public static UploadImageManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UploadImageManager();
		}
		mContext = context.getApplicationContext();
		return mInstance;
	}

	/**
	 * type and index travel with the compressed path to the handler, so a second call before the
	 * first compression finishes leaves the first upload's own.
	 */
	public void handleImgCompressAndUpload(final String picturePath, final int type,
			final int index) {
		this.type = type;
		this.index = index;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String compressImgPath = CompressImgUtils
						.saveCompressedBitmap(picturePath);
				Message message = handler.obtainMessage();
				message.obj = compressImgPath;
				message.arg1 = type;
				message.arg2 = index;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void uploadImageToQiniu(Context context, String filePath) {
		String token = StorageUtils.getString(context, "qn_token");
		// With no cached "qn_token", the token is fetched first and the upload is handed to the
		// callback. Type 2 is an avatar, 1 and 3 are images, and any other type uploads nothing.
		if (TextUtils.isEmpty(token)) {
			HttpRequestHelper.getInstance().getQiniuToken(context, new GetQiniuTokenCallback(context,filePath, type, index));
		} else {
			if(type==GetQiniuTokenCallback.TYPE_AVATAR){
				UploadCloudManager.getInstance().uploadAvatar(context, filePath,token);
			}else if(type == GetQiniuTokenCallback.TYPE_TALK){
				UploadCloudManager.getInstance().uploadImage(context, filePath,token,type,index);
			}else if(type==GetQiniuTokenCallback.TYPE_DOCTOR){
				UploadCloudManager.getInstance().uploadImage(context, filePath,token,type,index);
			}
		}
	}

	/**
	 * Bound to the Looper of the thread that created the instance; compressed paths are sent here
	 * from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String imagePath = (String) msg.obj;
			if (imagePath != null) {
				type = msg.arg1;
				index = msg.arg2;
			    uploadImageToQiniu(mContext, imagePath);
			} else {
				ToastUtils.showShort(mContext, "图片不存在");
				postFailedUpload(msg.arg1, msg.arg2, null);
			}
		}
	};

	/**
	 * Tells the waiting screen of a failed upload, as a result without an id: an avatar (type 2)
	 * as UploadAvatar, any other image as UploadImageObject for its index.
	 */
	public static void postFailedUpload(int type, int index, String filePath) {
		if (type == GetQiniuTokenCallback.TYPE_AVATAR) {
			EventBus.getDefault().post(new UploadAvatar());
		} else {
			UploadImageObject imageObject = new UploadImageObject();
			imageObject.setPosition(index);
			imageObject.setFilePath(filePath);
			EventBus.getDefault().post(imageObject);
		}
	}
}
