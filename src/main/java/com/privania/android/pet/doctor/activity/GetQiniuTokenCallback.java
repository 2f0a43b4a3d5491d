/*
 * Handles the response to an upload-token request and then starts the upload that the token is
 * for. On success it reads "token" from the JSON body and saves it under "qn_token". It then calls
 * UploadCloudManager with the stored file path, picking the method by type. On failure it reports
 * the type, index and path to UploadImageManager.postFailedUpload.
 */
package com.privania.android.pet.doctor.activity;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.UploadCloudManager;
import com.privania.android.pet.doctor.utils.UploadImageManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQiniuTokenCallback extends AsyncHttpResponseHandler {
    public static final int TYPE_TALK = 1;
    public static final int TYPE_AVATAR = 2;
    public static final int TYPE_DOCTOR = 3;
    private Context context;
    private String filePath;
    private String token;
    private int type;
    private int index;

    /**
     * Without a type argument, the callback treats the upload as TYPE_TALK.
     */
    public GetQiniuTokenCallback(Context context, String filePath, int index) {
        this.context = context;
        this.filePath = filePath;
        this.index = index;
        this.type = TYPE_TALK;
    }

    public GetQiniuTokenCallback(Context context, String filePath, int type, int index) {
        this.context = context;
        this.filePath = filePath;
        this.type = type;
        this.index = index;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        String json = new String(bytes);
        // An empty body saves no token and starts no upload.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                token = jsonObject.optString("token");
                StorageUtils.save(context, "qn_token", token);
                // TYPE_TALK and TYPE_DOCTOR both go to uploadImage with type and index, so the
                // upload manager can tell them apart. TYPE_AVATAR goes to uploadAvatar without an
                // index. For any other type, the token is saved but nothing is uploaded.
                if (type == TYPE_TALK) {
                    UploadCloudManager.getInstance().uploadImage(context, filePath, token, type, index);
                } else if (type == TYPE_AVATAR) {
                    //上传头像
                    UploadCloudManager.getInstance().uploadAvatar(context, filePath, token);
                } else if (type == TYPE_DOCTOR) {
                    UploadCloudManager.getInstance().uploadImage(context, filePath, token, type, index);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        UploadImageManager.postFailedUpload(type, index, filePath);
    }
}
