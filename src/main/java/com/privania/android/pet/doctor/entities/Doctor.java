package com.privania.android.pet.doctor.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生. Parsed by Gson from the login and doctor responses, so the field names are the JSON keys.
 * Not an ORMLite table.
 */
public class Doctor implements Serializable {

	private String id;
	/**
	 * 0 profile not submitted, 1 under review, 2 approved, 4 blocked, 5 review failed
	 */
	private int status;
	private String nickname;
	private int sex;
	/**
	 * 头像id
	 */
	private String avatar_id;
	private String session_token;
	/**
	 * 满意度
	 */
	private Satisfaction satisfaction;
	private String phone;
	/**
	 * 真实姓名
	 */
	private String name;
	/**
	 * 个性签名
	 */
	private String signature;
	/**
	 * 个人简介
	 */
	private String intro;
	/**
	 * Tags as the server returns them. Empty, never null, when the key is missing.
	 */
	private List<TagsEntity> tags = new ArrayList<TagsEntity>();
	/**
	 * Tag names to send; HttpRequestHelper writes them as "tags". transient, so Gson never reads or
	 * writes this field.
	 */
	private transient List<String> tagsArray;
	private Hospital hospital;
	private int hospital_id;
	private String hospital_address;
	/**
	 * 工作电话 "zone-number"
	 */
	private String business_phone;
	/**
	 * 执业证书图片id
	 */
	private String certificate_id;
	private String id_card;
	private String password;
	/**
	 * 接单统计
	 */
	private Order_statisticsEntity order_statistics;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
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

	public void setAvatar_id(String avatar_id) {
		this.avatar_id = avatar_id;
	}

	public String getSession_token() {
		return session_token;
	}

	public Satisfaction getSatisfaction() {
		return satisfaction;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public List<TagsEntity> getTags() {
		return tags;
	}

	public List<String> getTagsArray() {
		return tagsArray;
	}

	public void setTagsArray(List<String> tagsArray) {
		this.tagsArray = tagsArray;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public int getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(int hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getHospital_address() {
		return hospital_address;
	}

	public String getBusiness_phone() {
		return business_phone;
	}

	public void setBusiness_phone(String business_phone) {
		this.business_phone = business_phone;
	}

	public String getCertificate_id() {
		return certificate_id;
	}

	public void setCertificate_id(String certificate_id) {
		this.certificate_id = certificate_id;
	}

	public String getId_card() {
		return id_card;
	}

	public String getPassword() {
		return password;
	}

	public Order_statisticsEntity getOrder_statistics() {
		return order_statistics;
	}

	public static class TagsEntity implements Serializable {
		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * Questions taken this month, last month and in total.
	 */
	public static class Order_statisticsEntity implements Serializable {
		private int month;
		private int lastMonth;
		private int total;

		public int getMonth() {
			return month;
		}

		public int getLastMonth() {
			return lastMonth;
		}

		public int getTotal() {
			return total;
		}
	}
}
