package com.privania.android.pet.doctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.privania.android.pet.doctor.album.AlbumHelper;
import com.privania.android.pet.doctor.album.ImageTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPictureUtils {
	/**
	 * 调用照相机
	 */
	public static String takePicture(Context context) {
		// Starts the camera with request code 3 and returns the target file path, which the caller
		// must keep and later pass to handlerTakePhotoData.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 拍照后照片的存储路径
		String mTakePhotoFilePath  = AlbumHelper
								.getHelper(context)
								.getFileDiskCache()
								+ File.separator + System.currentTimeMillis()+ ".jpg";
		// The camera is asked to write the photo to this file, so the result intent may carry no
		// image of its own.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mTakePhotoFilePath )));
		((Activity) context).startActivityForResult(intent, 3);
		return mTakePhotoFilePath;
	}

	/** 调用相册 */
	public static void selectAlbumPicture(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity) context).startActivityForResult(intent, 2);
	}

	/**
	 * 在相册中选取下来的图片
	 * 
	 * @param data
	 */
	public static String handleSelectPhotoData(Context context, Intent data) {
		String filepath = "";
		Uri uri = data.getData();
		// A result with no data URI returns the empty string without a toast.
		if (uri != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri,filePathColumn, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filepath = cursor.getString(columnIndex);
				cursor.close();
			} else {
				filepath = null;
			}
			// No cursor, a null path or the literal text "null" becomes the empty string plus a
			// toast, so callers should test for empty.
			if (filepath != null && !"null".equals(filepath)) {
				LogUtils.logi("filepath", filepath);
			} else {
				filepath = "";
				ToastUtils.showShort(context, "找不到您想要的图片");
			}
		}
		return filepath;
	}

	/**
	 * 处理拍照返回的图片
	 * 
	 * @param data
	 */
	public static Bitmap handlerTakePhotoData(Intent data,String mTakePhotoFilePath) {
		Bitmap bitmap = null;
		// With no result intent the image is read back from the path given when the picture was
		// taken.
		if(data==null){
			bitmap = ImageTool.createImageThumbnail(mTakePhotoFilePath);
			return bitmap;
		}
		Bundle extras = data.getExtras();
		if (null == extras) {
			bitmap = null;
		} else {
			// Otherwise the bitmap comes from the "data" extra; without one it is read from the path.
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		if (bitmap == null) {
			bitmap = ImageTool.createImageThumbnail(mTakePhotoFilePath);
		}
		return bitmap;
	}
	
	/****************************** 剪裁图片 ****************************/
	   public static String startPhotoZoom(Activity context,Uri uri,int w,int h){
	       // Aspect ratio and output size both use w and h, so w=200, h=200 gives a 200x200
	       // square. The result goes to the returned file, not the intent, under request code 9.
	       String headFileName = getHeadIconFileName();
	       Intent intent = new Intent("com.android.camera.action.CROP");
	       intent.setDataAndType(uri, "image/*");
	       // crop为true是设置在开启的intent中设置显示的view可以剪裁
	       intent.putExtra("crop", "true");
	       
	       // aspectX aspectY 是宽高的比例
	       intent.putExtra("aspectX", w);
	       intent.putExtra("aspectY", h);
	       
	       // outputX,outputY 是剪裁图片的宽高
	       intent.putExtra("outputX", w);
	       intent.putExtra("outputY", h);
	       intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headFileName)));
		   intent.putExtra("return-data", false);
	       context.startActivityForResult(intent, 9);
	       return headFileName;
	    }
	   /**
	    * Creates the head directory if missing; names have one-second resolution, so two calls in
	    * the same second return the same file.
	    */
	   private static String getHeadIconFileName(){
			String headDir = Environment.getExternalStorageDirectory()+File.separator+"privania/doctor/head";
			File dirFile = new File(headDir);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = sdf.format(date);
			return headDir+File.separator+timeStamp+".jpg";
	   }
}
