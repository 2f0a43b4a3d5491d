/*
 * Shows one question's chat between the local sender (sid) and the asker (rid): a question-details
 * header, message history fetched over HTTP, and new messages sent over a shared socket. initData
 * reads the Intent extras and picks a loading path by comeFrom. Each path ends in the same order:
 * get the question, then the asker's avatar, then the history. The order matters because
 * parseMessageListData uses sid and userAvatar to decide each row's side and avatar. Text goes
 * straight to a socket emit of "usr". Images first go camera/album → onActivityResult →
 * UploadImageManager → UploadImageObject event, and only then to a socket emit. Acks set each
 * MessageItem's status and refresh the adapter on the UI thread, while isMessageSendFailure,
 * isUploading and isLoading gate later sends and refreshes.
 */
package com.privania.android.pet.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.GridImgAdapter;
import com.privania.android.pet.doctor.adapters.MessageAdapter;
import com.privania.android.pet.doctor.album.AlbumHelper;
import com.privania.android.pet.doctor.db.MessageDBManager;
import com.privania.android.pet.doctor.db.UserDBManager;
import com.privania.android.pet.doctor.entities.MessageItem;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.entities.User;
import com.privania.android.pet.doctor.event.CloseMessageBar;
import com.privania.android.pet.doctor.event.QuestionClosed;
import com.privania.android.pet.doctor.event.QuestionEvaluated;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.event.ResendMsgObject;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.event.UploadImageObject;
import com.privania.android.pet.doctor.fragments.AccountBlockedDialogFragment;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.talk.SocketIOMananger;
import com.privania.android.pet.doctor.talk.TalkUtils;
import com.privania.android.pet.doctor.utils.CompressImgUtils;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.KeyboardUtils;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.NetworkUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.TakePhotoUtils;
import com.privania.android.pet.doctor.utils.TimeUtil;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.utils.UploadImageManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes clicks for the expand arrow and the two attachment buttons, and pull-to-refresh for
 * reloading history. send(View) is public and takes a View, the shape a layout onClick attribute
 * requires.
 */
public class QuestionChatActivity extends TitleBarActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener {

	private static final String TAG = QuestionChatActivity.class
			.getSimpleName();

	/**
	 * Codes that initQuestionStatusLayout compares against the parsed evaluation string; any other
	 * number leaves the evaluation label unchanged.
	 */
	private final int NOT_SATISFIED = 0;
	private final int SATISFIED = 1;
	private final int VERY_SATISFIED = 2;
	private ImageButton takePhotoImgBtn;
	private ImageButton selectPicImgBtn;

	private RelativeLayout starLayout;
	private PullToRefreshListView mListView;
	private Button sendButton;
	private LinearLayout affixLayout;
	private RelativeLayout inputLayout;
	private EditText mEditTextContent;
	private View header;// 问题描述的头部布局文件
	private LinearLayout questionStatusLayout;
	private MessageAdapter msgAdapter;
	private List<MessageItem> messageItemList;// 消息列表
	private Question mQuestion;
	/**
	 * Overwritten by every new text or image; the ack callbacks capture their own item reference,
	 * so a later send does not redirect an earlier ack.
	 */
	private MessageItem currentMessageItem;// 每次产生一个新的消息（文字或者图片消息）赋值给该变量

	/**
	 * Values handled here: 0 notification bar, 1 question list, 2 push (handled in onResume and
	 * onClickLeft), 3 after grabbing a question; any other value loads nothing.
	 */
	private int comeFrom;// 记录Activity来源
	private TextView userEvaluationTv;
	private TextView evaluationTv;
	private ImageView expandImg;

	/**
	 * sid is the sending side, rid the asker and qid the question; getQuestionInfo replaces sid
	 * and rid with the downloaded question's doctor and user ids.
	 */
	private String sid;
	private String rid;
	private String qid;
	/**
	 * Read from local storage under "avatar" and put on every outgoing item and on history rows
	 * sent by sid.
	 */
	private String doctorAvatar;
	/**
	 * Stays null until the asker is found in UserDBManager or downloaded; history rows parsed
	 * before that get no head image.
	 */
	private String userAvatar;
	/**
	 * Set by a failed acknowledgement and cleared by a successful one or by a resend; while set,
	 * the image paths mark new items failed (status 0) without trying to send.
	 */
	private boolean isMessageSendFailure;// 记录是否有消息发送失败
	/**
	 * While true, the next incoming socket message for this question is dropped instead of
	 * appended, and the flag is reset.
	 */
	private boolean isPushClicked;// 是否点击了推送消息bar
	private static MessageDBManager messageDBManager;

