package com.privania.android.pet.doctor.album;

import java.io.Serializable;

/**
 * One picture of an ImageBucket.
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
}
