/*
 * Holds one process-wide Socket.IO client for the logged-in doctor and translates server pushes
 * into EventBus events. initSocketIO builds the socket with the stored session token and a
 * persistent guid as query parameters, connectSocketIO creates or reconnects it, and connect
 * attaches the listeners before connecting. Listeners run on the client library's thread and hand
 * codes or raw JSON to a Handler, and the Handler posts typed events such as RefreshObject,
 * NewQuestion or LogoutObject. The static mSocket and mContext are shared by every caller, and
 * logoutSocketIO clears the socket so the next connect starts a fresh one.
 */
package com.privania.android.pet.doctor.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.privania.android.pet.doctor.event.BlockedObject;
import com.privania.android.pet.doctor.event.ConnectTimeOut;
import com.privania.android.pet.doctor.event.LogoutObject;
import com.privania.android.pet.doctor.event.NewQuestion;
import com.privania.android.pet.doctor.event.QuestionClosed;
import com.privania.android.pet.doctor.event.QuestionEvaluated;
import com.privania.android.pet.doctor.event.RefreshObject;
import com.privania.android.pet.doctor.event.SocketIOMessage;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOMananger {
	private static final String TAG = SocketIOMananger.class.getSimpleName();
	//Handler message标志
	private static final int ONCONNECTERROR = 0;
	private static final int ONCONNECTTIMEOUT = 1;
	private static final int ONUSRMESSAGE = 2; //用户message
	private static final int ONSYSMESSAGE = 3;//系统message
	private static final int ONEVTMESSAGE = 4;//事件message
	private static final int ONTESTMESSAGE = 5;//测试message

	public static SocketIOMananger mInstance;
	private static Context mContext;

	public static Socket mSocket = null;

	// 用户回复
	public static String MSG_USER_REPLY = "user_reply";
	// 问题被抢单
	public static String MSG_QUESTION_GRAP_NOTIFY = "question_grab_notify";
	//新单通知
	public static String MSG_NEW_QUESTION = "question";
	//重登录触发
	public static String MSG_USER_LOGIN_OTHER_PLACE = "user_login_in_other_place";
	//问题被关闭通知
	public static String MSG_QUESTION_CLOSED = "question_close_notify";
	//问题被评价通知
	public static String MSG_QUESTION_EVALUATE = "question_evaluate_notify";
	//账号被锁定
	public static String MSG_ACCOUNT_BLOCKED = "doctor_block_notify";

	/**
	 * Not synchronized, and each call replaces mContext, so initSocketIO and the test toast use
	 * whichever context was passed last.
	 */
	public static  SocketIOMananger getInstance(Context context){
		if(null == mInstance){
			mInstance = new SocketIOMananger();
		}
		mContext = context;
		return  mInstance;
	}

	/**
	 * Returns the shared socket, creating and connecting it first when none exists yet.
	 */
	public Socket getSocket(){
		if(null == mSocket){
			connectSocketIO();//尚未初始化就进行连接
		}
		return mSocket;
	}

	/**
	 * Does nothing when a socket already exists, so a new session token takes effect only after
	 * logoutSocketIO has cleared mSocket.
	 */
	public Socket initSocketIO(){//初始化socket
		LogUtils.loge(TAG, "new mSocket");
		if (null == mSocket){
			try {

				IO.Options opts = new IO.Options();
				opts.timeout = 1000 * 30;//30秒
				//websocket
				opts.transports= new String[]{ "websocket"};

				// forceNew gives this socket its own connection manager instead of reusing one
				// cached for the same URL.
				opts.forceNew = true;
				String token= StorageUtils.getString(mContext,"session_token");
				StringBuilder query = new StringBuilder();
				// The query ends up as "token=<token>&guid=<32 hex digits>", because removing the
				// four hyphens from a UUID leaves 32 hex characters.
				query.append("token=" + token);
				String guid = StorageUtils.getString(mContext, "key_guid");
				if (TextUtils.isEmpty(guid)) {
					guid = "guid=" + UUID.randomUUID().toString().replace("-", "");
					// The stored value keeps its "guid=" prefix, so later launches append it
					// verbatim and keep the same guid.
					StorageUtils.save(mContext, "key_guid", guid);
				}
				query.append("&" + guid);
				opts.query = query.toString();

				mSocket = IO.socket("http://im.example:3001", opts);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return  mSocket;
	}

	/**
	 * A missing socket is built and then connected, an existing but disconnected one is
	 * reconnected with fresh listeners, and a connected one is left untouched.
	 */
	public void connectSocketIO(){
		if(null==mSocket){
			initSocketIO();
			connect();
		}else if(!mSocket.connected()) {
			connect();
		}
	}

	/**
	 * mSocket is kept, so a later connectSocketIO reconnects the same socket with its original
	 * token.
	 */
	public void disconnectSocketIO(){
		if(null != mSocket){
			//断开连接并注销所有监听
			mSocket.disconnect();
			mSocket.off();
			LogUtils.loge(TAG,"我断开socket了");
		}
	}

	public void logoutSocketIO(){
		disconnectSocketIO();
		mSocket = null;
	}

	private void connect(){
		mSocket.off();// drops those a connect still under way added, so each is added once
		// The listeners are attached before connect() so that no event arriving right after the
		// handshake is missed.
		mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeOut);//连接超时
		mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);//连接错误
		mSocket.on("sys", onSysMessage); //接收系统消息
		mSocket.on("evt",onEvtMessage);//事件消息
		mSocket.on("usr", onUsrMessage); // 接收用户消息
		mSocket.on("test", onTestMessage);//测试消息
		mSocket.connect();
	}

	/**
	 * The server's acknowledgement function is expected as the last argument and gets {"err":null}
	 * as a success reply; a last argument that is not an Ack, or an empty array, throws and is
	 * caught below.
	 */
	private void ackCallback(Object... args) {
		try{
			Ack ack = (Ack) args[args.length-1];
			if (null != ack) {
				JSONObject responseFail = new JSONObject();
				try {
					responseFail.put("err", JSONObject.NULL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ack.call(responseFail);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public Emitter.Listener onConnectError = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			LogUtils.loge(TAG, "connectError");
			handler.sendEmptyMessage(ONCONNECTERROR);
		}
	};

	public Emitter.Listener onConnectTimeOut = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			LogUtils.loge(TAG, "onConnectTimeOut");
			handler.sendEmptyMessage(ONCONNECTTIMEOUT);
		}
	};

	public Emitter.Listener onUsrMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			LogUtils.loge(TAG, "onUsrMessage");
			// The Handler message triggers a refresh on the Handler's thread, while the payload
			// itself is posted straight from the socket thread as a SocketIOMessage.
			handler.sendEmptyMessage(ONUSRMESSAGE);
			if(null != args) {
				// The first argument is assumed to be the JSON payload, and its "qid" is later
				// read by PushService.
				JSONObject jsonObject = (JSONObject) args[0];
				LogUtils.logi(TAG,jsonObject.toString());
				SocketIOMessage event = new SocketIOMessage();
				event.setResponse(jsonObject);
				EventBus.getDefault().post(event);
				ackCallback(args);
			}
		}
	};

	public Emitter.Listener onSysMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			LogUtils.loge(TAG, "onSysMessage");
			handler.sendEmptyMessage(ONSYSMESSAGE);
			if(null != args) {
				ackCallback(args);
			}
		}
	};

	public Emitter.Listener onEvtMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			LogUtils.loge("onEvtMessage",args[0].toString());
			if(null != args) {
				try{
					Message message = new Message();
					// The JSON is passed as text so the Handler parses it again on its own thread.
					message.obj = args[0].toString();
					message.what = ONEVTMESSAGE;
					handler.sendMessage(message);
					ackCallback(args);

				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	public Emitter.Listener onTestMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			LogUtils.loge(TAG, "connectError");
			handler.sendEmptyMessage(ONTESTMESSAGE);
			ackCallback(args);
		}
	};

	/**
	 * Built without a Looper, so it is bound to the thread that constructed the manager, and all
	 * socket callbacks are finally handled there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A fresh RefreshObject is made per message, so its type is set at most once before it
			// is posted.
			RefreshObject refreshObject = new RefreshObject();
			switch (msg.what) {
				case ONCONNECTERROR:
					break;
				case ONCONNECTTIMEOUT:
					EventBus.getDefault().post(new ConnectTimeOut());//超时重连
					break;
				case ONEVTMESSAGE:
					try {
						// The expected payload is {"data":{"type":...,"key":...}}, and "key"
						// carries the question id used by the closed and evaluated events.
						JSONObject jsonObject2 = new JSONObject((String) msg.obj);
						jsonObject2 = jsonObject2.optJSONObject("data");
						String type = jsonObject2.optString("type");
						String qid = jsonObject2.optString("key");
						// For example, type "question_close_notify" with key "q1" posts a
						// RefreshObject typed MSG_QUESTION_CLOSED and QuestionClosed("q1"), which
						// PushService turns into a notification opening chat q1; unknown types
						// post nothing.
						if(MSG_USER_LOGIN_OTHER_PLACE.equals(type)){//重登录
							EventBus.getDefault().post(new LogoutObject());//重登录通知
						}else if(MSG_NEW_QUESTION.equals(type)){//新单消息
							refreshObject.setMsgType(MSG_NEW_QUESTION);
							EventBus.getDefault().post(refreshObject);
							EventBus.getDefault().post(new NewQuestion());
						}else if(MSG_QUESTION_GRAP_NOTIFY.equals(type)){
							refreshObject.setMsgType(MSG_QUESTION_GRAP_NOTIFY);
							EventBus.getDefault().post(refreshObject);
						}else if(MSG_QUESTION_CLOSED.equals(type)){
							refreshObject.setMsgType(MSG_QUESTION_CLOSED);
							EventBus.getDefault().post(refreshObject);
							EventBus.getDefault().post(new QuestionClosed(qid));//问题被关闭通知
						}else if(MSG_QUESTION_EVALUATE.equals(type)){
							refreshObject.setMsgType(MSG_QUESTION_EVALUATE);
							EventBus.getDefault().post(refreshObject);
							EventBus.getDefault().post(new QuestionEvaluated(qid));//问题被评价通知
						}else if(MSG_ACCOUNT_BLOCKED.equals(type)){
							EventBus.getDefault().post(new BlockedObject());//帐号被锁定通知
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case ONUSRMESSAGE:
					refreshObject.setMsgType(MSG_USER_REPLY);
					EventBus.getDefault().post(refreshObject);
					break;
				case ONSYSMESSAGE:
					break;
				case ONTESTMESSAGE:
					ToastUtils.showShort(mContext, "测试消息");
					break;
				default:
					break;
			}
		}
	};
}
