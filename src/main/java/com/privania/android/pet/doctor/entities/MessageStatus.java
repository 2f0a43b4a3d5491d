/*
 * Send-status codes: 1 success, 0 failure, same as MessageItem's values.
 */
package com.privania.android.pet.doctor.entities;

/**
 * 会话消息的发送状态
 */
public class MessageStatus {


    public static final int STATUS_SEND_SUCCESS = 1;
    public static final int STATUS_SEND_FAIL = 0;

}
