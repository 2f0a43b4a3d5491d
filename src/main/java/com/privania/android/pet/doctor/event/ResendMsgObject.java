/*
 * Pairs a MessageItem with an int position through plain getters and setters, with no checks on
 * either value.
 */
package com.privania.android.pet.doctor.event;

import com.privania.android.pet.doctor.entities.MessageItem;

public class ResendMsgObject {
	
	private MessageItem messageItem;
	
	/**
	 * Defaults to 0 until setPosition is called, so 0 cannot be told apart from an unset position.
	 */
	private int position;

	public MessageItem getMessageItem() {
		return messageItem;
	}

	public void setMessageItem(MessageItem messageItem) {
		this.messageItem = messageItem;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
