/*
 * Represents one consultation question as an ORMLite row keyed by its id string. It links a Pet
 * through pet_id and a User through u_id, and both related objects are auto-created on save and
 * auto-refreshed on load. Photo ids exist in two forms: the comma-separated photoArray column that
 * the database stores, and an in-memory list that getPhotos() fills lazily from that column. The
 * reply state is a string column. Its exact text "true" or "false" overrides the stored is_handled
 * flag, and any other value leaves is_handled in charge.
 */
package com.privania.android.pet.doctor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题
 */
@DatabaseTable
public class Question implements Serializable{
	/**
	 * 问题ID
	 */
	@DatabaseField(id=true)
	private String id;
	/**
	 * 用户ID
	 */
	@DatabaseField
	private String user_id;
	/**
	 * 症状描述
	 */
	@DatabaseField
	private String symptom;
	/**
	 * 胃口
	 */
	@DatabaseField
	private String appetite;
	/**
	 * 是否排过便
	 */
	@DatabaseField
	private boolean is_expelled;
	/**
	 * 是否打过疫苗
	 */
	@DatabaseField
	private boolean is_vaccinated;
	/**
	 * 是否是已关闭的问题 空 false 未关闭  true 已关闭
	 */
	@DatabaseField
	private boolean is_closed;
	/**
	 * 医生给出的解决方案
	 */
	@DatabaseField
	private String solution;
	/**
	 * 用户的评论
	 */
	@DatabaseField
	private String user_comment;
	/**
	 * 医生ID
	 */
	@DatabaseField
	private String doctor_id;
	/**
	 * 用户给出的评价
	 */
	@DatabaseField
	private String evaluation;
	/**
	 * 问题创建时间
	 */
	@DatabaseField
	private int created_at;
	/**
	 * 问题更新时间
	 */
	@DatabaseField
	private int updated_at;
	/**
	 * 关闭时间
	 */
	@DatabaseField
	private String closed_at;
	/**
	 * 用户是否评论过
	 */
	@DatabaseField
	private boolean is_evaluated;
	/**
	 * 宠物
	 */
	@DatabaseField(canBeNull=true, foreign = true,foreignAutoRefresh=true,foreignAutoCreate=true,columnName="pet_id")
	private Pet pet;
	/**
	 * 用户
	 */
	@DatabaseField(canBeNull=true, foreign = true,foreignAutoRefresh=true,foreignAutoCreate=true,columnName="u_id")
	private User user;

	/**
	 * 是否已经回复
	 */
	@DatabaseField(defaultValue = "null")
	private String is_replied;

	/**
	 * photo_ids保存图片id列表,getter动态解析photoArray，setter对photoArray赋值
	 */
	private List<String> photo_ids=new ArrayList<String>();

	/**
	 * 保存图片id字符串，数据库交互
	 */
	@DatabaseField
	private String photoArray;

	/**
	 * Fallback for is_handled(), used only when is_replied is neither "true" nor "false". The
	 * column defaults to false.
	 */
	@DatabaseField(defaultValue = "false")
	private boolean is_handled;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public String getAppetite() {
		return appetite;
	}

	public void setAppetite(String appetite) {
		this.appetite = appetite;
	}

	public boolean is_expelled() {
		return is_expelled;
	}

	public void setIs_expelled(boolean is_expelled) {
		this.is_expelled = is_expelled;
	}

	public boolean is_vaccinated() {
		return is_vaccinated;
	}

	public void setIs_vaccinated(boolean is_vaccinated) {
		this.is_vaccinated = is_vaccinated;
	}

	public boolean is_closed() {
		return is_closed;
	}

	public void setIs_closed(boolean is_closed) {
		this.is_closed = is_closed;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getUser_comment() {
		return user_comment;
	}

	public void setUser_comment(String user_comment) {
		this.user_comment = user_comment;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public int getCreated_at() {
		return created_at;
	}

	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public int getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(int updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * Closing time is a String, while created_at and updated_at are ints.
	 */
	public String getClosed_at() {
		return closed_at;
	}

	public void setClosed_at(String closed_at) {
		this.closed_at = closed_at;
	}

	public boolean is_evaluated() {
		return is_evaluated;
	}

	public void setIs_evaluated(boolean is_evaluated) {
		this.is_evaluated = is_evaluated;
	}

	public Pet getPet() {
		return pet;
	}

	public void setPet(Pet pet) {
		this.pet = pet;
	}

	/**
	 * Parses photoArray only when the list is non-null and empty and photoArray is set. For
	 * example, "a,b" yields ["a","b"]. Because the list itself is filled, later calls return it
	 * without parsing again, so a later change to photoArray is not reflected. A null list is
	 * returned as null.
	 */
	public List<String> getPhotos(){
		if( photo_ids!=null && photo_ids.size()==0 && photoArray !=null) {
			String[] array=photoArray.split(",");
			for(int i=0;i<array.length;i++){
				String id=array[i];
				photo_ids.add(id);
			}
		}
		return this.photo_ids;
	}
	
	/**
	 * Replaces the list but leaves photoArray untouched, so the stored column keeps its old text
	 * unless setPhotoArray is also called.
	 */
	public void setPhotos(List<String> _photos){
		this.photo_ids=_photos;
	}

	public String getPhotoArray() {
		return photoArray;
	}

	public void setPhotoArray(String photoArray) {
		this.photoArray = photoArray;
	}

	/**
	 * Returns the list as it is, without the lazy parse that getPhotos() performs. It can return
	 * an empty list even when photoArray holds ids.
	 */
	public List<String> getPhoto_ids() {
		return photo_ids;
	}

	public void setPhoto_ids(List<String> photo_ids) {
		this.photo_ids = photo_ids;
	}

	/**
	 * Returns only the exact strings "true" or "false". Anything else, including null, comes back
	 * as null.
	 */
	public String is_replied() {
		if(is_replied == null){
			return null;
		}else if("false".equals(is_replied)){
			return "false";
		}else if ("true".equals(is_replied)){
			return "true";
		}else {
			return null;
		}
	}

	public void setIs_replied(String is_replied) {
		this.is_replied = is_replied;
	}

	/**
	 * The text in is_replied takes priority. For example, is_replied "false" with is_handled true
	 * returns false. Only when is_replied is null or any other text is the is_handled field
	 * returned.
	 */
	public boolean is_handled() {
		if(is_replied == null){
			return is_handled;
		}else if("false".equals(is_replied)){
			return false;
		}else if ("true".equals(is_replied)){
			return true;
		}else {
			return is_handled;
		}
	}

	/**
	 * Has no effect on is_handled() while is_replied holds "true" or "false".
	 */
	public void setIs_handled(boolean is_handled) {
		this.is_handled = is_handled;
	}
}
