/*
 * Binds a list of chat messages to a ListView, turning each message into one of six row layouts
 * chosen by direction (sent or received) and kind (text, image or audio). getView asks
 * getItemViewType for the row kind, inflates that layout the first time and caches its child views
 * in a holder, then hands the holder to a per-kind bind method that shares timestamp and avatar
 * logic through handleBaseMessage. The adapter holds the caller's list by reference, and its own
 * edit methods call notifyDataSetChanged to redraw. Resend taps leave as ResendMsgObject events on
 * the default EventBus, and upload progress returns as UploadingObject events handled in
 * onEventMainThread.
 */
package com.privania.android.pet.doctor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.activity.ImageBrowserActivity;
import com.privania.android.pet.doctor.entities.MessageItem;
import com.privania.android.pet.doctor.event.ResendMsgObject;
import com.privania.android.pet.doctor.event.UploadingObject;
import com.privania.android.pet.doctor.utils.ImageLoaderOptions;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.views.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The list recycles rows by the kind returned from getItemViewType and passes back only a
 * convertView built for the same kind, so a reused view's tag holds the holder class created for
 * that kind.
 */
public class MessageAdapter extends BaseAdapter
{

	/**
	 * Equals AdapterView.ITEM_VIEW_TYPE_IGNORE (-1), so the list does not recycle rows of this
	 * kind and they never receive a convertView.
	 */
	public static final int MESSAGE_TYPE_INVALID = -1;

	public static final int MESSAGE_TYPE_HISTORY_DIVIDER = 8;// 历史与实时消息分隔符

	public static final int MESSAGE_TYPE_TIME_TITLE = 7;// 发送消息时间间隔的时间戳

	public static final int MESSAGE_TYPE_MINE_TEXT = 0;// 发出的文字消息

	public static final int MESSAGE_TYPE_MINE_IMAGE = 1;// 发出的图片消息

	public static final int MESSAGE_TYPE_MINE_AUDIO = 2;// 发出的音频消息

	public static final int MESSAGE_TYPE_OTHER_TEXT = 3;// 接收到的文字消息

	public static final int MESSAGE_TYPE_OTHER_IMAGE = 4;// 接收到的图片消息

	public static final int MESSAGE_TYPE_OTHER_AUDIO = 5;// 接收到的音频消息

	/**
	 * The row kinds run from 0 to 8, so the count is the largest value plus one; every value
	 * returned by getItemViewType, apart from -1, must stay below this count.
	 */
	private static final int VIEW_TYPE_COUNT = MESSAGE_TYPE_HISTORY_DIVIDER + 1;

	/**
	 * Lazily matches bracketed tokens without whitespace and captures the inner text; in "[a][b]"
	 * the reluctant +? gives two matches, "[a]" and "[b]", rather than one match spanning both.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	private Context mContext;

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	/**
	 * Holds the timestamp compared in handleBaseMessage; it is overwritten on every bind, so its
	 * value matters only within a single call.
	 */
	private long lastTime = 0;

	/**
	 * The list passed in by the caller, not a copy, so the caller's edits change the rows shown
	 * but appear only after notifyDataSetChanged.
	 */
	private List<MessageItem> mMsgList;

	/**
	 * Options for remote chat photos: the placeholder shows for empty or failed URIs,
	 * resetViewBeforeLoading clears a recycled row's previous photo before the new load, RGB_565
	 * stores two bytes per pixel with no alpha channel, and images fade in over 300 ms.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.pic_unload_2)
			.showImageOnFail(R.mipmap.pic_unload_2).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	public MessageAdapter(Context context, List<MessageItem> msgList)
	{
		// Subscribes this instance, so onEventMainThread receives UploadingObject posts on the
		// main thread.
		EventBus.getDefault().register(this);
		mContext = context;
		mMsgList = msgList;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Drops the ten oldest messages once the list holds more than twenty: size - 10 > 10 means
	 * size > 20, so 21 messages become 11 while 20 are left alone. Positions of the remaining rows
	 * shift down by ten.
	 */
	public void removeHeadMsg()
	{

		if ((mMsgList.size() - 10) > 10)
		{
			for(int i = 0; i < 10; i++)
			{
				mMsgList.remove(0);
			}
			notifyDataSetChanged();
		}
	}

