package com.privania.android.pet.doctor.event;

/**
 * Result of an avatar upload. On success imgUrl holds the uploaded image's id, not a URL.
 */
public class UploadAvatar {

	private boolean success;
	private String imgUrl;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