	/**
	 * Taken once from the SocketIOMananger singleton; every send and resend emits the "usr" event
	 * on it.
	 */
	private Socket mSocket;
	/**
	 * Chosen just before the camera starts and handed to it as EXTRA_OUTPUT, so
	 * handlerTakePhotoData reads the photo from this path, not from the result Intent.
	 */
	private String mTakePhotoFilePath;
	/**
	 * Blocks pull-to-refresh while an image is in flight. A refresh clears and refills the list,
	 * while upload results find their item by list position.
	 */
	private boolean isUploading;// 是否正在上传图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list.
		PetApplication.getInstance().addActivity(this);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_chat);
	}

	private void initTitle() {
		this.setBackTitleBar("\u63d0\u95ee\u8be6\u60c5", Color.WHITE, R.mipmap.ic_nav_back,
				getResources().getColor(R.color.main_color));
	}

	@Override
	public void initViews() {
		// Hides the shared message bar while the chat itself is open.
		setMessageBarGone();
		initTitle();
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Inflated with no parent and added as a list header. initMsgList, which sets the adapter,
		// uses mListView, so initViews must run before initData, and on older Android versions
		// headers must be added before setAdapter.
		header = getLayoutInflater()
				.inflate(R.layout.item_question_header, null);
		mListView.getRefreshableView().addHeaderView(header);

		header.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send);
		affixLayout = (LinearLayout) findViewById(R.id.ll_chatmain_affix);
		setInputEditText();

		takePhotoImgBtn = (ImageButton) findViewById(R.id.ib_chatmain_affix_take_picture);
		selectPicImgBtn = (ImageButton) findViewById(R.id.ib_chatmain_affix_album);
		takePhotoImgBtn.setOnClickListener(this);
		selectPicImgBtn.setOnClickListener(this);

		questionStatusLayout = (LinearLayout) findViewById(R.id.ll_question_status);
		inputLayout = (RelativeLayout) findViewById(R.id.ll_chatmain_text);

		userEvaluationTv = (TextView) findViewById(R.id.tv_user_evaluation);
		evaluationTv = (TextView) findViewById(R.id.tv_evaluation_text);
		starLayout = (RelativeLayout) findViewById(R.id.rl_star_layout);
		expandImg = (ImageView) findViewById(R.id.iv_expand);
		expandImg.setOnClickListener(this);

	}

	private void setInputEditText() {
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		// The watcher swaps the attachment buttons for the send button while any text is present.
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text still shows the send button; send trims it and rejects it
				// with a toast.
				if (s.length() > 0) {
					sendButton.setEnabled(true);
					affixLayout.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setEnabled(false);
					affixLayout.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void initData() {

		// The socket is only fetched here; sends use it as is, and only the image path calls
		// connectSocketIO before emitting.
		mSocket = SocketIOMananger.getInstance(this).getSocket();

		messageDBManager = new MessageDBManager(this);

		doctorAvatar = StorageUtils.getString(this, "avatar");

		// Extras read: sid, rid, qid, an optional serialized Question and comeFrom; a missing int
		// extra reads as 0, the notification-bar path.
		Bundle bundle = getIntent().getExtras();
		sid = bundle.getString("sid");
		rid = bundle.getString("rid");
		qid = bundle.getString("qid");// 问题ID
		mQuestion = (Question) bundle.getSerializable("question");
		comeFrom = bundle.getInt("comeFrom");
		initMsgList();// 初始化并装载历史消息列表

		// comeFrom 2 has no case here because onResume loads that path.
		switch (comeFrom) {
		case 0:// 客户端消息通知栏跳转来的
			handleComeFromBarMessage();
			break;
		case 1:// 从问题列表跳转来的
			handleComeFromListMessage();
			break;
		case 3:// 从问题抢答跳转来的
			ToastUtils.showShort(QuestionChatActivity.this,
					R.string.tip_grab_success);
			// The focus and forced soft keyboard run 500 ms later on the main thread;
			// handleComeFromListMessage starts loading right away, before them.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// 进入页面后弹出软键盘
					mEditTextContent.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEditTextContent, InputMethodManager.SHOW_FORCED);
				}
			}, 500);
			handleComeFromListMessage();
			break;
		}
	}

	private void handleComeFromBarMessage() {
		initListHeaderAndQuestionStatus();
	}

	/**
	 * 初始化列表头部(即问题详情布局)和装载问题状态(在问题是否解决和未解决解决之间切换)
	 */
	private void initListHeaderAndQuestionStatus() {
		if (mQuestion == null) {
			getQuestionInfo();
		} else {
			getUserAvatar();// 加载本地头像
			initHeader();
			initQuestionStatusLayout();

		}
	}

	private void handleComeFromListMessage() {
		// A null rid means the participants are unknown, so the question is downloaded first
		// because it supplies both sid and rid.
		if (rid == null) {
			getQuestionInfo();
		} else {
			initListHeaderAndQuestionStatus();
		}
	}

	/**
	 * 获取数据库获取头像并加载消息列表
	 */
	private void getUserAvatar() {
		// With rid still null nothing happens, so neither the avatar nor the history loads.
		if (rid != null) {
			UserDBManager userDBManager = new UserDBManager(this);
			User user = userDBManager.queryById(rid);
			// A cache miss downloads the user; a hit takes the avatar id and loads the history at
			// once.
			if (user == null) {
				getUserInfo();
			} else {
				userAvatar = user.getAvatar_id();
				fetchMessageRecord();
			}
		}
	}

	/**
	 * Push entry, reached only from onResume after qid has been reread from the Intent.
	 */
	private void handleComeFromPushMessage() {
		initListHeaderAndQuestionStatus();
	}

	/**
	 * On success the user is written to the local database, so the next open finds it cached. On
	 * failure the history still loads, with userAvatar left null. A success with an empty body or
	 * an unparsable user loads no history.
	 */
	private void getUserInfo() {
		HttpRequestHelper.getInstance().getUserInfo(this, rid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String response = new String(responseBody);
							Gson gson = new Gson();
							User user = gson.fromJson(response, User.class);
							LogUtils.loge("user", String.valueOf(user));
							UserDBManager userDBManager = new UserDBManager(
									QuestionChatActivity.this);
							if (user != null) {
								userDBManager.createOrUpdate(user);
								userAvatar = user.getAvatar_id();
								fetchMessageRecord();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						fetchMessageRecord();
					}
				});
	}

	/**
	 * 初始化问题状态布局
	 */
	private void initQuestionStatusLayout() {
		// A closed question hides the input row and shows the status panel; an open one does the
		// reverse, so only open questions accept messages.
		if (mQuestion.is_closed()) {
			questionStatusLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);

			// 控制评价显示
			if (mQuestion.getEvaluation() != null) {
				starLayout.setVisibility(View.VISIBLE);
				evaluationTv.setVisibility(View.VISIBLE);
				// The evaluation must be a numeric string; for example "2" selects the
				// VERY_SATISFIED label.
				int evaluation = Integer.parseInt(mQuestion.getEvaluation());
				switch (evaluation) {
				case NOT_SATISFIED:

					userEvaluationTv.setText("\u7528\u6237\u8bc4\u4ef7\uff1a\u4e0d\u6ee1\u610f");
					break;
				case SATISFIED:
					userEvaluationTv.setText("\u7528\u6237\u8bc4\u4ef7\uff1a\u6ee1\u610f");
					break;
				case VERY_SATISFIED:
					userEvaluationTv.setText("\u7528\u6237\u8bc4\u4ef7\uff1a\u5f88\u6ee1\u610f");
					break;
				}
				// Without a user comment, both the comment text and its expand arrow are hidden,
				// leaving only the rating label.
				if (TextUtils.isEmpty(mQuestion.getUser_comment())) {
					expandImg.setVisibility(View.GONE);
					evaluationTv.setVisibility(View.GONE);
				} else {
					expandImg.setVisibility(View.VISIBLE);
					evaluationTv.setText(mQuestion.getUser_comment());
				}
			} else {
				// 未评价不显示评价框
				starLayout.setVisibility(View.GONE);
				evaluationTv.setVisibility(View.GONE);
			}

		} else {
			questionStatusLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing while qid is null. The progress dialog is dismissed on both success and
	 * failure, and a failed download leaves mQuestion unset.
	 */
	private void getQuestionInfo() {
		if (qid != null) {
			ProgressDialogUtils.getInstance().show(this, "\u6b63\u5728\u52a0\u8f7d\u63d0\u95ee\u4fe1\u606f");
			HttpRequestHelper.getInstance().getQuestionInfo(this, qid,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] bytes) {
							ProgressDialogUtils.getInstance().dismiss();
							if (bytes != null) {
								String response = new String(bytes);
								Gson gson = new Gson();
								mQuestion = gson.fromJson(response,
										Question.class);
								LogUtils.loge("question", String.valueOf(mQuestion));
								if (mQuestion != null) {
									sid = mQuestion.getDoctor_id();
									rid = mQuestion.getUser_id();
									getUserAvatar();// 加载本地头像
									initHeader();
									initQuestionStatusLayout();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ProgressDialogUtils.getInstance().dismiss();
						}
					});
		}
	}

	/**
	 * 初始化加载消息列表
	 */
	private void initMsgList() {
		// The adapter keeps this same list instance; fetchMessageRecord clears and refills it in
		// place, so the field must never be reassigned after this.
		messageItemList = new ArrayList<>();
		msgAdapter = new MessageAdapter(this, messageItemList);
		mListView.setAdapter(msgAdapter);
		mListView.setOnRefreshListener(this);
	}

	/**
	 * 初始化提问详情头部信息
	 */
	private void initHeader() {
		// Fills the header from mQuestion; pet fields are set only when the question carries a
		// pet, and the breed only when it has one.
		if (mQuestion != null) {
			final TextView petInfoTv = (TextView) header
					.findViewById(R.id.tv_petinfo);
			final TextView illnessDescTv = (TextView) header
					.findViewById(R.id.tv_illness_desc);

			GridView imgGrid = (GridView) header
					.findViewById(R.id.gridview_photos);
			TextView timeTv = (TextView) header.findViewById(R.id.tv_time);

			// 宠物基本信息
			TextView itemPetAge = (TextView) header
					.findViewById(R.id.tv_pet_age);
			TextView itemPetSex = (TextView) header.findViewById(R.id.tv_pet_sex);
			TextView itemPetWeight = (TextView) header
					.findViewById(R.id.tv_pet_weight);
			TextView itemPetIsSterilized = (TextView) header
					.findViewById(R.id.tv_pet_isSterilized);
			TextView itemPetCategory = (TextView) header
					.findViewById(R.id.tv_pet_category);

			Pet pet = mQuestion.getPet();
			if (pet != null) {
				StringBuffer sb = new StringBuffer();
				sb.append(pet.getNickname());

				petInfoTv.setText(sb.toString());

				itemPetAge.setText("\u5e74\u9f84:" + TimeUtil.getPetAge(pet.getBirth()));
				// Sex "1" selects one label; any other value, null included, selects the other.
				if("1".equals(pet.getSex())){
					itemPetSex.setText("\u6027\u522b:\u96c4\u6027");
				}else{
					itemPetSex.setText("\u6027\u522b:\u96cc\u6027");
				}
				itemPetWeight.setText("\u4f53\u91cd:" + pet.getWeight() + "kg");
				if(pet.is_sterilized()){
					itemPetIsSterilized.setText("\u7edd\u80b2\u72b6\u6001:\u5df2\u7edd\u80b2");
				}else{
					itemPetIsSterilized.setText("\u7edd\u80b2\u72b6\u6001:\u672a\u7edd\u80b2");
				}
				if(pet.getBreed() != null){
					itemPetCategory.setText("\u54c1\u79cd:" + pet.getBreed().getName());
				}
			
			}

			// 问题信息
			illnessDescTv.setText(mQuestion.getSymptom());
			timeTv.setText(TimeUtil.getTimeFormat(mQuestion.getCreated_at(),
					this));
			if (mQuestion.getPhotos() == null
					|| mQuestion.getPhotos().size() == 0) {
				imgGrid.setVisibility(View.GONE);
			} else {
				imgGrid.setVisibility(View.VISIBLE);
				imgGrid.setAdapter(new GridImgAdapter(QuestionChatActivity.this,
						mQuestion.getPhotos()));
			}

			final LinearLayout lookAllLayout = (LinearLayout) header
					.findViewById(R.id.ll_look_all);
			// Symptoms of 70 characters or more start collapsed to three lines with an ellipsis,
			// and tag false marks that collapsed state. Shorter text gets a null tag, which makes
			// handleContentExpandStatus a no-op.
			if (illnessDescTv.getText().length() >= 70) {
				illnessDescTv.setTag(R.id.tv_illness_desc, false);// 关联tag
				lookAllLayout.setVisibility(View.VISIBLE);
				illnessDescTv.setMaxLines(3);
				illnessDescTv.setEllipsize(TextUtils.TruncateAt.END);
				((TextView) lookAllLayout.findViewById(R.id.tv_look_all))
						.setText("\u67e5\u770b\u66f4\u591a");
				((ImageView) lookAllLayout.findViewById(R.id.iv_look_all))
						.setImageResource(R.mipmap.ic_home_down);

				lookAllLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleContentExpandStatus(illnessDescTv, lookAllLayout);
					}
				});

				illnessDescTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleContentExpandStatus(illnessDescTv, lookAllLayout);
					}
				});

			} else {// 不足70字隐藏控件
				illnessDescTv.setTag(R.id.tv_illness_desc, null);
				lookAllLayout.setVisibility(View.GONE);
				illnessDescTv.setSingleLine(false);
				illnessDescTv.setEllipsize(null);
			}
		}
	}

	/**
	 * 处理症状文字的张开和收起
	 *
	 * @param illnessDescTv
	 *            描述信息
	 * @param lookAllLayout
	 *            查看全部layout
	 */
	private void handleContentExpandStatus(TextView illnessDescTv,
			LinearLayout lookAllLayout) {
		// The tag holds the expanded state: true collapses back to three lines, false expands.
		// Expanding re-sets the full symptom text and flips the label and arrow icon.
		if (illnessDescTv.getTag(R.id.tv_illness_desc) != null) {
			boolean showAll = (boolean) illnessDescTv
					.getTag(R.id.tv_illness_desc);
			if (showAll) {
				illnessDescTv.setTag(R.id.tv_illness_desc, false);
				illnessDescTv.setMaxLines(3);
				illnessDescTv.setEllipsize(TextUtils.TruncateAt.END);
				((TextView) lookAllLayout.findViewById(R.id.tv_look_all))
						.setText("\u67e5\u770b\u66f4\u591a");
				((ImageView) lookAllLayout.findViewById(R.id.iv_look_all))
						.setImageResource(R.mipmap.ic_home_down);
			} else {
				illnessDescTv.setTag(R.id.tv_illness_desc, true);
				illnessDescTv.setText(mQuestion.getSymptom());
				illnessDescTv.setSingleLine(false);
				illnessDescTv.setEllipsize(null);
				((TextView) lookAllLayout.findViewById(R.id.tv_look_all))
						.setText("\u6536\u8d77");
				((ImageView) lookAllLayout.findViewById(R.id.iv_look_all))
						.setImageResource(R.mipmap.ic_home_up);
			}
		}

	}

	/**
	 * 获取消息记录
	 */
	private void fetchMessageRecord() {
		// Called after the avatar lookup and on each pull-to-refresh; it reloads the whole history
		// for qid, not an older page. An empty or missing response leaves the current items as
		// they are.
		if (qid != null) {
			HttpRequestHelper.getInstance().getChatArchiveList(this, qid,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							mListView.onRefreshComplete();
							isLoading = false;
							if (responseBody != null) {
								try {
									// 解析消息记录
									List<MessageItem> list = parseMessageListData(responseBody);
									if (list != null && !list.isEmpty()) {
										messageItemList.clear();
										messageItemList.addAll(list);
										// A non-empty reply replaces every item, local unsent ones
										// included, and then the list jumps to the last row.
										msgAdapter.notifyDataSetChanged();
										// 每次加载完消息记录以后,设置滑动到listview底部
										mListView
												.getRefreshableView()
												.setSelection(
														msgAdapter.getCount() - 1);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A 403 shows the account-blocked dialog. Any other failure ends the
							// refresh indicator and clears isLoading, so the next pull can retry.
							if (statusCode == 403) {
								FragmentTransaction ft = getSupportFragmentManager()
										.beginTransaction();
								DialogFragment newFragment = AccountBlockedDialogFragment
										.newInstance(
												getString(R.string.tip_account_blocked),
												false);
								newFragment.show(
										getSupportFragmentManager(), "403");
								ft.commit();
							} else {
								mListView.onRefreshComplete();
								isLoading = false;
							}
						}
					});
		}
	}

	/**
	 * 解析消息列表数据
	 *
	 * @param responseBody
	 */
	private List<MessageItem> parseMessageListData(byte[] responseBody)
			throws JSONException {
		// Expects a JSON array of objects holding id, qid, sid, rid, ts and a nested data.data
		// with type and body; the local list shadows the field, so a fresh list is returned.
		String response = new String(responseBody);

		List<MessageItem> messageItemList = new ArrayList<MessageItem>();

		JSONArray messageArray = new JSONArray(response);
		if (messageArray != null && messageArray.length() != 0) {
			for (int i = 0; i < messageArray.length(); i++) {
				JSONObject messageObj = messageArray.optJSONObject(i);
				String id = messageObj.optString("id");
				String qid = messageObj.optString("qid");
				String send_id = messageObj.optString("sid");
				String receive_id = messageObj.optString("rid");
				long ts = messageObj.optLong("ts");
				JSONObject dataObj = messageObj.optJSONObject("data");
				JSONObject innerDataObj = dataObj.optJSONObject("data");
				String msgType = innerDataObj.optString("type");
				String body = innerDataObj.optString("body");

				MessageItem messageItem = new MessageItem();
				messageItem.setId(id);
				messageItem.setQid(qid);
				messageItem.setSid(send_id);
				messageItem.setRid(receive_id);
				messageItem.setTime(ts);

				// The side comes from comparing the row's sender with sid. With sid "d1", a row
				// whose sid is "d1" is outgoing with doctorAvatar, and any other sender is
				// incoming with userAvatar. With sid null the side is left at the item's default.
				if (sid != null) {
					if (sid.equals(send_id)) {
						messageItem.setIsComMsg(false);
						messageItem.setHeadImg(doctorAvatar);
					} else {
						messageItem.setIsComMsg(true);
						if (userAvatar != null) {
							messageItem.setHeadImg(userAvatar);
						}
					}
				}

				// Every history row is marked sent. Types other than "text" and "pic" keep
				// MessageItem's default type.
				messageItem.setStatus(MessageItem.MESSAGE_STATUS_SUCCESS);
				if ("text".equals(msgType)) {
					messageItem.setMsgType(MessageItem.MESSAGE_TYPE_TEXT);
				} else if ("pic".equals(msgType)) {
					messageItem.setMsgType(MessageItem.MESSAGE_TYPE_IMG);
				}
				messageItem.setBody(body);
				messageItemList.add(messageItem);
			}
		}
		return messageItemList;
	}

	@Override
	public void onClick(View v) {
		// The arrow turns 0 to -180 degrees when the comment is hidden and 180 to 0 when it is
		// shown; fillAfter keeps the final angle after the 500 ms animation.
		RotateAnimation rotateAnimation = null;
		switch (v.getId()) {
		case R.id.iv_expand:// 用户评价伸缩控件
			if (evaluationTv.isShown()) {
				rotateAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(500);
				rotateAnimation.setFillAfter(true);
				expandImg.startAnimation(rotateAnimation);
				evaluationTv.setVisibility(View.GONE);

			} else {
				rotateAnimation = new RotateAnimation(180, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(500);
				rotateAnimation.setFillAfter(true);
				rotateAnimation.start();
				expandImg.startAnimation(rotateAnimation);
				evaluationTv.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.ib_chatmain_affix_take_picture:// 拍照

			KeyboardUtils.hideSoftKeyboard(this, mEditTextContent);
			MobclickAgent.onEvent(this, "click_photo");
			Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current millisecond time inside the album helper's disk cache
			// directory; request code 3 routes the result to handlerTakePhotoData.
			mTakePhotoFilePath = AlbumHelper.getHelper(this).getFileDiskCache() + File.separator + System.currentTimeMillis() + ".jpg";
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mTakePhotoFilePath)));
			startActivityForResult(captureIntent, 3);
			break;
		case R.id.ib_chatmain_affix_album:// 相册
			KeyboardUtils.hideSoftKeyboard(this, mEditTextContent);
			MobclickAgent.onEvent(this, "click_photo");
			Intent openAlbumIntent;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
			} else {
				openAlbumIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(openAlbumIntent, 2);
			break;
		}
	}

	/**
	 * 发送消息
	 *
	 * @param view
	 */
	public void send(View view) {
		// The trimmed text becomes an outgoing item before any network check. Offline, the item is
		// marked failed right away, but the message is still built and emitted.
		String contString = mEditTextContent.getText().toString().trim();
		if (contString.length() > 0) {
			mEditTextContent.setText("");
			mListView.getRefreshableView().setSelection(
					mListView.getRefreshableView().getCount() - 1);
			// 发送消息更新界面
			currentMessageItem = generateMessage(
					MessageItem.MESSAGE_TYPE_TEXT, contString, false,
					doctorAvatar, TimeUtil.getCurrentTime(QuestionChatActivity.this));
			addMessageToList(currentMessageItem);

			if(!NetworkUtils.isNetworkAvailable(this)) {
				currentMessageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
				msgAdapter.notifyDataSetChanged();
			}

			JSONObject msgObj = TalkUtils.getMessageByText(sid, rid, qid,
					contString, this);
			final MessageItem sentItem = currentMessageItem;
			// The ack marks sentItem, the item of this text, whatever item is current when it arrives.
			// The Ack runs on the socket thread, so status is set there and the adapter is only
			// touched via runOnUiThread. A reply without "err" counts as success. Code 3 gives
			// status 2, code 4 shows a login timeout, and any other code only sets status 0 and
			// the failure flag.
			mSocket.emit("usr", msgObj, new Ack() {

				@SuppressWarnings("unchecked")
				@Override
				public void call(Object... args) {

					if (args != null) {
						// The first ack argument is taken to be the server's JSON reply.
						JSONObject errObj = (JSONObject) args[0];
						errObj = errObj.optJSONObject("err");
						if (errObj == null) {
							sentItem
									.setStatus(MessageItem.MESSAGE_STATUS_SUCCESS);
							isMessageSendFailure = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									msgAdapter.notifyDataSetChanged();
									EventBus.getDefault().post(new RefreshObject());// 发送成功更新列表
									ToastUtils.showShort(
											QuestionChatActivity.this, "\u53d1\u9001\u6210\u529f");

								}
							});
							LogUtils.logi(TAG, "ack call back");
						} else {
							sentItem
									.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
							int code = errObj.optInt("code");
							isMessageSendFailure = true;
							switch (code) {
							case 3:// 重复提问
								sentItem
										.setStatus(MessageItem.MESSAGE_STATUS_QUESTION_CLOSED);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										msgAdapter.notifyDataSetChanged();
										ToastUtils
												.showShort(
														QuestionChatActivity.this,
														R.string.tip_send_error);

									}
								});
								break;
							case 4: // 未登录
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										msgAdapter.notifyDataSetChanged();
										ToastUtils
												.showShort(
														QuestionChatActivity.this,
														"\u767b\u5f55\u8d85\u65f6");
									}
								});
								break;
							}
						}
					}
				}
			});
		} else {
			ToastUtils.showShort(this, "\u8bf7\u8f93\u5165\u5185\u5bb9");
		}

	}

	/**
	 * Hands the item to the adapter, then moves the list to its last row 300 ms later on the main
	 * thread.
	 */
	private void addMessageToList(MessageItem item) {
		msgAdapter.updateMsg(item);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.getRefreshableView().setSelection(
						msgAdapter.getCount() - 1);

			}
		}, 300);
	}

	/**
	 * 产生消息
	 *
	 * @param msgType
	 *            消息类型
	 * @param message
	 *            消息内容
	 * @param isComeMsg
	 *            是否为收到的消息
	 * @param avatar_id
	 *            头像id
	 * @param time
	 *            消息发送的时间戳
	 * @return
	 */
	public MessageItem generateMessage(int msgType, String message,
			boolean isComeMsg, String avatar_id, long time) {
		// Copies the qid, sid and rid that hold at creation time and starts the status at success;
		// callers override the status for uploads, failures and offline sends.
		MessageItem messageItem = new MessageItem();
		messageItem.setQid(qid);
		messageItem.setSid(sid);
		messageItem.setRid(rid);
		messageItem.setMsgType(msgType);
		messageItem.setBody(message);
		messageItem.setTime(time);
		messageItem.setIsComMsg(isComeMsg);
		messageItem.setHeadImg(avatar_id);
		messageItem.setStatus(MessageItem.MESSAGE_STATUS_SUCCESS);
		return messageItem;
	}

	/**
	 * 处理Activity通过startActivityForResult返回的消息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker and camera results are ignored; codes 2 and 3 match the
		// requests started in onClick.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 2:
				// 处理选择相册图片返回的数据
				handleSelectPhotoData(data);
				break;
			case 3:// 拍照返回数据
				handlerTakePhotoData(data);
				break;
			}
		}
	}

	/**
	 * 处理相册选择返回的数据
	 *
	 * @param data
	 *            返回的照片数据
	 */
	private void handleSelectPhotoData(Intent data) {
		Uri selectedImage = data.getData();
		if (selectedImage != null) {

			String picturePath = TakePhotoUtils.getRealPath(this, selectedImage);
			// The string "null" from the path lookup is treated like a missing path, and a toast
			// is shown instead.
			if (picturePath != null && !"null".equals(picturePath)) {
				// 发送图片更新界面
				currentMessageItem = generateMessage(
						MessageItem.MESSAGE_TYPE_IMG, "file://"
								+ picturePath, false, doctorAvatar, TimeUtil
								.getCurrentTime(QuestionChatActivity.this));
				addMessageToList(currentMessageItem);

				// 标识消息发送序号
				int index = 0;
				// The new item's position is count - 1, never below 0. For example, with four
				// items plus the new one, the index is 4. The uploader returns this index in
				// UploadImageObject so the result finds this item.
				if (msgAdapter.getCount() - 1 >= 0) {
					index = msgAdapter.getCount() - 1;
				}

				// The upload starts only when online and no earlier send has failed; otherwise the
				// item is marked failed and can be retried through a resend.
				if (NetworkUtils.isNetworkAvailable(this) && !isMessageSendFailure) {
					// 进度条显示为正在发送
					currentMessageItem.setStatus(MessageItem.MESSAGE_UPLOADING);
					msgAdapter.notifyDataSetChanged();
					isUploading = true;
					UploadImageManager.getInstance(this)
							.handleImgCompressAndUpload(picturePath,
									GetQiniuTokenCallback.TYPE_TALK, index);
						 LogUtils.logi("filepath", picturePath);
				} else {
					currentMessageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
					msgAdapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils.showShort(this, "\u627e\u4e0d\u5230\u60a8\u60f3\u8981\u7684\u56fe\u7247");
			}
		}
	}

	/**
	 * 处理拍照返回的数据
	 *
	 * @param data
	 *            返回的照片数据
	 */
	private void handlerTakePhotoData(Intent data) {
		currentMessageItem = generateMessage(
				MessageItem.MESSAGE_TYPE_IMG, "file://"
						+ mTakePhotoFilePath, false, doctorAvatar, TimeUtil
						.getCurrentTime(QuestionChatActivity.this));
		addMessageToList(currentMessageItem);

		// 标识消息发送序号
		int index = 0;
		if (msgAdapter.getCount() - 1 >= 0) {
			index = msgAdapter.getCount() - 1;
		}

		// Same gate as the album path: online and no earlier failure, or the item shows failed.
		if (NetworkUtils.isNetworkAvailable(this) && !isMessageSendFailure) {
			LogUtils.loge("image path:", mTakePhotoFilePath);
			// 进度条显示为正在发送
			currentMessageItem.setStatus(MessageItem.MESSAGE_UPLOADING);
			msgAdapter.notifyDataSetChanged();
			isUploading = true;
			UploadImageManager.getInstance(this).handleImgCompressAndUpload(
					mTakePhotoFilePath, GetQiniuTokenCallback.TYPE_TALK,
					index);
		} else {
			currentMessageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
			msgAdapter.notifyDataSetChanged();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 消息发送失败
	 *
	 * @param resendMsgObject
	 */
	public void onEventMainThread(ResendMsgObject resendMsgObject) {
		// The event carries the item to retry and, for images, its list position.
		MessageItem messageItem = resendMsgObject.getMessageItem();

		// A resend is the user's retry, so it clears the failure flag; offline the item is marked
		// failed again.
		isMessageSendFailure = false;
		if (!isMessageSendFailure && NetworkUtils.isNetworkAvailable(this)) {
			JSONObject msgObj;
			switch (messageItem.getMsgType()) {
				// Text is rebuilt from the stored body and emitted again through reSendMessage.
				case MessageItem.MESSAGE_TYPE_TEXT:// 文本消息
					msgObj = TalkUtils.getMessageByText(sid, rid, qid,
							messageItem.getBody(), this);
					reSendMessage(messageItem, msgObj);
					break;
				case MessageItem.MESSAGE_TYPE_IMG:// 图片消息
					// 尝试图片重发
					String imageId = messageItem.getBody();
					if (imageId.contains("file://")) {
						messageItem
								.setStatus(MessageItem.MESSAGE_UPLOADING);
						msgAdapter.notifyDataSetChanged();
						isUploading = true;
						String filePath = imageId.replace("file://", "");
						UploadImageManager.getInstance(this)
								.handleImgCompressAndUpload(filePath,
										GetQiniuTokenCallback.TYPE_TALK,
										resendMsgObject.getPosition());
					} else {
						// Otherwise the image message is rebuilt from the item's stored upload id,
						// with width and height read from the body path.
						String filePath = imageId.replace("file://", "");
						int width = CompressImgUtils.getBitmapWidth(filePath);
						int height = CompressImgUtils
								.getBitmapHeight(filePath);
						msgObj = TalkUtils.getMessageByUrl(sid, rid, qid,
								messageItem.getUploadImageId(), width, height,
								this);
						reSendMessage(messageItem, msgObj);
					}
					break;
			}
		} else {
			messageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
			msgAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 消息重发
	 *
	 * @param messageItem
	 * @param msgObj
	 */
	private void reSendMessage(final MessageItem messageItem,
			JSONObject msgObj) {
		// Captures the retried item itself. Success sets status 1, posts RefreshObject and
		// refreshes the adapter on the UI thread. Code 3 sets status 2 and code 4 shows a timeout
		// toast. Every error also sets isMessageSendFailure.
		mSocket.emit("usr", msgObj, new Ack() {
			@SuppressWarnings("unchecked")
			@Override
			public void call(Object... args) {
				if (args == null) {
					return;
				}

				JSONObject errObj = (JSONObject) args[0];
				errObj = errObj.optJSONObject("err");
				if (errObj == null) {
					messageItem.setStatus(MessageItem.MESSAGE_STATUS_SUCCESS);
					LogUtils.logi(TAG, "ack call back");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new RefreshObject());// 消息发送成功,刷新列表状态
							msgAdapter.notifyDataSetChanged();
							ToastUtils.showShort(QuestionChatActivity.this,
									"\u6d88\u606f\u91cd\u53d1\u6210\u529f");
						}
					});
				} else {
					messageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
					int code = errObj.optInt("code");
					isMessageSendFailure = true;
					switch (code) {
					case 3:// 重复提问
						messageItem.setStatus(MessageItem.MESSAGE_STATUS_QUESTION_CLOSED);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								msgAdapter.notifyDataSetChanged();
								ToastUtils.showShort(QuestionChatActivity.this,
										R.string.tip_send_error);

							}
						});
						break;
					case 4: // 未登录
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								msgAdapter.notifyDataSetChanged();
								ToastUtils
										.showShort(QuestionChatActivity.this, "\u767b\u5f55\u8d85\u65f6");
							}
						});

						break;
					}

				}
			}
		});
	}

	/**
	 * 图片上传成功后,发送socketio消息
	 *
	 * @param uploadImageObject
	 */
	public void onEventBackgroundThread(final UploadImageObject uploadImageObject) {
		// The result goes to the item the upload was started for: the one at its list position, still
		// sending (3). Another chat screen has no sending item there and leaves the result alone.
		final MessageItem messageItem = msgAdapter.getItem(uploadImageObject.getPosition());
		if (messageItem.getStatus() != MessageItem.MESSAGE_UPLOADING) {
			return;
		}
		// A failed upload carries no image id: its item shows failed and nothing is sent.
		if (TextUtils.isEmpty(uploadImageObject.getImageId())) {
			isUploading = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
					msgAdapter.notifyDataSetChanged();
				}
			});
			return;
		}

		MobclickAgent.onEvent(this, "success_photo");

		try {
			// Connects the socket before emitting, since this runs after a possibly long upload.
			SocketIOMananger.getInstance(QuestionChatActivity.this).connectSocketIO();
			String filePath = uploadImageObject.getFilePath();
			// Width and height come from the file that was uploaded and go into the socket message
			// with the image id.
			int width = CompressImgUtils.getBitmapWidth(filePath);
			int height = CompressImgUtils.getBitmapHeight(filePath);
			isUploading = true;

			if (messageItem != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageItem.setUploadImageId(uploadImageObject.getImageId());
						messageItem.setUploadPercent(100);
						// Upload is done but the socket message is not yet acknowledged, so the
						// item stays in sending state (3) at 100 percent until the ack sets 1, 2
						// or 0.
						messageItem.setStatus(MessageItem.MESSAGE_UPLOADING);
						msgAdapter.notifyDataSetChanged();
					}
				});

				LogUtils.logi("image", "width:" + width + ",height:"
						+ height);
				JSONObject msgObj = TalkUtils.getMessageByUrl(sid, rid, qid,
						uploadImageObject.getImageId(), width, height,
						QuestionChatActivity.this);
				// Ack mapping for images: no "err" gives status 1 and clears both flags, code 3
				// gives status 2, and any other code gives status 0. Every error clears
				// isUploading and sets isMessageSendFailure, and every outcome updates the item on
				// the UI thread.
				mSocket.emit("usr", msgObj, new Ack() {
					@SuppressWarnings("unchecked")
					@Override
					public void call(Object... args) {
						if (args != null) {
							JSONObject errObj = (JSONObject) args[0];
							errObj = errObj.optJSONObject("err");
							if (errObj == null) {
								isUploading = false;
								isMessageSendFailure = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										messageItem
												.setStatus(MessageItem.MESSAGE_STATUS_SUCCESS);
										msgAdapter.notifyDataSetChanged();
										EventBus.getDefault().post(
												new RefreshObject());
									}
								});
								LogUtils.logi(TAG, "ack call back");
							} else {
								int code = errObj.optInt("code");
								isUploading = false;
								isMessageSendFailure = true;
								switch (code) {
								case 3:// 重复提问
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											messageItem
													.setStatus(MessageItem.MESSAGE_STATUS_QUESTION_CLOSED);
											msgAdapter.notifyDataSetChanged();
											ToastUtils
													.showShort(
															QuestionChatActivity.this,
															R.string.tip_send_error);

										}
									});
									break;
								case 4: // 未登录
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											messageItem
													.setStatus(
															MessageItem.MESSAGE_STATUS_FAIL);
											msgAdapter.notifyDataSetChanged();
											ToastUtils.showShort(
													QuestionChatActivity.this,
													"\u767b\u5f55\u8d85\u65f6");
										}
									});
									break;
								default:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											messageItem.setStatus(MessageItem.MESSAGE_STATUS_FAIL);
											msgAdapter.notifyDataSetChanged();
										}
									});
									break;
								}
							}
						}
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 接收socketio发送过来的消息
	 *
	 * @param socketIOMessage
	 */
	@Override
	public void onEventMainThread(SocketIOMessage socketIOMessage) {
		// The notification layout is hidden for every incoming socket message, but only messages
		// whose qid equals this screen's qid are shown, and those also post CloseMessageBar.
		hideNotifyLayout();
		JSONObject response = socketIOMessage.getResponse();
		String question_id = response.optString("qid");
		if (qid.equals(question_id)) {
			EventBus.getDefault().post(new CloseMessageBar());
			JSONObject dataObj = response.optJSONObject("data");
			JSONObject innerDataObj = dataObj.optJSONObject("data");
			String type = innerDataObj.optString("type");
			String body = innerDataObj.optString("body");
			long time = response.optLong("ts");
			// The type defaults to text, so a type that is neither "text" nor "pic" is shown as
			// text. The timestamp is the message's ts field.
			int msgType = MessageItem.MESSAGE_TYPE_TEXT;
			if ("text".equals(type)) {
				msgType = MessageItem.MESSAGE_TYPE_TEXT;
			} else if ("pic".equals(type)) {
				msgType = MessageItem.MESSAGE_TYPE_IMG;
			}
			final MessageItem item = generateMessage(msgType, body, true,
					userAvatar, time);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isPushClicked) {
						addMessageToList(item);
					} else {
						isPushClicked = false;
					}

				}
			});

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Skipped while a history load or an image upload is running, so neither overlaps a full
		// list replacement.
		if (!isLoading && !isUploading) {
			isLoading = true;
			fetchMessageRecord();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push entry (comeFrom 2) loads on the first resume (again only while the question has not
		// loaded) and rereads qid from the launching Intent instead of the value read in initData.
		if (comeFrom == 2 && mQuestion == null) {
			isPushClicked = true;
			qid = getIntent().getStringExtra("qid");
			handleComeFromPushMessage();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onEventMainThread(QuestionClosed questionClosed) {
		hideNotifyLayout();
		// Only closes the message bar for a matching qid; the status panel of an open screen is
		// not rebuilt here.
		if (qid.equals(questionClosed.getQid())) {
			EventBus.getDefault().post(new CloseMessageBar());
		}

	}

	@Override
	public void onEventMainThread(QuestionEvaluated questionEvaluated) {
		hideNotifyLayout();
		// Same handling as a closed question: hide the notify layout, and close the bar only for
		// this qid.
		if (qid.equals(questionEvaluated.getQid())) {
			EventBus.getDefault().post(new CloseMessageBar());
		}
	}

	@Override
	public void onClickLeft() {
		KeyboardUtils.hideSoftKeyboard(this, mEditTextContent);
		// When entered from a push, leaving first starts HomeActivity and then finishes this
		// screen.
		if (comeFrom == 2) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the title bar's back button.
		onClickLeft();
	}
}
