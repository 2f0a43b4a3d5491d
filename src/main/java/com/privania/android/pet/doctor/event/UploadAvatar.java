package com.privania.android.pet.doctor.event;

/**
 * Result of an avatar upload. On success it holds the uploaded image's id.
 */
public class UploadAvatar {

	private boolean success;
	private String imageId;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}
