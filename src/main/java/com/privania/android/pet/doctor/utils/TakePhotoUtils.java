package com.privania.android.pet.doctor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.privania.android.pet.doctor.album.AlbumHelper;

import java.io.File;

/**
 * Avatar photo: camera (request 1) or gallery (request 2), then crop (request 3). fileName holds
 * the camera file after request 1 and the cropped file after request 3.
 */
public class TakePhotoUtils {

    public static String fileName;

    /**
     * type 1 opens the camera, writing to a new file kept in fileName; type 2 opens the gallery.
     * The type is also the request code.
     */
    public static void startCameraOrGallery(Activity activity, int type) {
        if (type == 1) {
            fileName = newFileName(activity, "");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
            activity.startActivityForResult(intent, type);
        } else {
            // the gallery's request code is 2 there too
            SelectPictureUtils.selectAlbumPicture(activity);
        }
    }

    /**
     * Crops uri to outputX x outputY into a new file, which becomes fileName. Request code 3.
     */
    public static void startPhotoZoom(Activity activity, Uri uri, int outputX, int outputY) {
        fileName = newFileName(activity, "crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * The bitmap in the result's "data" extra if there is one, otherwise the cropped file.
     */
    public static Bitmap getPhoto(Context context, Intent data) {
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * File path behind a file:// or content:// uri (also a KitKat media document uri); null when
     * it cannot be found.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id is "image:<id>".
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryPath(context, uri, null, null);
        }
        return null;
    }

    private static String queryPath(Context context, Uri uri, String selection, String[] args) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    private static String newFileName(Context context, String prefix) {
        return AlbumHelper.getHelper(context).getFileDiskCache()
                + File.separator + prefix + System.currentTimeMillis() + ".jpg";
    }
}
