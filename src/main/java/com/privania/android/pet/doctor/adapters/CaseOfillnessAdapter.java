/*
 * Binds a list of consultation questions to list rows, each showing the asking pet's details, a
 * symptom text that can be folded and unfolded, the question time, a photo grid and an ask button.
 * Rows are inflated once and then recycled through a ViewHolder kept in the row's tag, so getView
 * sets every field it touches on each branch and nothing from an earlier question is left behind.
 * The fold state of a long symptom lives as a Boolean tag on the text view itself, which
 * handleContentExpandStatus reads and flips when either the text or the "look all" bar is tapped.
 * Taps on the ask button go to the OnCaseClickListener given at construction.
 */
package com.privania.android.pet.doctor.adapters;

import android.content.Context;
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
import android.widget.TextView;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CaseOfillnessAdapter extends BaseAdapter {

    private static final String TAG = CaseOfillnessAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled only by copying elements in, so later edits to the lists passed to refreshList or
     * addListToFooter do not reach the rows.
     */
    private List<Question> mQuestionList = new ArrayList<>();
    private OnCaseClickListener listener;

    /**
     * The listener is called from each row's ask button, so it must be non-null before any button
     * is tapped.
     */
    public CaseOfillnessAdapter(Context context,OnCaseClickListener mlistener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listener = mlistener;
    }

    /**
     * Replaces all rows with the given questions. A null or empty list returns early and leaves
     * the current rows on screen rather than clearing them.
     */
    public void refreshList(List<Question> questionList) {
        if (questionList == null || questionList.isEmpty()) {
            return;
        }
        mQuestionList.clear();
        mQuestionList.addAll(questionList);
        notifyDataSetChanged();
    }
    /**
     * Appends a further page after the current rows. As with refreshList, null or empty input
     * changes nothing and sends no change notice.
     */
    public void addListToFooter(List<Question> questionList){
        if (questionList == null || questionList.isEmpty()) {
            return;
        }
        mQuestionList.addAll(questionList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, and edits made through it are not shown until something calls
     * notifyDataSetChanged.
     */
    public List<Question> getQuestionList() {
        return mQuestionList;
    }

    @Override
    public int getCount() {
        return mQuestionList != null ? mQuestionList.size() : 0;
    }

    @Override
    public Question getItem(int position) {
        return mQuestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids do not stay with a question across refreshList or
        // appends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row inflates the layout and caches its child views in a ViewHolder tag, while a
        // recycled row reuses that tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_caseofillness, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Question questionObj = mQuestionList.get(position);
        Pet pet = questionObj.getPet();
        if (pet != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(pet.getNickname());
            holder.itemPetInfo.setText(sb.toString());
            holder.itemPetAge.setText("年龄:" + TimeUtil.getPetAge(pet.getBirth()));
            // A sex value of "1" shows the male label. Any other value, null included, shows the
            // female label.
            if("1".equals(pet.getSex())){
                holder.itemPetSex.setText("性别:雄性");
            }else{
                holder.itemPetSex.setText("性别:雌性");
            }
            holder.itemPetWeight.setText("体重:"+pet.getWeight() +"kg");
            if(pet.is_sterilized()){
                holder.itemPetIsSterilized.setText("绝育状态:已绝育");
            }else{
                holder.itemPetIsSterilized.setText("绝育状态:未绝育");
            }
            // Breed is optional, and the empty text keeps a reused row from showing an earlier
            // pet's breed.
            if(pet.getBreed() != null) {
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

        // These views are looked up again on each bind, and the final locals are captured by the
        // click handlers below so that each handler acts on this row's views.
        final TextView contentTv = (TextView) convertView.findViewById(R.id.tv_illness_desc);
        final LinearLayout lookAllLayout = (LinearLayout)convertView.findViewById(R.id.ll_look_all);
        contentTv.setText(questionObj.getSymptom());
        // Symptoms of 70 or more characters start folded to three lines with an ending ellipsis
        // and show the toggle bar. For example, 69 characters show in full with the bar hidden,
        // while 70 start folded. The tag false marks the folded state.
        if(contentTv.getText().length() >= 70){
            contentTv.setTag(R.id.tv_illness_desc,false);
            contentTv.setMaxLines(3);
            contentTv.setEllipsize(TextUtils.TruncateAt.END);
            ((TextView)lookAllLayout.findViewById(R.id.tv_look_all)).setText("查看更多");
            ((ImageView)lookAllLayout.findViewById(R.id.iv_look_all)).setImageResource(R.mipmap.ic_home_down);
            lookAllLayout.setVisibility(View.VISIBLE);
            // Both the bar and the text toggle the fold. The listeners are replaced on every bind,
            // so a recycled row acts on its current question.
            lookAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleContentExpandStatus(contentTv, lookAllLayout, questionObj);
                }
            });
            contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleContentExpandStatus(contentTv, lookAllLayout, questionObj);
                }
            });
        }else{
            // Click listeners from an earlier long symptom may still be attached to a reused text
            // view, and the null tag makes them do nothing. setSingleLine(false) with no ellipsis
            // removes the three-line limit left from that earlier bind.
            contentTv.setTag(R.id.tv_illness_desc,null);
            lookAllLayout.setVisibility(View.GONE);
            contentTv.setSingleLine(false);
            contentTv.setEllipsize(null);
        }

        holder.itemTime.setText(TimeUtil.getTimeFormat(questionObj.getCreated_at(), mContext));
        // A new GridImgAdapter is made on each bind. The grid is disabled, unfocusable and
        // unclickable, so it takes no touches or focus of its own.
        if (questionObj.getPhotos() != null && questionObj.getPhotos().size() != 0) {
            holder.itemPhotos.setVisibility(View.VISIBLE);
            holder.itemPhotos.setAdapter(new GridImgAdapter(mContext, questionObj.getPhotos()));
            holder.itemPhotos.setEnabled(false);
            holder.itemPhotos.setFocusable(false);
            holder.itemPhotos.setClickable(false);
        } else {
            holder.itemPhotos.setVisibility(View.GONE);
        }
        // The listener is reset on every bind so that a recycled button reports this row's
        // question.
        holder.itemAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAskQuestion(questionObj);
            }
        });
        return convertView;
    }

    /**
     * Flips the fold state kept in the text view's tag. True (unfolded) goes back to three lines
     * with an ellipsis and a down arrow. False opens the full text with the collapse label and an
     * up arrow, and setSingleLine(false) removes the limit set by setMaxLines(3). A null tag,
     * which short symptoms get, makes the call do nothing.
     */
    private void handleContentExpandStatus(TextView contentTv,LinearLayout lookAllLayout,Question questionObj){
        if(contentTv.getTag(R.id.tv_illness_desc) != null) {
            Boolean showAll = (Boolean) contentTv.getTag(R.id.tv_illness_desc);
            if (showAll) {
                contentTv.setTag(R.id.tv_illness_desc, false);
                contentTv.setMaxLines(3);
                contentTv.setEllipsize(TextUtils.TruncateAt.END);
                ((TextView)lookAllLayout.findViewById(R.id.tv_look_all)).setText("查看更多");
                ((ImageView)lookAllLayout.findViewById(R.id.iv_look_all)).setImageResource(R.mipmap.ic_home_down);
            } else {
                contentTv.setTag(R.id.tv_illness_desc, true);
                contentTv.setSingleLine(false);
                contentTv.setEllipsize(null);
                ((TextView)lookAllLayout.findViewById(R.id.tv_look_all)).setText("收起");
                ((ImageView)lookAllLayout.findViewById(R.id.iv_look_all)).setImageResource(R.mipmap.ic_home_up);
            }
        }
    }


    /**
     * Caches a row's child views once per inflated row, so rebinding a recycled row skips those
     * lookups.
     */
    private static class ViewHolder {
        TextView itemPetInfo;
        TextView itemIllnessDesc;
        GridView itemPhotos;
        TextView itemTime;
        Button itemAskQuestion;
        /**
         * 年龄
         */
        TextView itemPetAge;
        /**
         * 性别
         */
        TextView itemPetSex;
        /**
         * 体重
         */
        TextView itemPetWeight;
        /**
         * 是否绝育
         */
        TextView itemPetIsSterilized;
        /**
         * 品种
         */
        TextView itemPetCategory;

        public ViewHolder(View view) {
            itemPetInfo = getView(view, R.id.tv_petinfo);
            itemIllnessDesc = getView(view, R.id.tv_illness_desc);
            itemPhotos = getView(view, R.id.gridview_photos);
            itemTime = getView(view, R.id.tv_time);
            itemAskQuestion = getView(view, R.id.btn_ask_question);
            itemPetAge = getView(view,R.id.tv_pet_age);
            itemPetSex = getView(view,R.id.tv_pet_sex);
            itemPetWeight = getView(view,R.id.tv_pet_weight);
            itemPetIsSterilized = getView(view,R.id.tv_pet_isSterilized);
            itemPetCategory = getView(view,R.id.tv_pet_category);

        }

        /**
         * Returns the view with the given id, typed to whatever the caller's field expects. A
         * ClassCastException caught here is logged under this adapter's tag and then rethrown.
         */
        public final <E extends View> E getView(View view, int id) {
            try {
                return (E) view.findViewById(id);
            } catch (ClassCastException ex) {
                Log.e(TAG, "Could not cast View to concrete class.", ex);
                throw ex;
            }
        }
    }

    /**
     * Receives the question whose ask button was tapped.
     */
    public interface OnCaseClickListener {
        void onClickAskQuestion(Question question);
    }
}
