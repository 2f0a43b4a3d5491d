/*
 * Shows one pet's details, passed in through the launching intent. initViews sets the title and
 * binds the views, and initData then reads the "pet" extra to fill the avatar, name, breed, sex
 * icon, birthday and weight. initData writes to the bound fields, so it depends on the binding in
 * initViews having already run. Success responses are ignored, and failure responses are only
 * checked for a 401 code, which posts a logout event.
 */
package com.privania.android.pet.doctor.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.DateUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.views.CircleImageView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PetDetailActivity extends TitleBarActivity {

    @Bind(R.id.iv_pet_avatar)
    CircleImageView petAvatar;
    @Bind(R.id.tv_pet_nickname)
    TextView  petNickNameTv;
    @Bind(R.id.tv_pet_variety)
    TextView  petVariety;
    @Bind(R.id.iv_pet_sex)
    ImageView petSexImg;
    @Bind(R.id.tv_pet_birthday)
    TextView  petBirthdayTv;
    @Bind(R.id.tv_pet_weight)
    TextView  petWeightTv;


    /**
     * The deserialized pet; when it is null, every view keeps its layout default.
     */
    private Pet pet;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_petdetail);
    }


    @Override
    protected void initViews() {
        setBackTitleBar("宠物详情");
        // The @Bind fields stay null until this call, and initData writes to them.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // The pet is read as a Serializable under the key "pet"; an absent key gives null and
        // skips all filling.
        pet = (Pet) getIntent().getExtras().getSerializable("pet");
        if (pet != null) {
            // The avatar address is a fixed host prefix followed by the photo id, and the image is
            // loaded into the circle view.
            ImageLoader.getInstance()
                    .displayImage("http://app.cdn.animalcare.example/" + pet.getPhoto_id(), petAvatar);
            petNickNameTv.setText(pet.getNickname());
            petVariety.setText(pet.getBreed().getName());
            // Only the string "1" selects the male icon; any other value, including null, selects
            // the female icon.
            if ("1".equals(pet.getSex())) {
                petSexImg.setImageResource(R.mipmap.pic_pet_man_small);
            } else {
                petSexImg.setImageResource(R.mipmap.pic_pet_woman_small);
            }
            petBirthdayTv.setText(DateUtils.getDateByTime(pet.getBirth()));
            // "KG" is appended directly to the weight, so a weight of 4.5 is shown as "4.5KG".
            petWeightTv.setText(pet.getWeight()+"KG");
        }
    }

    @Override
    protected void handleOnSuccessResponseData(int responeCode, String response) {

    }

    @Override
    protected void handleOnFailureResponseData(int responeCode, String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when "code" is missing or not a number, and 0 falls through the
            // switch with no action.
            int code = jsonObject.optInt("code");
            switch (code) {
                case 401:
                    ToastUtils.showShort(this, "验证信息错误");
                    // Only the tip is shown here; whatever subscribes to LogoutObject carries out
                    // the logout.
                    EventBus.getDefault().post(new LogoutObject());
                    break;
            }
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and the user sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is handed to the application object on every resume, not only on first
        // start.
        PetApplication.getInstance().addActivity(this);
    }

}
