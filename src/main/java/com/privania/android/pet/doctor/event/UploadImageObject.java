package com.privania.android.pet.doctor.event;

/**
 * A finished image upload: the uploaded file, the image id the store gave it (none when the upload
 * failed), and the index the upload was started with.
 */
public class UploadImageObject {

	private int position;
	private String imageId;
	private String filePath;
	private String imageUrl;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