	public void setMsgList(List<MessageItem> msgList)
	{
		this.mMsgList = msgList;
		notifyDataSetChanged();
	}

	public List<MessageItem> getMsgList()
	{
		return mMsgList;
	}

	/**
	 * Appends the message unless one with the same getTime value is already present; a duplicate
	 * returns before notifyDataSetChanged, so nothing redraws. Two different messages stamped in
	 * the same millisecond keep only the first.
	 */
	public void updateMsg(MessageItem msg)
	{

		for(MessageItem messageItem : mMsgList)
		{
			if (messageItem.getTime() == msg.getTime())
			{
				return;
			}
		}
		mMsgList.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Appends every item in order with no duplicate check, unlike updateMsg; a null or empty list
	 * still triggers a redraw.
	 */
	public void updateMsgByList(List<MessageItem> list)
	{
		if (list != null && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				mMsgList.add(list.get(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the view can be attached before data arrives; getItem
		// and getView still index the list directly.
		return mMsgList != null ? mMsgList.size() : 0;
	}

	@Override
	public MessageItem getItem(int position)
	{
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The row kind decides which layout to inflate; the binding further down relies on the
		// holder being of the class this kind created.
		int type = getItemViewType(position);
		MessageHolderBase holder = null;

		// Only a fresh row builds its holder; the time-title, divider and unknown kinds inflate
		// nothing and leave both convertView and holder null.
		if (convertView == null)
		{
			switch (type)
			{
				case MESSAGE_TYPE_TIME_TITLE:
					break;
				case MESSAGE_TYPE_MINE_TEXT:// 发出的文字消息
					convertView = mInflater.inflate(R.layout.chat_mine_text_message_item, parent,
							false);
					holder = new TextMessageHolder();
					convertView.setTag(holder);
					fillTextMessageHolder((TextMessageHolder) holder, convertView);
					break;
				case MESSAGE_TYPE_MINE_IMAGE:// 发出的图片消息
					convertView = mInflater.inflate(R.layout.chat_mine_image_message_item, parent,
							false);
					holder = new ImageMessageHolder();
					convertView.setTag(holder);
					fillImageMessageHolder((ImageMessageHolder) holder, convertView);
					break;
				case MESSAGE_TYPE_MINE_AUDIO:// 发出的音频消息
					convertView = mInflater.inflate(R.layout.chat_mine_audio_message_item, parent,
							false);
					holder = new AudioMessageHolder();
					convertView.setTag(holder);
					fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
					break;
				case MESSAGE_TYPE_OTHER_TEXT:// 接收到的文字消息
					convertView = mInflater.inflate(R.layout.chat_other_text_message_item, parent,
							false);
					holder = new TextMessageHolder();
					convertView.setTag(holder);
					fillTextMessageHolder((TextMessageHolder) holder, convertView);
					break;
				case MESSAGE_TYPE_OTHER_IMAGE:// 接收到的图片消息
					convertView = mInflater.inflate(R.layout.chat_other_image_message_item, parent,
							false);
					holder = new ImageMessageHolder();
					convertView.setTag(holder);
					fillImageMessageHolder((ImageMessageHolder) holder, convertView);
					break;
				case MESSAGE_TYPE_OTHER_AUDIO:// 接收到的音频消息
					convertView = mInflater.inflate(R.layout.chat_other_audio_message_item, parent,
							false);
					holder = new AudioMessageHolder();
					convertView.setTag(holder);
					fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
					break;
				case MESSAGE_TYPE_HISTORY_DIVIDER: // 历史与实时消息分隔符

					break;

			}
		}
		else
		{
			// A reused row carries the holder stored when it was inflated.
			holder = (MessageHolderBase) convertView.getTag();
		}

		MessageItem messageItem = mMsgList.get(position);
		if (messageItem != null)
		{
			// Binding goes by the message's own type; the holder casts hold because
			// getItemViewType derived the row kind from this same item.
			int msgType = messageItem.getMsgType();
			if (msgType == MessageItem.MESSAGE_TYPE_TEXT)
			{
				handleTextMessage((TextMessageHolder) holder, messageItem, parent, position);
			}
			else if (msgType == MessageItem.MESSAGE_TYPE_IMG)
			{
				handleImageMessage((ImageMessageHolder) holder, messageItem, parent, position);
			}
			else if (msgType == MessageItem.MESSAGE_TYPE_RECORD)
			{
				handleAudioMessage((AudioMessageHolder) holder, messageItem, parent, position);
			}
		}
		// A message of another type has no layout and shows as an empty row.
		return convertView != null ? convertView : new View(mContext);
	}

	/**
	 * Decides whether a row shows its date header, loads the avatar for received messages and
	 * hides the spinner before the per-kind bind adjusts it.
	 */
	private void handleBaseMessage(MessageHolderBase holder, MessageItem item, final int position)
	{

		if (position == 0)
		{
			lastTime = item.getTime();
			holder.itemTime.setText(TimeUtil.getChatFormat(item.getTime(),mContext));
			holder.itemTime.setVisibility(View.VISIBLE);
		}
		else if (position - 1 >= 0)
		{
			lastTime = mMsgList.get(position - 1).getTime();
			// The header appears on the first row and on any row more than ten minutes (600,000
			// ms) away from the row above, by absolute gap; e.g. 12:00:00 then 12:10:01 is 601,000
			// ms and shows a header, while 12:09:59 does not.
			long time = Math.abs((item.getTime() - lastTime));
			if (time > 1000 * 60 * 10)
			{
				lastTime = item.getTime();
				holder.itemTime.setText(TimeUtil.getChatFormat(item.getTime(),mContext));
				holder.itemTime.setVisibility(View.VISIBLE);
			}
			else
			{
				// Cleared explicitly because a recycled row may still show the header of the
				// message it held before.
				holder.itemTime.setText("");
				holder.itemTime.setVisibility(View.GONE);
			}
		}

		if (item.isComMsg())// 接受消息
		{
			holder.itemHead.setVisibility(View.VISIBLE);
			// The avatar URL is the remote image base followed by the sender's getHeadImg value.
			mImageLoader.displayImage("http://images.chatcdn.example/"+item.getHeadImg(), holder.itemHead,
					ImageLoaderOptions.getAvatarDisplayOptions());
		}
		else
		// 发出的消息
		{
			holder.itemHead.setVisibility(View.GONE);
		}
		holder.itemProgress.setVisibility(View.GONE);
	}

	/**
	 * Binds a text row: header and avatar first, then the send-state icon for sent messages, then
	 * the text. Failed and question-closed messages both show the resend icon; success hides it.
	 */
	private void handleTextMessage(TextMessageHolder holder, final MessageItem messageItem,
			ViewGroup parent, final int position)
	{

		handleBaseMessage(holder, messageItem, position);
		if (!messageItem.isComMsg())// 判断消息的发送方
		{
			if (messageItem.getStatus() == MessageItem.MESSAGE_STATUS_FAIL)
			{
				holder.itemResendImg.setVisibility(View.VISIBLE); // 消息发送状态--失败按钮

				holder.itemProgress.setVisibility(View.GONE);
			}
			else if (messageItem.getStatus() == MessageItem.MESSAGE_STATUS_SUCCESS)
			{
				holder.itemResendImg.setVisibility(View.GONE); // 消息发送状态--失败按钮

				holder.itemProgress.setVisibility(View.GONE);
			}
			else if (messageItem.getStatus() == MessageItem.MESSAGE_STATUS_QUESTION_CLOSED)
			{
				holder.itemResendImg.setVisibility(View.VISIBLE); // 消息发送状态--失败按钮

				holder.itemProgress.setVisibility(View.GONE);
			}
		}

		holder.itemMessage.setText(messageItem.getBody());

		// Set again on every bind so the listener captures this row's message and position. A tap
		// on a message whose question is closed only shows a toast; any other status swaps the
		// icon for the spinner and posts a ResendMsgObject for an EventBus subscriber to handle.
		holder.itemResendImg.setOnClickListener(new View.OnClickListener()// 消息发送状态--失败按钮的点击事件
				{

					@Override
					public void onClick(View v)
					{
						if (messageItem.getStatus() != MessageItem.MESSAGE_STATUS_QUESTION_CLOSED)
						{
							holder.itemResendImg.setVisibility(View.GONE);
							holder.itemProgress.setVisibility(View.VISIBLE);
							ResendMsgObject obj = new ResendMsgObject();
							obj.setPosition(position);
							obj.setMessageItem(messageItem);
							EventBus.getDefault().post(obj);
							return;
						}
						else
						{
							holder.itemResendImg.setVisibility(View.VISIBLE);
							holder.itemProgress.setVisibility(View.GONE);
							// A Handler created here on the main thread posts the toast to the
							// main looper, where it runs after the click handling returns.
							new Handler().post(new Runnable()
							{
								@Override
								public void run()
								{
									ToastUtils.showShort(mContext, "发送失败，问题已关闭");
								}
							});
						}
					}
				});

	}

	/**
	 * Binds a photo row, choosing local or remote loading and the upload overlay from the
	 * message's direction and status.
	 */
	private void handleImageMessage(final ImageMessageHolder holder, final MessageItem messageItem,
			ViewGroup parent, final int position)
	{

		handleBaseMessage(holder, messageItem, position);
		if (messageItem.getBody() != null)
		{
			final String imageUrl = messageItem.getBody().contains("file://")?messageItem.getBody():"http://images.chatcdn.example/"+messageItem.getBody();
			LogUtils.logi("imageUrl", imageUrl);
			// Received photos never show the upload overlay; the spinner is visible from load
			// start until the load fails, completes or is cancelled.
			if (messageItem.isComMsg())
			{
				holder.itemResendImg.setVisibility(View.GONE); // 消息发送状态--失败按钮
				holder.itemProgress.setVisibility(View.GONE);

				holder.itemPercent.setVisibility(View.GONE);// 禁止进度条
				holder.itemCover.setVisibility(View.GONE);
				mImageLoader.displayImage(imageUrl, holder.itemPhoto, options,
						new ImageLoadingListener()
						{

							@Override
							public void onLoadingStarted(String s, View view)
							{
								holder.itemProgress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason)
							{
								holder.itemProgress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap)
							{
								holder.itemProgress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String s, View view)
							{
								holder.itemProgress.setVisibility(View.INVISIBLE);
							}
						});
			}
			else
			{

				if (messageItem.getBody().contains("file://"))
				{
					// Local photos load without this adapter's options, so its placeholder,
					// caching and fade settings do not apply to them.
					mImageLoader.displayImage(messageItem.getBody(), holder.itemPhoto);
				}
				else
				{
					mImageLoader.displayImage(imageUrl, holder.itemPhoto, options);
				}

				if (messageItem.getStatus() == MessageItem.MESSAGE_STATUS_FAIL)
				{
					holder.itemResendImg.setVisibility(View.VISIBLE); // 消息发送状态--失败按钮
					holder.itemProgress.setVisibility(View.GONE);
					holder.itemPercent.setVisibility(View.GONE);
					holder.itemCover.setVisibility(View.GONE);
					holder.itemPercent.setText("");
				}
				else if (messageItem.getStatus() == MessageItem.MESSAGE_STATUS_SUCCESS)
				{
					holder.itemResendImg.setVisibility(View.GONE); // 消息发送状态--失败按钮

					holder.itemProgress.setVisibility(View.GONE);
					holder.itemCover.setVisibility(View.GONE);
					holder.itemPercent.setVisibility(View.GONE);
					holder.itemPercent.setText("");
				}
				else if (messageItem.getStatus() == MessageItem.MESSAGE_STATUS_QUESTION_CLOSED)
				{
					holder.itemCover.setVisibility(View.GONE);
					holder.itemPercent.setVisibility(View.GONE);

					holder.itemProgress.setVisibility(View.GONE);
					holder.itemResendImg.setVisibility(View.VISIBLE);
					holder.itemPercent.setText("");
				}
				else if (messageItem.getStatus() == MessageItem.MESSAGE_UPLOADING)
				{
					holder.itemPercent.setVisibility(View.VISIBLE);
					holder.itemPercent.setText(messageItem.getUploadPercent() + "%");
					holder.itemCover.setVisibility(View.VISIBLE);
					holder.itemResendImg.setVisibility(View.GONE);
					holder.itemProgress.setVisibility(View.GONE);
					if (messageItem.getUploadPercent() == 100)
					{
						holder.itemCover.setVisibility(View.GONE);
					}
				}

				// Follows the same resend rule as text rows, but both controls are hidden first
				// and the icon is restored only when the question is closed.
				holder.itemResendImg.setOnClickListener(new View.OnClickListener() // 消息发送状态--失败按钮的点击事件
						{
							@Override
							public void onClick(View v)
							{
								holder.itemProgress.setVisibility(View.GONE);
								holder.itemResendImg.setVisibility(View.GONE);
								if (messageItem.getStatus() != MessageItem.MESSAGE_STATUS_QUESTION_CLOSED)
								{

									ResendMsgObject obj = new ResendMsgObject();
									obj.setPosition(position);
									obj.setMessageItem(messageItem);
									EventBus.getDefault().post(obj);
								}
								else
								{
									holder.itemProgress.setVisibility(View.GONE);
									holder.itemResendImg.setVisibility(View.VISIBLE);
									new Handler().post(new Runnable()
									{
										@Override
										public void run()
										{
											ToastUtils.showShort(mContext, "发送失败，问题已关闭");
										}
									});
								}
							}
						});
			}
			// Opens the image browser with a one-item photo list at index 0, using the same local
			// or remote URL this row loaded.
			holder.itemPhoto.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ImageBrowserActivity.class);
					ArrayList<String> photos = new ArrayList<String>();
					photos.add(imageUrl);
					intent.putExtra("photos", photos);
					intent.putExtra("position", 0);
					mContext.startActivity(intent);
				}
			});
		}
	}

