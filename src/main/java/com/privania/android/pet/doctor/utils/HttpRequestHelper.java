package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privania.android.pet.doctor.entities.Doctor;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequestHelper is a bridge of client and server
 */
public class HttpRequestHelper {

    /**
     * Base address of the API; the system property api.base overrides it.
     */
    private static final String API_BASE = System.getProperty("api.base", "https://api.vetclinic.example/2.0.0");

    /**
     * Created lazily by getInstance(). All callers share this one object and its client.
     */
    private static volatile HttpRequestHelper instance;

    /**
     * One client serves every request, and headers set on it apply to all of them. That is why
     * each request method calls resetHeadMessage() first.
     */
    private AsyncHttpClient client;

    /**
     * client is always null here, so the single instance gets a 30000 ms (30 second) timeout.
     */
    private HttpRequestHelper() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(30000);
        }
    }

    /**
     * The lock and the second null check stop two threads that both pass the first check from each
     * building an instance.
     */
    public static HttpRequestHelper getInstance() {
        if (instance == null) {
            synchronized (HttpRequestHelper.class) {
                if (instance == null) {
                    instance = new HttpRequestHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 获取七牛获取后的token
     *
     * @param context         上下文
     * @param responseHandler 响应回调
     */
    public void getQiniuToken(Context context, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/storage/token/app-ugc";
        // Sent without a Context, so cancelRequest(context) does not reach it; only
        // cancelAllRequest() does.
        client.get(url, responseHandler);
    }

    /**
     * 手机号注册
     *
     * @param context         上下文
     * @param code            验证码
     * @param zone            国家码
     * @param phone           电话号码
     * @param password        密码
     * @param responseHandler 响应回调
     */
    public void registerByPhone(Context context, String code, String zone, String phone, String password, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/registerByPhone";

        JSONObject params = new JSONObject();
        // Here and in every method below, either exception is only printed. Nothing is sent and
        // responseHandler gets no callback.
        try {
            params.put("code", code);
            params.put("zone", zone);
            params.put("phone", phone);
            params.put("password", password);
            // StringEntity(String) writes ISO-8859-1. Plain fields such as phone, password and
            // code must be Latin-1 text like digits. Free text goes through getEncodeString()
            // first.
            StringEntity entity = new StringEntity(params.toString());
            client.post(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     *
     * @param context         上下文
     * @param responseHandler 响应回调
     */
    public void logout(Context context, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/logout";
        // A null entity sends the POST with no body.
        client.post(context, url, null, responseHandler);
    }

    /**
     * 登录
     *
     * @param context         上下文
     * @param phone           电话号码
     * @param password        密码
     * @param responseHandler 响应回调
     */
    public void login(Context context, String phone, String password, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/login";

        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("password", password);
            StringEntity entity = new StringEntity(params.toString());
            client.post(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改用户信息
     *
     * @param context         上下文
     * @param nickname        要更改的昵称
     * @param sex             要更改的性别
     * @param avatar          要更改的头像ID
     * @param responseHandler 响应回调
     */
    public void changeUserMessage(Context context, String nickname, int sex, String avatar, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user";

        JSONObject obj = new JSONObject();
        try {
            // An empty nickname or avatar is left out of the body. sex is always sent.
            if (!TextUtils.isEmpty(nickname)) obj.put("nickname", getEncodeString(nickname.getBytes()));

            if (!TextUtils.isEmpty(avatar)) obj.put("avatar_id", avatar);

            obj.put("sex", sex);

            StringEntity entity = new StringEntity(obj.toString());
            client.put(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     *
     * @param context         上下文
     * @param phone           电话号码
     * @param password        密码
     * @param code            验证码
     * @param responseHandler 响应回调
     */
    public void resetPasswordByPhone(Context context, String phone, String password, String code, String zone, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/resetPasswordByPhone";

        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", phone);
            obj.put("password", password);
            obj.put("code", code);
            obj.put("zone", zone);

            StringEntity entity = new StringEntity(obj.toString());
            client.put(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加宠物
     *
     * @param context         上下文
     * @param breed           品种ID
     * @param age             年龄
     * @param sex             性别
     * @param nickname        昵称
     * @param weight          体重
     * @param is_default      是否默认宠物
     * @param responseHandler 响应回调
     */
    public void storagePetMessage(Context context, int breed, int age, int sex, String nickname, int weight, boolean is_default, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user/pet";

        JSONObject obj = new JSONObject();
        try {
            obj.put("breed", breed);
            obj.put("age", age);
            obj.put("sex", sex);
            // nickname must not be null here. getBytes() would throw NullPointerException, which
            // neither catch clause handles.
            obj.put("nickname", getEncodeString(nickname.getBytes()));
            obj.put("weight", weight);
            obj.put("is_default", is_default);

            StringEntity entity = new StringEntity(obj.toString());
            client.post(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除宠物
     *
     * @param context         上下文
     * @param pet_id          宠物ID
     * @param responseHandler 响应回调
     */
    public void deletePetMessage(Context context, String pet_id, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user/pet/" + pet_id;

        JSONObject obj = new JSONObject();
        try {
            // pet_id goes both in the path and in the JSON body of the DELETE.
            obj.put("pet_id", pet_id);
            StringEntity entity = new StringEntity(obj.toString());
            client.delete(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自己宠物信息
     *
     * @param context         上下文
     * @param pet_id          宠物ID
     * @param responseHandler 响应回调
     */
    public void getPetMessage(Context context, String pet_id, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user/pet/" + pet_id;

        JSONObject obj = new JSONObject();
        try {
            obj.put("pet_id", pet_id);
            StringEntity entity = new StringEntity(obj.toString());
            // A GET that carries a JSON body; the id is also in the path.
            client.get(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改宠物信息
     *
     * @param context         上下文
     * @param petId           宠物ID
     * @param breed           品种ID
     * @param age             年龄
     * @param sex             性别
     * @param nickname        昵称
     * @param weight          体重
     * @param is_default      是否默认宠物
     * @param responseHandler 响应回调
     */
    public void changePetMessage(Context context, String petId, int breed, int age, int sex, String nickname, int weight, boolean is_default, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user/pet/" + petId;

        JSONObject obj = new JSONObject();
        try {
            obj.put("pet_id", petId);
            // -1 means leave unchanged, so that field is omitted. An empty nickname is omitted
            // too. pet_id and is_default are always sent.
            if (breed != -1) obj.put("breed", breed);
            if (age != -1) obj.put("age", age);
            if (sex != -1) obj.put("sex", sex);
            if (!TextUtils.isEmpty(nickname))
                obj.put("nickname", getEncodeString(nickname.getBytes()));
            if (weight != -1) obj.put("weight", weight);
            obj.put("is_default", is_default);

            StringEntity entity = new StringEntity(obj.toString());
            client.put(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自己的宠物列表
     *
     * @param context         上下文
     * @param responseHandler 响应回调
     */
    public void getPetListMessage(Context context, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user/pet/list";
        // Sent without a Context, so cancelRequest(context) does not cancel it.
        client.get(url, responseHandler);
    }

    /**
     * 获取所有的问题列表
     *
     * @param context         上下文
     * @param responseHandler 响应回调
     */
    public void getQuestionList(Context context, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/user/question/list";
        // Sent without a Context, so cancelRequest(context) does not cancel it.
        client.get(url, responseHandler);
    }

    /**
     * header头信息交换
     *
     * @param context 上下文
     */
    private void resetHeadMessage(Context context) {
        // This must run before each request, because the client holds one header set for all
        // requests. The names are always the same, so each value is replaced in place: clearing
        // the set here would break requests whose threads are still copying it.
        client.addHeader("Content-Type", getContentType());
        client.addHeader("Accept", getContentType());
        client.addHeader("platform", "Android");
        // Both values are read from storage on every call. A session token saved after login is
        // therefore sent on the next request.
        client.addHeader("DEBUG-PHONE", StorageUtils.getString(context, "phone"));
        client.addHeader("PET-SESSION-TOKEN", StorageUtils.getString(context, "session_token"));
        client.addHeader("Accept-Encoding", "gzip"); // 解压缩
    }

    /**
     * 获取数据交换格式
     */
    private String getContentType() {
        return "application/json";
    }


    /**
     * 短信验证
     *
     * @param context 上下文环境
     * @param phone   手机号
     * @param zone    电话区号
     * @param code    验证码
     */
    public void getSMSVerifyCode(Context context, String phone, String zone, String code,
                                 AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/sms/verifyCode";

        JSONObject obj = new JSONObject();
        try {
            // Empty phone, zone or code are left out of the body rather than sent as empty
            // strings.
            if (!TextUtils.isEmpty(phone)) obj.put("phone", phone);
            if (!TextUtils.isEmpty(zone)) obj.put("zone", zone);
            if (!TextUtils.isEmpty(code)) obj.put("code", code);
            StringEntity entity = new StringEntity(obj.toString());
            client.post(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新医生个人信息
     *
     * @param context         上下文
     * @param doctor          信息
     * @param responseHandler 响应处理
     */
    public void updateDoctorInfo(Context context, Doctor doctor, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor";

        try {
            JSONObject obj = getDoctorJsonObject(doctor);

            StringEntity entity = new StringEntity(obj.toString());
            LogUtils.loge("doctorInfo", entity.toString());
            client.put(context, url, entity, getContentType(), responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新医生是否接受推送
     *
     * @param context         上下文
     * @param isPushAcceped   是否接受推送
     * @param responseHandler 响应处理
     */
    public void updateDoctorIsPushAccepted(Context context, boolean isPushAcceped, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor";

        try {
            JSONObject obj = new JSONObject();
            // Only is_push_accepted is in this body, although the endpoint is the same one
            // updateDoctorInfo() uses.
            obj.put("is_push_accepted", isPushAcceped);
            StringEntity entity = new StringEntity(obj.toString());
            client.put(context, url, entity, getContentType(), responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @NonNull
    private JSONObject getDoctorJsonObject(Doctor doctor) throws JSONException {
        // Null fields are omitted. id, sex and business_phone are always written. Free-text fields
        // pass through getEncodeString().
        JSONObject obj = new JSONObject();

        obj.put("id", doctor.getId());

        if (doctor.getNickname() != null)
            obj.put("nickname", getEncodeString(doctor.getNickname().getBytes()));

        if (doctor.getPhone() != null) obj.put("phone", doctor.getPhone());

        obj.put("sex", doctor.getSex());

        if (doctor.getAvatar_id() != null) obj.put("avatar_id", doctor.getAvatar_id());

        if (doctor.getPassword() != null) obj.put("password", doctor.getPassword());

        if (doctor.getSignature() != null)
            obj.put("signature", getEncodeString(doctor.getSignature().getBytes()));

        if (doctor.getIntro() != null) obj.put("intro", getEncodeString(doctor.getIntro().getBytes
                ()));

        if (doctor.getCertificate_id() != null) obj.put("certificate_id", doctor.getCertificate_id());

        if (doctor.getId_card() != null) obj.put("id_card", doctor.getId_card());

        if (doctor.getName() != null) obj.put("name", getEncodeString(doctor.getName().getBytes()));

        // tags is always sent: a null or empty list yields [].
        JSONArray tagArray = new JSONArray();
        if (doctor.getTagsArray() != null && !doctor.getTagsArray().isEmpty()) {
            for (String tag : doctor.getTagsArray()) {
                tagArray.put(getEncodeString(tag.getBytes()));
            }
        }
        obj.put("tags", tagArray);

        // Only the hospital's name is sent. A non-null hospital must have a non-null name, or
        // getBytes() throws.
        if (doctor.getHospital() != null)
            obj.put("hospital", getEncodeString(doctor.getHospital().getName()
                    .getBytes()));

        // 0 counts as no hospital id, and the field is omitted.
        if (doctor.getHospital_id() != 0)
            obj.put("hospital_id", doctor.getHospital_id());

        if (doctor.getHospital_address() != null)
            obj.put("hospital_address", getEncodeString(doctor.getHospital_address().getBytes()));

        obj.put("business_phone", doctor.getBusiness_phone());

        return obj;
    }

    /**
     * On Android, getBytes() gives UTF-8. ISO8859-1 turns each byte into one char in the range
     * 0–255. JSONObject leaves such chars as they are, and StringEntity writes each one back as
     * one byte, so the UTF-8 bytes reach the server unchanged. Example: a 3-byte Chinese character
     * becomes 3 chars, then the same 3 bytes.
     */
    private String getEncodeString(byte[] bytes) {
        return EncodingUtils.getString(bytes, "ISO8859-1");
    }

    /**
     * 用户获取问诊详情
     *
     * @param context         上下文
     * @param qid             问诊ID
     * @param responseHandler 响应回调
     */
    public void getUserQuestionInfo(Context context, String qid, AsyncHttpResponseHandler
            responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/question/retrieve/" + qid;
        client.get(context, url, responseHandler);
    }


    /**
     * 获取问诊相关信息
     *
     * @param context         上下文
     * @param qid             问诊ID
     * @param responseHandler 响应回调
     */
    public void getDoctorQuestionInfo(Context context, String qid,
                                      AsyncHttpResponseHandler responseHandler) {
        resetHeadMessage(context);
        // String.replace throws NullPointerException when qid is null.
        String url = API_BASE + "/doctor/question/{question_id}".replace("{question_id}", qid);
        client.get(context, url, responseHandler);
    }

    /**
     * 获取医生未抢单的问诊列表(等待抢单，等待提问)
     *
     * @param context         上下文
     * @param responseHandler 响应回调
     */
    public void getDoctorQuestionList(Context context, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/question/opened/list";
        client.get(context, url, responseHandler);
    }

    /**
     * 获取医生已完成(关闭)的问诊列表
     *
     * @param context         上下文
     * @param page            页码
     * @param limit           分页条数
     * @param responseHandler 响应参数
     */
    public void getDoctorClosedQuestionList(Context context, int page, String limit,
                                            AsyncHttpResponseHandler responseHandler) {
        resetHeadMessage(context);

        String url = API_BASE + "/doctor/question/closed/list";
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", limit);
        // On a GET, RequestParams are sent as query parameters page and limit.
        client.get(context, url, params, responseHandler);
    }

    /**
     * 获取未抢单的问诊列表
     *
     * @param context         上下文
     * @param cursor          时间戳
     * @param limit           分页条数
     * @param responseHandler 响应参数
     */
    public void getDoctorFreeQuestionList(Context context, String cursor, String limit,
                                          AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/question/free/list";
        RequestParams params = new RequestParams();
        params.put("cursor", cursor);
        params.put("limit", limit);
        // cursor and limit are sent as query parameters.
        client.get(context, url, params, responseHandler);
    }

    /**
     * 获取当前问诊中的对话列表
     *
     * @param context         上下文
     * @param qid             问诊ID
     * @param responseHandler 响应回调
     */
    public void getChatArchiveList(Context context, String qid, AsyncHttpResponseHandler
            responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/question/{question_id}/chatArchive"
                .replace("{question_id}", qid);
        client.get(context, url, responseHandler);
    }


    /**
     * 获取医生的评论列表
     *
     * @param context         上下文
     * @param evaluation      评价类别
     * @param page            页面
     * @param limit           分页条目
     * @param responseHandler 响应回调
     */
    public void getDoctorEvaluationList(Context context, int evaluation, int page, int limit,
                                        AsyncHttpResponseHandler responseHandler) {
        resetHeadMessage(context);

        // evaluation is a path segment: 1 gives .../evaluation/1. page and limit go in the query.
        String url = API_BASE + "/doctor/question/evaluation/" + evaluation;
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", limit);

        LogUtils.logd("getDoctorEvaluationList", url + params.toString());
        client.get(context, url, params, responseHandler);
    }

    /**
     * 问题反馈
     *
     * @param context 上下文
     * @param user_id  用户ID
     * @param doctor_id  医生ID
     * @param content  问题描述
     * @param reply  是否需要回复
     * @param responseHandler 响应回调
     */
    public void postDoctorFeedback(Context context, String user_id, String doctor_id, String
            content, String reply, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        try {
            String url = API_BASE + "/doctor/feedback";

            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("doctor_id", doctor_id);
            obj.put("content", getEncodeString(content.getBytes()));
            obj.put("reply", reply);
            StringEntity entity = new StringEntity(obj.toString());
            client.post(context, url, entity, getContentType(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取自己的反馈列表
     *
     * @param context         上下文
     * @param responseHandler 响应回调
     */
    public void getDoctorFeedbackList(Context context, AsyncHttpResponseHandler responseHandler) {

        resetHeadMessage(context);

        String url = API_BASE + "/doctor/feedback/list";
        client.get(context, url, responseHandler);
    }

    /**
     * 获取问诊详情
     *
     * @param context         上下文
     * @param qid             问诊ID
     * @param responseHandler 响应回调
     */
    public void getQuestionInfo(Context context, String qid, AsyncHttpResponseHandler
            responseHandler) {
        resetHeadMessage(context);
        String url = API_BASE + "/doctor/question/" + qid;
        client.get(context, url, responseHandler);
    }


    /**
     * 获取用户信息
     *
     * @param context         上下文
     * @param user_id         用户ID
     * @param responseHandler 响应回调
     */
    public void getUserInfo(Context context, String user_id, AsyncHttpResponseHandler
            responseHandler) {
        resetHeadMessage(context);
        String url = API_BASE + "/user/{user_id}".replace("{user_id}", user_id);
        client.get(context, url, responseHandler);
    }

    /**
     * 取消相关请求
     */
    public void cancelAllRequest() {
        if (client != null) {
            // true also interrupts requests already running, not only queued ones.
            client.cancelAllRequests(true);
        }
    }

    /**
     * 取消相关请求
     */
    public void cancelRequest(Context context) {
        if (client != null) {
            // Cancels only requests started with this same Context. Those sent through
            // client.get(url, handler) carry none and keep running.
            client.cancelRequests(context, true);
        }
    }

    /**
     * 升级检测
     *
     * @param context         上下文
     * @param version         版本号
     * @param responseHandler 响应回调
     */
    public void getUpdateMessage(Context context, String version,
                                 AsyncHttpResponseHandler responseHandler) {
        resetHeadMessage(context);
        // The version gets a literal "d" prefix: "1.2" gives .../upgrade/d1.2.
        String url = API_BASE + "/app/android/upgrade/d" + version;
        LogUtils.logd("update--->", url);
        client.get(context, url, responseHandler);
    }

    /**
     * 获取医生信息
     *
     * @param context         上下文
     * @param doctor_id       医生ID
     * @param responseHandler 响应回调
     */
    public void getDoctorInfo(Context context, String doctor_id, AsyncHttpResponseHandler
            responseHandler) {
        resetHeadMessage(context);
        String url = API_BASE + "/doctor/" + doctor_id;
        client.get(context, url, responseHandler);
    }

    /**
     * 通过关键字搜索医院列表
     *
     * @param context         上下文
     * @param keyword         关键字
     * @param city            城市
     * @param district        区县
     * @param province        省
     * @param order_type      排序类型
     * @param limit           分页条目
     * @param page            分页编码
     * @param responseHandler 响应回调
     */
    public void getHospitalSearchList(Context context, String keyword, String city, String
            district, String province, String order_type, int limit, int page,
                                      AsyncHttpResponseHandler responseHandler) {
        resetHeadMessage(context);

        StringBuffer sb = new StringBuffer();
        // The keyword is URL-encoded, the other arguments joined as given (a null one as "null").
        // Example: keyword "cat", limit 10, page 1 gives ...search?keyword=cat&...&limit=10&page=1.
        sb.append(API_BASE + "/hospital")
                .append("/search?")
                .append("keyword=")
                .append(Uri.encode(keyword)).append("&city=")
                .append(city).append("&district=")
                .append(district).append("&province=")
                .append(province).append("&order_type=")
                .append(order_type).append("&limit=")
                .append(limit).append("&page=")
                .append(page);

        client.get(context, sb.toString(), responseHandler);
    }
}
