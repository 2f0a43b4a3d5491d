/*
 * Plain holder of two strings, a message type and a qid, read and written through accessors; both
 * stay null until set.
 */
package com.privania.android.pet.doctor.event;

public class RefreshObject {

	private String msgType;
	private String qid;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

}
