/*
 * Binds a list of Question records to rows of the item_ongoing layout in an Android list.
 * refreshList replaces the adapter's own backing list and addListToFooter appends to it; each then
 * calls notifyDataSetChanged so the list asks getView again. getView reuses rows through a
 * ViewHolder kept in each row's tag. It fills in the pet details, a status badge chosen by the
 * isOnGoing flag, the submit time, the symptom text and a photo grid. Long symptom text gets a
 * collapse/expand toggle whose state is kept in a tag on the text view and flipped by
 * handleContentExpandStatus.
 */
package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
    private static final String TAG = QuestionListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Question> mQuestionList = new ArrayList<>();
    /**
     * Fixed at construction; true makes the status badge show the reply state, false makes it show
     * the evaluation state.
     */
    private boolean isOnGoing;

    public QuestionListAdapter(Context context, boolean isOnGoing) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.isOnGoing = isOnGoing;

    }

    public void addData(List<Question> list) {

    }

    /**
     * A null list returns early; an empty one clears the rows.
     */
    public void refreshList(List<Question> list) {
        if (list == null) {
            return;
        }
        // Clearing before adding makes this a full replacement, so an empty list leaves the
        // adapter with no rows.
        mQuestionList.clear();
        mQuestionList.addAll(list);
        notifyDataSetChanged();
    }

    public void addListToFooter(List<Question> list) {
        // A null or empty page is ignored without a redraw; otherwise rows are appended after the
        // existing ones.
        if (list == null || list.isEmpty()) {
            return;
        }
        mQuestionList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object, so a caller that changes it changes the rows, which
     * show once notifyDataSetChanged runs.
     */
    public List<Question> getQuestionList() {
        return mQuestionList;
    }

    @Override
    public int getCount() {
        return mQuestionList != null ? mQuestionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mQuestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order rather than identifying a
        // question.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and scanned for its views; a recycled row reuses the holder
        // stored in its tag, so every field below must be set on each call or it keeps the
        // previous question's value.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ongoing, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Question questionObj = mQuestionList.get(position);

        // 设置pet的信息
        Pet pet = questionObj.getPet();
        if (pet != null) {

            StringBuffer sb = new StringBuffer();
            // 昵称
            sb.append(pet.getNickname());
            holder.itemPetInfo.setText(sb.toString());
            //计算宠物年龄
            holder.itemPetAge.setText("年龄:"+ TimeUtil.getPetAge(pet.getBirth()));
            // Only the string "1" counts as male; any other value, including null, is shown as
            // female.
            if("1".equals(pet.getSex())){
                holder.itemPetSex.setText("性别:雄性");
            }else{
                holder.itemPetSex.setText("性别:雌性");
            }
            holder.itemPetWeight.setText("体重:" + pet.getWeight() + "kg");
            if(pet.is_sterilized()){
                holder.itemPetIsSterilized.setText("绝育状态:已绝育");
            }else{
                holder.itemPetIsSterilized.setText("绝育状态:未绝育");
            }
            // The breed text is cleared when there is no breed so a recycled row does not keep an
            // earlier pet's breed.
            if(pet.getBreed()!=null) {
                holder.itemPetCategory.setText("品种:" + pet.getBreed().getName());
            }else{
                holder.itemPetCategory.setText("");
            }

        }else{
            // A recycled row must not keep the pet of the question it showed before.
            holder.itemPetInfo.setText("");
            holder.itemPetAge.setText("");
            holder.itemPetSex.setText("");
            holder.itemPetWeight.setText("");
            holder.itemPetIsSterilized.setText("");
            holder.itemPetCategory.setText("");
        }

        if (isOnGoing) {
            // The reply flag is compared as a string: "false" gives the 已处理 badge, null or "true"
            // gives the 未处理 badge, and any other string leaves the badge as the row last showed
            // it.
            if ("false".equals(questionObj.is_replied())) {
                // 已处理
                holder.itemStatus.setText("已处理");
                holder.itemStatus.setBackgroundResource(R.drawable.response);
            } else if (questionObj.is_replied() == null || "true".equals(questionObj.is_replied())) {
                // 未处理
                holder.itemStatus.setText("未处理");
                holder.itemStatus.setTextColor(Color.WHITE);
                holder.itemStatus.setBackgroundResource(R.drawable.no_response);
            }
        } else {
            // For finished questions the badge shows whether the question was evaluated instead.
            if (questionObj.is_evaluated() == true) {// 已评价
                holder.itemStatus.setText("已评价");
                holder.itemStatus.setBackgroundResource(R.drawable.reply);
            } else {// 未评价
                holder.itemStatus.setText("未评价");
                holder.itemStatus.setTextColor(Color.WHITE);
                holder.itemStatus.setBackgroundResource(R.drawable.no_response);
            }
        }

        // 设置 问题提交时间
        holder.itemTime.setText(TimeUtil.getTimeFormat(questionObj.getCreated_at(), mContext));
        // 症状描述
        final TextView contentTv = (TextView) convertView.findViewById(R.id.tv_illness_desc);
        final LinearLayout lookAllLayout = (LinearLayout) convertView.findViewById(R.id.ll_look_all);
        contentTv.setText(questionObj.getSymptom());

        // Text of 70 characters or more starts collapsed to three ellipsized lines with the 查看更多
        // toggle; for example 69 characters shows in full with no toggle, while 70 characters is
        // collapsed. The tag value false marks it as collapsed and toggleable.
        if (contentTv.getText().length() >= 70) {
            contentTv.setTag(R.id.tv_illness_desc, false);
            contentTv.setMaxLines(3);
            contentTv.setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) lookAllLayout.findViewById(R.id.tv_look_all)).setText("查看更多");
            ((ImageView) lookAllLayout.findViewById(R.id.iv_look_all)).setImageResource(R.mipmap.ic_home_down);
            lookAllLayout.setVisibility(View.VISIBLE);
            lookAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleContentExpandStatus(contentTv, lookAllLayout, questionObj);
                }
            });

            // The text itself also toggles, so tapping either the text or the toggle bar expands
            // or collapses it.
            contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleContentExpandStatus(contentTv, lookAllLayout, questionObj);
                }
            });

        } else {
            // A null tag marks short text as not toggleable; click listeners left on a recycled
            // row from an earlier long text then do nothing in handleContentExpandStatus.
            contentTv.setTag(R.id.tv_illness_desc, null);
            lookAllLayout.setVisibility(View.GONE);
            contentTv.setSingleLine(false);
            contentTv.setEllipsize(null);
        }


        // Each bind builds a new GridImgAdapter for this question's photos.
        if (questionObj.getPhotos() != null && questionObj.getPhotos().size() != 0) {
            holder.itemPhotos.setVisibility(View.VISIBLE);
            holder.itemPhotos.setAdapter(new GridImgAdapter(mContext, questionObj.getPhotos()));
            // The grid is made disabled, unfocusable and unclickable so it does not take focus or
            // clicks for itself.
            holder.itemPhotos.setEnabled(false);
            holder.itemPhotos.setFocusable(false);
            holder.itemPhotos.setClickable(false);
        } else {
            holder.itemPhotos.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Uses the tag on the text view as the toggle state: true collapses to three lines and shows
     * 查看更多, false expands to the full text and shows 收起, and null (short text) changes nothing.
     * Keeping the state on the view rather than in a field lets each recycled row carry its own
     * state.
     */
    private void handleContentExpandStatus(TextView contentTv, LinearLayout lookAllLayout, Question questionObj) {
        //获取tag,进行展开收起的逻辑处理（防止adapter复用进行缓存）
        if (contentTv.getTag(R.id.tv_illness_desc) != null && (boolean) contentTv.getTag(R.id.tv_illness_desc)) {
            contentTv.setTag(R.id.tv_illness_desc, false);
            contentTv.setMaxLines(3);
            contentTv.setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) lookAllLayout.findViewById(R.id.tv_look_all)).setText("查看更多");
            ((ImageView) lookAllLayout.findViewById(R.id.iv_look_all)).setImageResource(R.mipmap.ic_home_down);
        } else if (contentTv.getTag(R.id.tv_illness_desc) != null) {
            contentTv.setTag(R.id.tv_illness_desc, true);
            // The full symptom is set again before the line limits are lifted.
            contentTv.setText(questionObj.getSymptom());
            contentTv.setSingleLine(false);
            contentTv.setEllipsize(null);
            ((TextView) lookAllLayout.findViewById(R.id.tv_look_all)).setText("收起");
            ((ImageView) lookAllLayout.findViewById(R.id.iv_look_all)).setImageResource(R.mipmap.ic_home_up);
        }
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {
        TextView itemPetInfo;
        // 症状描述
        TextView itemIllnessDesc;
        // 问题状态
        TextView itemStatus;
        // 图片列表
        GridView itemPhotos;
        // 问题提交时间
        TextView itemTime;
        // 向他提问
        Button itemAskQuestion;
        RelativeLayout layout_info;
        TextView itemPetAge;  //宠物年龄
        TextView itemPetSex;        //宠物性别
        TextView itemPetWeight;     //宠物体重
        TextView itemPetIsSterilized;   //是否绝育
        TextView itemPetCategory;   //宠物品种

        /**
         * Looks up every child by id in the row just inflated; the layout must contain these ids
         * for the fields to be non-null.
         */
        public ViewHolder(View convertView) {
            itemPetInfo = getView(convertView, R.id.tv_petinfo);
            itemIllnessDesc = getView(convertView, R.id.tv_illness_desc);
            itemStatus = getView(convertView, R.id.tv_status);
            itemPhotos = getView(convertView, R.id.gridview_photos);
            itemTime = getView(convertView, R.id.tv_time);
            itemAskQuestion = getView(convertView, R.id.btn_ask_question);
            layout_info = getView(convertView, R.id.layout_info);
            itemPetAge = getView(convertView,R.id.tv_pet_age);
            itemPetSex = getView(convertView,R.id.tv_pet_sex);
            itemPetWeight = getView(convertView,R.id.tv_pet_weight);
            itemPetIsSterilized = getView(convertView,R.id.tv_pet_isSterilized);
            itemPetCategory = getView(convertView,R.id.tv_pet_category);
        }

        /**
         * Convenience method to retrieve a widget from a view holders view with
         * a supplied id.
         *
         * @param view The item view
         * @param id           The id of type E to retrieve from the view holder
         * @return The widget of type E
         */
        @SuppressWarnings("unchecked")
        public final <E extends View> E getView(View view, int id) {

            try {
                return (E) view.findViewById(id);
            } catch (ClassCastException ex) {
                // The failure is logged with this adapter's tag and then rethrown to the caller.
                Log.e(TAG, "Could not cast View to concrete class.", ex);
                throw ex;
            }

        }
    }
}
