/*
 * Models an account as an ORMLite row keyed by its id string and as a Serializable object.
 * Question refers to a User through its u_id foreign column and, with auto-refresh on, loads it
 * together with each question. Each field maps to a column of the same name. Each is reached
 * through a plain getter and setter that apply no checks or conversions.
 */
package com.privania.android.pet.doctor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class User implements Serializable{
	/**
	 * 用户ID
	 */
	@DatabaseField(id=true)
	private String id;
	/**
	 * 用户名
	 */
	@DatabaseField
	private String nickname;
	/**
	 * 性别
	 */
	@DatabaseField
	private int sex;
	/**
	 * 头像id
	 */
	@DatabaseField
	private String avatar_id;
	/**
	 * 手机
	 */
	@DatabaseField
	private String phone;
	/**
	 * 状态
	 */
	@DatabaseField
	private int status;
	/**
	 * 上次登陆IP
	 */
	@DatabaseField
	private String last_login_ip;
	/**
	 * 上次登陆时间
	 */
	@DatabaseField
	private int last_login_time;
	/**
	 * 用户创建时间
	 */
	@DatabaseField
	private int created_at;
	/**
	 * 用户更新时间
	 */
	@DatabaseField
	private int updated_at;
	/**
	 * 是否接受推送
	 */
	@DatabaseField
	private boolean is_push_accepted;
	/**
	 * 用户类型
	 */
	@DatabaseField
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Sex is an int here, while Pet keeps sex as a String. No constants define its values.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAvatar_id(String avatar_id) {
		this.avatar_id = avatar_id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Status is a bare int with no constants in this class, and any value is stored as given.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setLast_login_ip(String last_login_ip) {
		this.last_login_ip = last_login_ip;
	}

	/**
	 * Login, creation and update times are ints, so no value above 2,147,483,647 can be held.
	 */
	public void setLast_login_time(int last_login_time) {
		this.last_login_time = last_login_time;
	}

	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(int updated_at) {
		this.updated_at = updated_at;
	}

	public void setIs_push_accepted(boolean is_push_accepted) {
		this.is_push_accepted = is_push_accepted;
	}

	/**
	 * Type is free text. This class defines no set of allowed values.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getAvatar_id() {
		return avatar_id;
	}

	public String getPhone() {
		return phone;
	}

	public int getStatus() {
		return status;
	}

	public String getLast_login_ip() {
		return last_login_ip;
	}

	public int getLast_login_time() {
		return last_login_time;
	}

	public int getCreated_at() {
		return created_at;
	}

	public int getUpdated_at() {
		return updated_at;
	}

	/**
	 * Boolean getter named with a get prefix rather than is, matching the field name
	 * is_push_accepted.
	 */
	public boolean getIs_push_accepted() {
		return is_push_accepted;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		// Prints all twelve fields in declaration order.
		return "User{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", avatar_id='" + avatar_id + '\'' +
                ", phone='" + phone + '\'' +
                ", status=" + status +
                ", last_login_ip='" + last_login_ip + '\'' +
                ", last_login_time=" + last_login_time +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", is_push_accepted=" + is_push_accepted +
                ", type='" + type + '\'' +
                '}';
	}
}
