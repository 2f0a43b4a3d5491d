/*
 * ORMLite table row for one feedback message, keyed by a String id, holding the user id, content,
 * an optional reply, the doctor id and two int timestamps.
 */
package com.privania.android.pet.doctor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Feedback {

    /**
     * Primary key, so a second save with the same id overwrites the row rather than adding one.
     */
    @DatabaseField(id = true)
	private String id;

    @DatabaseField
	private String user_id;
    // 是否为对方发来的消息
    @DatabaseField
    private boolean isComeMsg;

    @DatabaseField
	private String content;
    @DatabaseField
	private int created_at;
    @DatabaseField
	private int updated_at;
    @DatabaseField
	private String reply;
    @DatabaseField
	private String doctor_id;

    public boolean isComeMsg() {
        return isComeMsg;
    }

    /**
     * Setter named after the field with an Is prefix, paired with the isComeMsg getter above.
     */
    public void setIsComeMsg(boolean isComeMsg) {
        this.isComeMsg = isComeMsg;
    }

    public void setId(String id) {
        this.id = id;
    }

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(int updated_at) {
		this.updated_at = updated_at;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

    public String getId() {
        return id;
    }

	public String getUser_id() {
		return user_id;
	}

	public String getContent() {
		return content;
	}

	public int getCreated_at() {
		return created_at;
	}

	public int getUpdated_at() {
		return updated_at;
	}

	public String getReply() {
		return reply;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

    @Override
    public String toString() {
        // Leaves out isComeMsg, so two messages that differ only in direction print the same text.
        return "Feedback{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", content='" + content + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", reply='" + reply + '\'' +
                ", doctor_id='" + doctor_id + '\'' +
                '}';
    }
}
