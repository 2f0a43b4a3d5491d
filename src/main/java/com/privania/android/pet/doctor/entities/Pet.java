/*
 * Describes a user's pet as an ORMLite row keyed by its id string and as a Serializable object.
 * Scalar fields map to columns of the same name. The breed is stored as a foreign key in the
 * breed_id column. Because that foreign field has auto-create and auto-refresh set, saving a pet
 * can insert its Breed, and loading a pet fills in the Breed's fields.
 */
package com.privania.android.pet.doctor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Pet implements Serializable{
	/**
	 * 宠物ID
	 */
	@DatabaseField(id=true)
	private String id;
	/**
	 * 用户ID
	 */
	@DatabaseField
	private String user_id;
	/**
	 * 宠物姓名
	 */
	@DatabaseField
	private String nickname;
	/**
	 * 体重
	 */
	@DatabaseField
	private double weight;
	/**
	 * 是否是默认宠物
	 */
	@DatabaseField
	private boolean is_default;
	/**
	 * 创建时间
	 */
	@DatabaseField
	private int created_at;
	/**
	 * 更新时间
	 */
	@DatabaseField
	private int updated_at;
	/**
	 * 出生时间
	 */
	@DatabaseField
	private int birth;
	/**
	 * 照片的id
	 */
	@DatabaseField
	private String photo_id;
	/**
	 * 品类的id
	 */
	@DatabaseField(canBeNull=true, foreign=true,foreignAutoCreate=true,foreignAutoRefresh=true,columnName="breed_id")
	private Breed breed;
	/**
	 * 性别
	 */
	@DatabaseField
	private String sex;
	/**
	 * 是否绝育
	 */
	@DatabaseField
	private boolean is_sterilized;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}

	/**
	 * Creation, update and birth times are ints, so no value above 2,147,483,647 can be held.
	 */
	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(int updated_at) {
		this.updated_at = updated_at;
	}

	public void setBirth(int birth) {
		this.birth = birth;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	/**
	 * Null is accepted because the breed_id column may be null. The pet then has no breed
	 * reference.
	 */
	public void setBreed(Breed breed) {
		this.breed = breed;
	}

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	/**
	 * Sex is free text here, while User stores sex as an int.
	 */
	public String getSex() {
		return sex;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	/**
	 * Returns the same flag as getIs_default(). Both getters read is_default.
	 */
	public boolean is_default() {
		return is_default;
	}

	public String getNickname() {
		return nickname;
	}

	public double getWeight() {
		return weight;
	}

	public boolean getIs_default() {
		return is_default;
	}

	public int getCreated_at() {
		return created_at;
	}

	public int getUpdated_at() {
		return updated_at;
	}

	public int getBirth() {
		return birth;
	}

	public String getPhoto_id() {
		return photo_id;
	}

	public Breed getBreed() {
		return breed;
	}

	/**
	 * Plain getter with an is_ prefix in its name. It has no matching get form, unlike the default
	 * flag.
	 */
	public boolean is_sterilized() {
		return is_sterilized;
	}

	public void setIs_sterilized(boolean is_sterilized) {
		this.is_sterilized = is_sterilized;
	}
}
