/*
 * Lets a doctor edit a profile signature, self-introduction, avatar and up to five specialty tags,
 * then submits them to the server. Views are bound in setActivityContentView, initViews wires the
 * counters and listeners, and initData fills the form from the JSON cached under "doctor_info".
 * Tags are held twice: as TextViews in tagLayout, optionally followed by an add button, and as
 * strings in tagsList. Add, edit and delete keep both in the same order, with each tag view's tag
 * equal to its position. Without a new photo the title bar's right button sends the info at once.
 * Otherwise the photo is uploaded first and onEventBackgroundThread sends the info with the
 * returned image id.
 */
package com.privania.android.pet.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Doctor;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.event.UploadAvatar;
import com.privania.android.pet.doctor.event.UploadingObject;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.KeyboardUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.RegexUtils;
import com.privania.android.pet.doctor.utils.ScreenUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TakePhotoUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.utils.UploadImageManager;
import com.privania.android.pet.doctor.views.CircleImageView;
import com.privania.android.pet.doctor.views.FlowLayout;
import com.privania.android.pet.doctor.views.SelectPicPopupWindow;
import com.privania.android.pet.doctor.views.TagEditPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDoctorInfoActivity extends TitleBarActivity implements View.OnClickListener {

    @Bind(R.id.tv_signature_words_count)
    TextView signatureWordsCountTv;
    @Bind(R.id.et_signature)
    EditText signatureEdit;
    @Bind(R.id.tv_selfintro_words_count)
    TextView selfIntroWrodsCount;
    @Bind(R.id.et_self_intro)
    EditText selfIntroEdit;
    @Bind(R.id.iv_doctor_avatar)
    CircleImageView doctorAvatar;
    @Bind(R.id.tv_tags_count)
    TextView tagCountTv;
    @Bind(R.id.tag_layout)
    FlowLayout tagLayout;
    @Bind(R.id.rl_edit)
    RelativeLayout editLayout;
    @Bind(R.id.et_add_tag)
    EditText tagEdit;
    /**
     * True while the edit row is changing an existing tag. False means commit appends a new one.
     */
    private boolean isEditTag;
    /**
     * Position of the tag last tapped, shared by editTag, deleteTag and commit's edit branch.
     */
    private int index;
    /**
     * Number of tag views, not counting the add button. It is shown as "n/5" and compared against
     * 5 to decide whether the add button exists.
     */
    private int tagsCount;
    private TagEditPopupWindow tagEditPopupWindow;
    /**
     * Set only after a crop succeeds. Null means the save keeps the current avatar and skips the
     * upload.
     */
    private String mTakePhotoFilePath;
    SelectPicPopupWindow picPopupWindow = null;

    private int RESULT_COMMIT = 3;
    /**
     * Id returned by the avatar upload. The success handler caches it only when it is non-null.
     */
    private String avatarId = null;
    /**
     * Tag strings in the same order as the tag views in tagLayout, so one index addresses both.
     */
    private List<String> tagsList = new ArrayList<>();
    private boolean flag;
    /**
     * Tracks whether the add button is currently the last child of tagLayout.
     */
    private boolean hasAddbtn = false;
    private ImageLoader mImageLoader;

    @OnClick(R.id.iv_doctor_avatar)
    public void clickAvatar(){
        hideSoftKeyboard();
        // The popup is created once and given this activity as its click listener, so its
        // take-photo and pick-photo buttons arrive in onClick.
        if(picPopupWindow == null)
            picPopupWindow = new SelectPicPopupWindow(this, this);
        picPopupWindow.show(findViewById(R.id.layout_root));
    }

    /***
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // All three inputs are cleared, because any of them may hold focus when the popup opens.
        KeyboardUtils.hideSoftKeyboard(this, signatureEdit);
        KeyboardUtils.hideSoftKeyboard(this, selfIntroEdit);
        KeyboardUtils.hideSoftKeyboard(this, tagEdit);
    }

    @OnClick(R.id.btn_save)
    public void clickSave(){
        commit();
    }

    private void commit() {
        // The edit row is hidden before validation, so it closes even when the input is rejected
        // below.
        editLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftKeyboard(this, tagEdit);
        // isEditTag is set by editTag and cleared by the add button. Edit mode overwrites the tag
        // at index in both the view and the list, and add mode appends.
        if (isEditTag) {
            String tag = tagEdit.getText().toString().trim();
            if (TextUtils.isEmpty(tag))
                return;
            if(RegexUtils.hasCrossSciptRisk(tag)){
                ToastUtils.showShort(this, "您输入的内容包含特殊字符");
                return;
            }
            // A tag may keep its own value. For example, editing "A" at index 0 and saving "A"
            // again skips the duplicate check, while saving "B" is refused if "B" is already in
            // tagsList.
            if(!tag.equals(tagsList.get(index)) && checkContainRepeat(tag)){
                ToastUtils.showShort(this, "该标签已存在");
                return;
            }
            TextView tagBtn = (TextView) tagLayout.getChildAt(index);
            tagBtn.setText(tag);
            tagsList.set(index, tag);
            isEditTag = false;
        } else {
            String tag = tagEdit.getText().toString().trim();
            if (TextUtils.isEmpty(tag))
                return;
            if(RegexUtils.hasCrossSciptRisk(tag)){
                ToastUtils.showShort(this, "您输入的内容包含特殊字符");
                return;
            }
            if(checkContainRepeat(tag)){
                ToastUtils.showShort(this, "该标签已存在");
                return;
            }
            // Add mode removes the last child first, expecting it to be the add button placed by
            // generateAddTag, so the new tag lands before it.
            tagLayout.removeViewAt(tagLayout.getChildCount() - 1);
            hasAddbtn = false;
            generateTag(tag);
            // For example, with four tags the new tag makes tagsCount 5, and no add button is put
            // back.
            if (tagsCount < 5)
                generateAddTag();
        }
        // The input is cleared only on success. Every early return above leaves the typed text in
        // place.
        tagEdit.setText("");
    }


    private void generateTag(String tag) {
        // The count is raised before setTag, so each tag view's tag equals its position. The third
        // tag, for example, gets tag 2.
        tagsCount++;
        setTagsCount();
        // The height scales with the screen: on a 1920 px tall screen it is 1920*60/1280 = 90 px.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.getScreenHeight(this) * 60  / 1280);
        params.leftMargin = 28;
        params.topMargin = 28;

        TextView tagBtn = new TextView(this);
        tagBtn.setText(tag);
        tagBtn.setGravity(Gravity.CENTER);
        tagBtn.setTextColor(getResources().getColor(R.color.color_fbb193));
        tagBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagBtn.setBackgroundResource(R.drawable.tag_shape);
        tagBtn.setTag(tagsCount - 1);
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UpdateDoctorInfoActivity.this, "click_speciality");
                // The tag set at creation, or by deleteTag's renumbering, becomes index for the
                // edit/delete popup opened next.
                if (v.getTag() != null) {
                    index = (Integer) v.getTag();
                    if (tagEditPopupWindow == null)
                        tagEditPopupWindow = new TagEditPopupWindow(UpdateDoctorInfoActivity.this, UpdateDoctorInfoActivity.this);
                    tagEditPopupWindow.show(findViewById(R.id.layout_root));
                }
            }
        });
        tagLayout.addView(tagBtn, params);
        tagsList.add(tag);
    }

    private void setTagsCount() {
        tagCountTv.setText(tagsCount + "/5");
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_update_doctorinfo);
        // Binding must follow setContentView, because ButterKnife looks the views up in the layout
        // just inflated.
        ButterKnife.bind(this);
    }

    private void setTitle() {
        setBackTitleBar("完善信息");
        TextView rightBtn = new TextView(this);
        rightBtn.setText("保存");
        rightBtn.setTextColor(Color.WHITE);
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTitleRight(rightBtn);
    }

    @Override
    public void initViews() {
        setTitle();
        // These click listeners only log analytics events, through the et_signature and
        // et_self_intro cases in onClick.
        signatureEdit.setOnClickListener(this);
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the character count is displayed here. The 20 and 100 are shown as limits
                // and are not enforced in this method.
                int count = signatureEdit.getText().toString().length();
                signatureWordsCountTv.setText(String.valueOf(count) + "/20");
            }
        });
        selfIntroEdit.setOnClickListener(this);
        selfIntroEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = selfIntroEdit.getText().toString().length();
                selfIntroWrodsCount.setText(String.valueOf(count) + "/100");
            }
        });
        tagEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the tag input row, the same way commit does.
                if(!hasFocus)
                    editLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        mImageLoader = ImageLoader.getInstance();
        initDoctorInfo();
    }

    private void initDoctorInfo() {
        // This is the JSON written by handleOnSuccessResponseData. An empty value leaves a default
        // Doctor.
        String doctorJson = StorageUtils.getString(this, "doctor_info");
        Doctor doctor = new Doctor();
        if(!TextUtils.isEmpty(doctorJson)){
            Gson gson = new Gson();
            doctor = gson.fromJson(doctorJson, Doctor.class);
        }
        // The avatar URL is the fixed image host followed by the stored avatar id.
        mImageLoader.displayImage("http://img.cdn.example/" + doctor.getAvatar_id(), doctorAvatar);
        if(!TextUtils.isEmpty(doctor.getSignature())) {
            signatureEdit.setText(doctor.getSignature());
            signatureEdit.setSelection(doctor.getSignature().length());
        }
        if(!TextUtils.isEmpty(doctor.getIntro())) {
            selfIntroEdit.setText(doctor.getIntro());
            selfIntroEdit.setSelection(doctor.getIntro().length());
        }
        List<Doctor.TagsEntity> tags = doctor.getTags();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.getScreenHeight(this) * 60 / 1280);
        params.leftMargin = 28;
        // Every tag passes through generateTag, so tagsCount, the views and tagsList start in
        // sync. The add button is appended only when there are fewer than five tags.
        for (int i = 0; i < tags.size(); i++) {
            generateTag(tags.get(i).getName());
        }
        if(tags.size() < 5){
            generateAddTag();
        }
    }

    /**
     * Fills the tag row from a fixed space-separated list of two tags, the same way initDoctorInfo
     * does with stored tags.
     */
    private void initTags() {
        String tagString = "宠物接骨 宠物驱虫";
        String[] tagsArray = tagString.split(" ");

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.getScreenHeight(this) * 60 / 1280);
        params.leftMargin = 28;
        for (int i = 0; i < tagsArray.length; i++) {
            generateTag(tagsArray[i]);
        }
        if(tagsArray.length < 5){
            generateAddTag();
        }
    }

    @NonNull
    private void generateAddTag() {
        ImageButton addTag = new ImageButton(this);
        addTag.setImageResource(R.mipmap.pic_doctor_add);
        addTag.setBackgroundResource(R.drawable.tag_shape);
        addTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UpdateDoctorInfoActivity.this, "click_speciality");
                // Clears edit mode and the input, so the following commit appends instead of
                // overwriting.
                isEditTag = false;
                tagEdit.setText("");
                showEditLayout();
            }
        });
        ViewGroup.MarginLayoutParams addBtnParams = new ViewGroup.MarginLayoutParams(
                ScreenUtils.getScreenWidth(this) * 140 / 720, ScreenUtils.getScreenHeight(this) * 60 / 1280);
        addBtnParams.leftMargin = 28;
        addBtnParams.topMargin = 28;
        tagLayout.addView(addTag, addBtnParams);
        hasAddbtn = true;
    }

    private void showEditLayout() {
        // After a 500 ms delay the row is shown, focused and given a forced soft keyboard. editTag
        // relies on the text it sets before this runs still being there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editLayout.setVisibility(View.VISIBLE);
                tagEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tagEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    @Override
    public void onClickLeft() {
        hideSoftKeyboard();
        Intent intent = new Intent(UpdateDoctorInfoActivity.this, PopupActivity.class);
        startActivityForResult(intent, 7);
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the two text fields and from both popups, which were given this
        // activity as their listener.
        switch (v.getId()){
            case R.id.et_signature:
                MobclickAgent.onEvent(this, "click_signature");
                break;
            case R.id.et_self_intro:
                MobclickAgent.onEvent(this, "click_introduce");
                break;
            case R.id.btn_confirm:
                deleteTag();
                break;
            case R.id.btn_edit:
                editTag();
                break;
            case R.id.btn_take_photo:
                // picPopupWindow exists whenever these buttons are visible, since clickAvatar
                // creates it before showing it.
                picPopupWindow.dismiss();
                // Request codes 1 and 2 come back to onActivityResult as the camera and gallery
                // results.
                TakePhotoUtils.startCameraOrGallery(UpdateDoctorInfoActivity.this, 1);
                break;
            case R.id.btn_pick_photo:
                picPopupWindow.dismiss();
                TakePhotoUtils.startCameraOrGallery(UpdateDoctorInfoActivity.this, 2);
                break;

            default:
                break;
        }
    }

    private void deleteTag() {
        tagEditPopupWindow.dismiss();
        // For example, deleting index 1 from A,B,C plus the add button leaves A,C,add.
        tagLayout.removeViewAt(index);
        tagsCount--;
        setTagsCount();
        // When the count drops below five and the add button was absent (five tags becoming four),
        // the button is appended again.
        if(tagsCount < 5 && !hasAddbtn) {
            generateAddTag();
        }
        int count = tagLayout.getChildCount();
        // Children from index onward are renumbered to their new positions. In the example above,
        // C's tag becomes 1.
        for(int i = 0; i < count; i++){
            if(i >= index){
                tagLayout.getChildAt(i).setTag(i);
            }
        }
        // The list entry is removed at the same index as the view, so both stay aligned.
        tagsList.remove(index);
        ToastUtils.showShort(this, "删除成功");
    }

    private void editTag() {
        tagEditPopupWindow.dismiss();
        showEditLayout();
        // The input is prefilled with the current tag and the cursor placed at its end. The row
        // itself appears after showEditLayout's delay.
        isEditTag = true;
        tagEdit.setText(tagsList.get(index));
        tagEdit.setSelection(tagsList.get(index).length());
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The progress dialog opens before either path. It is closed by the response handlers, or
        // by onEventBackgroundThread when the upload returns an empty id.
        ProgressDialogUtils.getInstance().show(this, "正在提交...");
        if(mTakePhotoFilePath == null) {
            String signature = signatureEdit.getText().toString();
            String selfIntro = selfIntroEdit.getText().toString();
            Doctor doctor = new Doctor();
            // A null avatar id is sent when no new photo was cropped.
            doctor.setAvatar_id(null);
            doctor.setSignature(signature);
            doctor.setIntro(selfIntro);
            doctor.setTagsArray(tagsList);
            HttpRequestHelper.getInstance().updateDoctorInfo(this, doctor, responseHandler);
        }else{
            // the info is submitted once the avatar upload reports back via UploadAvatar
            UploadImageManager.getInstance(this).handleImgCompressAndUpload(mTakePhotoFilePath, GetQiniuTokenCallback.TYPE_AVATAR, 0);
        }
    }

    /***
     * 检查标签是否已经存在
     * @param tag
     * @return 是否存在
     */
    public boolean checkContainRepeat(String tag){
        // Exact, case-sensitive linear comparison against tagsList. The callers trim the input
        // first, and the stored tags were trimmed the same way.
        boolean isContainRepeat = false;
        for(int i = 0; i < tagsList.size(); i++){
            if(tag.equals(tagsList.get(i))){
                isContainRepeat = true;
                break;
            }
        }
        return isContainRepeat;
    }

    @Override
    protected void handleOnSuccessResponseData(int code, String result) {
        ProgressDialogUtils.getInstance().dismiss();
        ToastUtils.showShort(this, "保存成功，完善信息将提高您的接单率！");
        // The avatar id is cached only when this save uploaded a new one.
        if(avatarId != null){
            StorageUtils.save(this, "avatar", avatarId);
        }
        // The returned body replaces the cached profile that initDoctorInfo reads, and the screen
        // closes only when a body is present.
        if(result != null) {
            StorageUtils.save(this, "doctor_info", result);
            finish();
        }
    }

    @Override
    protected void handleOnFailureResponseData(int statusCode, String result) {
        ProgressDialogUtils.getInstance().dismiss();
        try {
            JSONObject json = new JSONObject(result);
            // optInt gives 0 when "code" is missing, which falls to the default failure toast.
            int errorCode = json.optInt("code");

            switch (errorCode) {
                case 401:
                    ToastUtils.showShort(UpdateDoctorInfoActivity.this, "验证信息错误");
                    // A 401 shows an auth error and posts LogoutObject on the default EventBus for
                    // its subscribers to act on.
                    EventBus.getDefault().post(new LogoutObject());
                    break;

                default:
                    ToastUtils.showShort(UpdateDoctorInfoActivity.this, "保存失败");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(UpdateDoctorInfoActivity.this, "保存失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    // Camera result: the photo written to TakePhotoUtils.fileName is sent to a
                    // 200x200 crop.
                    TakePhotoUtils.startPhotoZoom(this, Uri.fromFile(new File(TakePhotoUtils.fileName)),
                            200, 200);
                }
                break;
            case 2:
                // Gallery result: the picked URI is cropped only when the intent carries data.
                if(resultCode == Activity.RESULT_OK && data != null){
                    Uri uri = data.getData();
                    TakePhotoUtils.startPhotoZoom(this, uri, 200, 200);
                }
                break;
            case 3:
                // Crop result, code 3: the bitmap is shown, and the path is stored so the next
                // save uploads it.
                if(resultCode == Activity.RESULT_OK) {
                    Bitmap newBitmap = TakePhotoUtils.getPhoto(this, null);
                    doctorAvatar.setImageBitmap(newBitmap);
                    mTakePhotoFilePath = TakePhotoUtils.fileName;
                }
                break;
            case 7:
                // Code 7 comes from PopupActivity opened by onClickLeft. A confirmed result closes
                // this screen.
                if(resultCode == RESULT_OK){
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * EventBus runs this off the main thread when the avatar upload reports back. Only a non-empty
     * id leads to the update request; an empty one closes the progress dialog.
     */
    public void onEventBackgroundThread(UploadAvatar uploadAvatar){
        // Kept in the field so handleOnSuccessResponseData can cache it once the update succeeds.
        avatarId = uploadAvatar.getImageId();
        if(!TextUtils.isEmpty(avatarId)) {
            String signature = signatureEdit.getText().toString();
            String selfIntro = selfIntroEdit.getText().toString();
            Doctor doctor = new Doctor();
            doctor.setAvatar_id(avatarId);
            doctor.setSignature(signature);
            doctor.setIntro(selfIntro);
            doctor.setTagsArray(tagsList);
            HttpRequestHelper.getInstance().updateDoctorInfo(this, doctor, responseHandler);
        } else {
            ProgressDialogUtils.getInstance().dismiss();
        }
    }

    public void onEventMainThread(UploadingObject uploadingObject){
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application's activity list on every resume.
        PetApplication.getInstance().addActivity(this);
    }
}