	private void handleAudioMessage(AudioMessageHolder holder, final MessageItem messageItem,
			ViewGroup parent, final int position)
	{

	}

	/**
	 * Looks up the child views shared by every message layout once per inflated row, so binding a
	 * recycled row needs no findViewById calls; an id absent from a layout leaves that holder
	 * field null.
	 */
	private void fillBaseMessageHolder(MessageHolderBase holder, View convertView)
	{

		holder.itemHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
		holder.itemTime = (TextView) convertView.findViewById(R.id.tv_datetime);
		holder.itemMessageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_message);
		holder.itemProgress = (ProgressBar) convertView.findViewById(R.id.pb_message_load);
	}

	private void fillTextMessageHolder(TextMessageHolder holder, View convertView)
	{

		fillBaseMessageHolder(holder, convertView);

		holder.itemMessage = (TextView) convertView.findViewById(R.id.tv_chat_text);
		holder.itemResendImg = (ImageView) convertView.findViewById(R.id.iv_fail_resend);
	}

	/**
	 * Image rows look up the resend icon under the same id as text rows, plus the photo, cover and
	 * percent views the upload state toggles.
	 */
	private void fillImageMessageHolder(ImageMessageHolder holder, View convertView)
	{

		fillBaseMessageHolder(holder, convertView);

		holder.itemPhoto = (ImageView) convertView.findViewById(R.id.iv_chat_item_photo);
		holder.itemResendImg = (ImageView) convertView.findViewById(R.id.iv_fail_resend);
		holder.itemCover = convertView.findViewById(R.id.v_cover);
		holder.itemPercent = (TextView) convertView.findViewById(R.id.tv_percent);
	}

	private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView)
	{

		fillBaseMessageHolder(holder, convertView);

		// Audio rows cache the common views plus a text view under the same id as text rows.
		holder.itemMessage = (TextView) convertView.findViewById(R.id.tv_chat_text);
	}

	/**
	 * Maps a message to one of six row kinds from its direction and message type; an out-of-range
	 * position, a null item, an unrecognised type or any exception all give MESSAGE_TYPE_INVALID.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int rtValue = MESSAGE_TYPE_INVALID;
		try
		{
			if (position < mMsgList.size())
			{
				MessageItem item = mMsgList.get(position);
				if (item != null)
				{
					boolean isComMsg = item.isComMsg();
					int type = item.getMsgType();
					// A true isComMsg maps to the OTHER_ kinds, the rows that handleBaseMessage
					// gives an avatar.
					if (isComMsg)
					{
						switch (type)
						{
							case MessageItem.MESSAGE_TYPE_TEXT:
								rtValue = MESSAGE_TYPE_OTHER_TEXT;
								break;
							case MessageItem.MESSAGE_TYPE_IMG:
								rtValue = MESSAGE_TYPE_OTHER_IMAGE;
								break;
							case MessageItem.MESSAGE_TYPE_RECORD:
								rtValue = MESSAGE_TYPE_OTHER_AUDIO;
								break;
						}
					}
					else
					{
						switch (type)
						{
							case MessageItem.MESSAGE_TYPE_TEXT:
								rtValue = MESSAGE_TYPE_MINE_TEXT;
								break;
							case MessageItem.MESSAGE_TYPE_IMG:
								rtValue = MESSAGE_TYPE_MINE_IMAGE;
								break;
							case MessageItem.MESSAGE_TYPE_RECORD:
								rtValue = MESSAGE_TYPE_MINE_AUDIO;
								break;
						}
					}

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rtValue;
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Views present in every row kind: avatar, date header, bubble layout and spinner.
	 */
	private static class MessageHolderBase
	{

		CircleImageView itemHead;
		TextView itemTime;
		RelativeLayout itemMessageLayout;
		ProgressBar itemProgress;

	}

	private static class TextMessageHolder extends MessageHolderBase
	{

		TextView itemMessage;
		ImageView itemResendImg;
	}

	private static class ImageMessageHolder extends MessageHolderBase
	{

		View itemCover;
		ImageView itemPhoto;
		ImageView itemResendImg;
		TextView itemPercent;
	}

	private static class AudioMessageHolder extends MessageHolderBase
	{

		TextView voiceTime;
		TextView itemMessage;
		ImageView itemPhoto;
	}

	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading across all
	 * instances; the static synchronized list records each URI and is never trimmed.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Stores upload progress on the matching message and redraws, so handleImageMessage shows the
	 * new percent. The percent is cast to int, dropping any fraction, and an index outside 0 to
	 * getCount() - 1 updates nothing but still triggers the redraw.
	 */
	public void onEventMainThread(UploadingObject uploadingObject)
	{
		final int percent = (int) uploadingObject.getPercent();
		final int index = uploadingObject.getIndex();
		if (index >= 0 && index <= getCount() - 1)
		{
			getItem(index).setUploadPercent(percent);
		}
		notifyDataSetChanged();
	}

}
