/*
 * Models one chat message of a question thread as an ORMLite row keyed by its id string. Status
 * and type are plain ints compared against the class constants: status 0 fail, 1 sent, 2 question
 * closed, 3 uploading; type 1 text, 2 image, 3 file, 4 record. The persisted status column
 * defaults to 1. The sender flag is stored as an int but can be read and written as a boolean
 * through paired accessors. Upload percentage and upload image id carry no DatabaseField
 * annotation, so they live only in memory and are not restored when a row is loaded.
 */
package com.privania.android.pet.doctor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * List item
 */
@DatabaseTable
public class MessageItem {
	/** 发送失败 */
	public static final int MESSAGE_STATUS_FAIL = 0;
	/** 发送成功 */
	public static final int MESSAGE_STATUS_SUCCESS = 1;
	/** 问题已经关闭 */
	public static final int MESSAGE_STATUS_QUESTION_CLOSED = 2;
	/**图片上传中*/
	public static final int MESSAGE_UPLOADING = 3;

	/** 文本类型 */
	public static final int MESSAGE_TYPE_TEXT = 1;
	/** 图片类型 */
	public static final int MESSAGE_TYPE_IMG = 2;
	/** 语音类型 */
	public static final int MESSAGE_TYPE_FILE = 3;
	/** 录音类型 */
	public static final int MESSAGE_TYPE_RECORD = 4;




	/** 会话消息ID */
	@DatabaseField(id = true)
	private String id;
	/** 问题ID */
	@DatabaseField
	private String qid;
	/** 消息发送者ID */
	@DatabaseField
	private String sid;
	/** 消息接收者ID */
	@DatabaseField
	private String rid;
	/** 消息类型 */
	@DatabaseField
	private int msgType;
	/** 消息发送时间 */
	@DatabaseField
	private long time;
	/** 消息内容 */
	@DatabaseField
	private String body;
	/** 消息发送方头像ID */
	@DatabaseField
	private String headImg;
	/** 是否为用户消息 */
	@DatabaseField
	private int isComMsg;
	/** 消息发送状态 */
	@DatabaseField(defaultValue = "1")
	private int status;
	/** 是否最新消息 */
	@DatabaseField
	private int isNew;
	/** 语音时长 */
	@DatabaseField
	private int voiceTime;

	//进行图片上传的百分比
	private int uploadPercent;

	//保存图片上传到服务器的Respone id
	private String uploadImageId;



	public String getId() {
		return id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}


	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	/**
	 * True only when the stored int is exactly 1, so a stored 2 or -1 reads as false.
	 */
	public boolean isComMsg() {
		return isComMsg == 1;
	}

	/**
	 * Stores 1 or 0, so isComMsg() returns the same boolean that was set.
	 */
	public void setIsComMsg(boolean isComMsg) {
		if(isComMsg){
			this.isComMsg = 1;
		}else {
			this.isComMsg = 0;
		}
	}

	public int getStatus() {
		return status;
	}
	
	/**
	 * No range check: values outside the 0 to 3 status constants are stored as given.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the constant 4. The static getters further down return 1, 2 and 3 for text, image
	 * and file.
	 */
	public static int getMessageTypeRecord() {
		return  MESSAGE_TYPE_RECORD;
	}

	public void setId(String id) {
		this.id = id;
	}
	/** 问题ID */

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}
	/** 消息发送时间 */

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	/** 消息内容 */

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getIsComMsg() {
		return isComMsg;
	}

	/**
	 * Stores any int as given. A value of 2, for example, is kept here but makes isComMsg() report
	 * false.
	 */
	public void setIsComMsg(int isComMsg) {
		this.isComMsg = isComMsg;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public static int getMessageTypeText() {
		return MESSAGE_TYPE_TEXT;
	}

	public static int getMessageTypeImg() {
		return MESSAGE_TYPE_IMG;
	}

	public static int getMessageTypeFile() {
		return MESSAGE_TYPE_FILE;
	}

	/**
	 * Upload progress kept only in memory. It is not a column, so an item loaded from the database
	 * starts at 0.
	 */
	public int getUploadPercent() {
		return uploadPercent;
	}

	public void setUploadPercent(int uploadPercent) {
		this.uploadPercent = uploadPercent;
	}

	/**
	 * Server response id of an uploaded image, held in memory only. An item loaded from the
	 * database returns null here.
	 */
	public String getUploadImageId() {
		return uploadImageId;
	}

	public void setUploadImageId(String uploadImageId) {
		this.uploadImageId = uploadImageId;
	}

	@Override
	public String toString() {
		// Lists every field except uploadImageId.
		return "MessageItem{" +
				"id='" + id + '\'' +
				", qid='" + qid + '\'' +
				", sid='" + sid + '\'' +
				", rid='" + rid + '\'' +
				", msgType=" + msgType +
				", time=" + time +
				", body='" + body + '\'' +
				", headImg='" + headImg + '\'' +
				", isComMsg=" + isComMsg +
				", status=" + status +
				", isNew=" + isNew +
				", voiceTime=" + voiceTime +
				", uploadPercent=" + uploadPercent +
				'}';
	}
}
