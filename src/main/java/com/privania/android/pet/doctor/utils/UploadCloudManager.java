/*
 * Uploads local image files to Qiniu storage and reports each outcome through EventBus. One shared
 * UploadManager, built once in the private constructor, serves both upload methods. Each method
 * names the object with a prefix plus the file's MD5. On completion it posts a success event with
 * the returned id, asks for a new token on a 401, or otherwise posts a failure event and shows a
 * toast. Progress callbacks post UploadingObject events with the percent scaled to 0-100.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.privania.android.pet.doctor.activity.GetQiniuTokenCallback;
import com.privania.android.pet.doctor.event.UploadAvatar;
import com.privania.android.pet.doctor.event.UploadImageObject;
import com.privania.android.pet.doctor.event.UploadingObject;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class UploadCloudManager {
	private UploadManager uploadManager;
	private static UploadCloudManager instance;

	private UploadCloudManager() {
		// The system property upload.host (an IPv4 address) sends every upload to that host, port 80.
		final String host = System.getProperty("upload.host");
		if (host == null) {
			uploadManager = new UploadManager();
		} else {
			uploadManager = new UploadManager(new Configuration.Builder().urlConverter(new UrlConverter() {
				@Override
				public String convert(String url) {
					return url.replaceFirst("^https?://[^/]+", "http://" + host);
				}
			}).build());
		}
	}
	public static UploadCloudManager getInstance() {
		// The unlocked check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from building two managers.
		if (instance == null) {
			synchronized (UploadCloudManager.class) {
				if (instance == null) {
					instance = new UploadCloudManager();
				}
			}
		}
		return instance;
	}
	/**
	 * 上传图片
	 * @param context
	 * @param filePath 文件路径
	 * @param token
	 * @param type
	 * @param index
	 */
	public void uploadImage(final Context context,final String filePath,String token,final int type,final int index) {
		File data = new File(filePath);
		String key = "";
		// Types other than talk and doctor get no prefix, so their key is only the MD5 string.
		if(type==GetQiniuTokenCallback.TYPE_TALK){
			key = "chat-";
		}else if(type==GetQiniuTokenCallback.TYPE_DOCTOR){
			key = "doctor-";
		}
		key +=Utils.getFileMD5(data);
		uploadManager.put(data, key, token,new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,JSONObject res) {
						LogUtils.logi("qiniu", key+",\r\n "+ info + ",\r\n " + res);
						// A 200 with a null body posts nothing. Any status other than 200 or 401
						// posts the result without an image id and shows a toast.
						if(info.statusCode==200){
							LogUtils.logi("qiniu", "upload success");
							if(res!=null){
								// optString gives an empty string when the body has no id, and
								// that empty id still goes into the event and into the image URL.
								String imageId = res.optString("id");
								LogUtils.loge("imageId", imageId);
								UploadImageObject imageObject = new UploadImageObject();
								imageObject.setPosition(index);
								imageObject.setImageId(imageId);
								imageObject.setFilePath(filePath);
								imageObject.setImageUrl("http://cdn.images.example/"+imageId);
								EventBus.getDefault().post(imageObject);
							}
						}else if(info.statusCode==401){
							// On 401 a new token is requested, and the path, type and index are handed
							// to GetQiniuTokenCallback.
							HttpRequestHelper.getInstance().getQiniuToken(context, new GetQiniuTokenCallback(context, filePath, type, index));
						}else{
							// The failure event carries the index and the path but no image id.
							UploadImageManager.postFailedUpload(type, index, filePath);
							ToastUtils.showShort(context, "上传失败，请重试");
						}
					}
				}, new UploadOptions(null, null, false,
						new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								LogUtils.logi("qiniu", key + ": " + percent);
								UploadingObject uploadingObject = new UploadingObject();
								// percent arrives here as a value from 0 to 1, so 0.42 is posted
								// as 42.0, tagged with the image index.
								uploadingObject.setPercent(percent*100);
								uploadingObject.setIndex(index);
								EventBus.getDefault().post(uploadingObject);
							}
						}, null));
	}
	
	/**
	 * 上传头像
	 * @param filePath
	 * @param token
	 */
	public void uploadAvatar(final Context context,final String filePath,String token) {
		File data = new File(filePath);
		// Avatars always use the avatar- prefix; no type value is involved.
		String key = "avatar-";
		key +=Utils.getFileMD5(data);
		uploadManager.put(data, key, token,new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,JSONObject res) {
						LogUtils.logi("qiniu-->uploadAvatar", key+",\r\n "+ info + ",\r\n " + res);
						if(info.statusCode==200){
							LogUtils.logi("qiniu", "upload success");
							if(res!=null){
								String imageId = res.optString("id");
								LogUtils.loge("imageId", imageId);
								UploadAvatar imageObject = new UploadAvatar();
								imageObject.setSuccess(true);
								imageObject.setImageId(imageId);
								EventBus.getDefault().post(imageObject);
							}
						}else if(info.statusCode==401){
							// The avatar type and index 0 mark this as an avatar upload for the token
							// callback.
							HttpRequestHelper.getInstance().getQiniuToken(context, new GetQiniuTokenCallback(context, filePath, GetQiniuTokenCallback.TYPE_AVATAR, 0));
						}else{
							// postFailedUpload posts an UploadAvatar with no fields set, while
							// this failure path sets success to false explicitly.
							UploadAvatar imageObject = new UploadAvatar();
							imageObject.setSuccess(false);
							EventBus.getDefault().post(imageObject);
							ToastUtils.showShort(context, "上传失败，请重试");
						}
					}
				}, new UploadOptions(null, null, false,
						new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								LogUtils.logi("qiniu", key + ": " + percent);
								UploadingObject uploadingObject = new UploadingObject();
								uploadingObject.setPercent(percent*100);
								// No index is set here, so avatar progress events carry no
								// position.
								EventBus.getDefault().post(uploadingObject);
							}
						}, null));
	}
}
