package com.privania.android.pet.doctor.event;

/**
 * Upload progress, percent 0..100. index is the chat message being uploaded; it stays -1 for
 * uploads that name none (the avatar), which the chat list ignores.
 */
public class UploadingObject {

	private double percent;
	private int index = -1;

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
