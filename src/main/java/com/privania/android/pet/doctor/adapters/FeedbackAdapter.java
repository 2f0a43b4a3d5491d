/*
 * Shows a feedback conversation as chat bubbles and picks one of two row layouts for each message:
 * messages marked as incoming use the other-side layout and the rest use the own-side layout. The
 * adapter works on the caller's list itself, and addFirst, updateMsg, updateMsgByList, setMsgList
 * and removeHeadMsg change that list and then notify the view. Each bind goes from getView through
 * handleTextMessage to handleBaseMessage, which uses the previous message's time to decide whether
 * to show a time header and which sets the head image. Row child views are cached in holder
 * objects kept in each row's tag.
 */
package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.entities.Feedback;
import com.privania.android.pet.doctor.utils.ImageLoaderOptions;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.views.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    public static final int MESSAGE_TYPE_MINE_TEXT = 0;
    public static final int MESSAGE_TYPE_OTHER_TEXT = 1;
    public static final int MESSAGE_TYPE_INVALID = -1;
    private static final int VIEW_TYPE_COUNT = 3;

    private Context mContext;
    private List<Feedback> mFeedbackList;
    private LayoutInflater mInflater;
    private String doctorAvatar;

    /**
     * Holds the created_at of the message before the one being bound. It is rewritten on every
     * bind past position 0, so its value carries nothing between calls.
     */
    private long lastTime = 0;

    private ImageLoader mImageLoader;

    /**
     * Keeps the given list itself rather than a copy. The doctor's avatar name is read from
     * storage under "avatar" only once, here.
     */
    public FeedbackAdapter(Context context, List<Feedback> feedbackList) {
        mContext = context;
        mFeedbackList = feedbackList;
        mInflater = LayoutInflater.from(context);
        doctorAvatar = StorageUtils.getString(mContext, "avatar");
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * 移除列表头部的10条消息
     */
    public void removeHeadMsg() {
        // Trims only when more than 20 messages are held. With 25, the check gives 15 > 10, so the
        // first 10 are dropped and 15 remain. With 20, the check gives 10, which is not above 10,
        // so nothing is removed.
        if (mFeedbackList.size() - 10 > 10) {
            for (int i = 0; i < 10; i++) {
                mFeedbackList.remove(0);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Swaps in the caller's list by reference, so the caller's later edits show at the next
     * notify.
     */
    public void setMsgList(List<Feedback> msgList) {
        this.mFeedbackList = msgList;
        this.notifyDataSetChanged();
    }

    public List<Feedback> getMsgList() {
        return mFeedbackList;
    }

    /**
     * Inserts at the top, which moves every existing message down one position.
     */
    public void addFirst(Feedback msg) {
        mFeedbackList.add(0, msg);
        notifyDataSetChanged();
    }

    public void updateMsg(Feedback msg) {
        mFeedbackList.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Appends each message in order. The view is notified even when the list is null or empty.
     */
    public void updateMsgByList(List<Feedback> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                mFeedbackList.add(list.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFeedbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type picks the layout for a new row. ListView recycles rows only among the same
        // type, so a reused row already has the matching layout and a TextMessageHolder tag.
        final int type = getItemViewType(position);
        MessageHolderBase holder = null;

        if (convertView == null) {
            switch (type) {
                case MESSAGE_TYPE_MINE_TEXT:
                    convertView = mInflater.inflate(R.layout.chat_mine_text_message_item, parent, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = mInflater.inflate(R.layout.chat_other_text_message_item, parent, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
            }
        } else {
            holder = (MessageHolderBase) convertView.getTag();
        }

        // Both layouts use a TextMessageHolder, so the cast holds for either type. A null message
        // skips binding and leaves the row's old content.
        Feedback feedback = mFeedbackList.get(position);
        if (null != feedback) {
            handleTextMessage((TextMessageHolder) holder, feedback, parent, position);
        }
        return convertView;
    }

    /**
     * 处理公共数据
     *
     * @param holder   ViewHolder
     * @param item     item数据
     * @param position position位置
     */
    private void handleBaseMessage(MessageHolderBase holder, Feedback item, int position) {
        // The first row never shows a time. A later row shows it only when the gap from the
        // previous message is more than 10*60 = 600 in created_at's units. For example, a previous
        // value of 1000 and a current value of 1700 give 700, so the time shows, while a current
        // value of 1500 gives 500 and hides it.
        if (position == 0) {
            holder.itemTime.setText("");
            holder.itemTime.setVisibility(View.GONE);
        } else {
            if (position - 1 >= 0)
                lastTime = mFeedbackList.get(position -1).getCreated_at();
            if(item.getCreated_at() - lastTime > 10*60){
                holder.itemTime.setText(TimeUtil.getTimeFormat(item.getCreated_at(), mContext));
                holder.itemTime.setVisibility(View.VISIBLE);
            }else{
                holder.itemTime.setText("");
                holder.itemTime.setVisibility(View.GONE);
            }
        }

        // Incoming messages show the app launcher icon as the head. The others load the stored
        // doctor avatar name, appended to a fixed base address, through the image loader.
        if (item.isComeMsg()) {
            holder.itemHead.setImageResource(R.mipmap.ic_launcher);
        } else {
            mImageLoader.displayImage("http://static.vendor.example/"+doctorAvatar, holder.itemHead, ImageLoaderOptions.getAvatarDisplayOptions());
        }
        holder.itemProgress.setVisibility(View.GONE);
        holder.itemProgress.setProgress(50);
    }

    /**
     * 处理文字消息
     */
    private void handleTextMessage(TextMessageHolder holder, Feedback feedback, ViewGroup parent, int position) {
        handleBaseMessage(holder, feedback, position);
        // Incoming messages show the reply field, and the others show the content field.
        if (feedback.isComeMsg()) {
            holder.itemMessage.setText(feedback.getReply());
        } else {
            holder.itemMessage.setText(feedback.getContent());
        }
    }


    /**
     * 将一些基本的控件加入到holder中。(头像,时间,消息布局,正在发送的进度条)
     */
    private void fillBaseMessageHolder(MessageHolderBase holder, View convertView) {
        holder.itemHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
        holder.itemTime = (TextView) convertView.findViewById(R.id.tv_datetime);
        holder.itemMessageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_message);
        holder.itemProgress = (ProgressBar) convertView.findViewById(R.id.pb_message_load);
    }

    /**
     * 将TextMessageHolder需要的控件加入holder中
     */
    private void fillTextMessageHolder(TextMessageHolder holder, View convertView) {
        fillBaseMessageHolder(holder, convertView);
        holder.itemMessage = (TextView) convertView.findViewById(R.id.tv_chat_text);
        holder.itemResendImg = (ImageView) convertView.findViewById(R.id.iv_fail_resend);
    }

    /**
     * Maps incoming messages to MESSAGE_TYPE_OTHER_TEXT and the rest to MESSAGE_TYPE_MINE_TEXT. A
     * position past the end or a null message yields MESSAGE_TYPE_INVALID, and so does any
     * exception, which is printed first.
     */
    @Override
    public int getItemViewType(int position) {
        int type = MESSAGE_TYPE_INVALID;
        try {
            if (position < mFeedbackList.size()) {
                Feedback item = mFeedbackList.get(position);
                if (item != null) {
                    boolean isComMsg = item.isComeMsg();
                    type = isComMsg ? MESSAGE_TYPE_OTHER_TEXT : MESSAGE_TYPE_MINE_TEXT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * 保存ListView所有的子View用的ViewHolder对象
     */
    private static class MessageHolderBase {
        CircleImageView itemHead;
        TextView itemTime;
        RelativeLayout itemMessageLayout;
        ProgressBar itemProgress;
    }

    /**
     * Adds the text bubble and the resend icon for a failed send to the head, time, layout and
     * progress views shared from the base holder.
     */
    private static class TextMessageHolder extends MessageHolderBase {
        TextView itemMessage;
        ImageView itemResendImg;
    }


    /**
     * Fades in each image URI over 500 ms the first time it loads with a bitmap. The static
     * synchronized list records the URIs already shown across all instances, so later loads of the
     * same URI appear without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
