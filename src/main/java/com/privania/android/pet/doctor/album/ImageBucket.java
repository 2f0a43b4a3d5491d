/*
 * Serializable record of one photo album: its name, its images and a count.
 */
package com.privania.android.pet.doctor.album;

import java.io.Serializable;
import java.util.List;

/**
 * 封装一个相册实体类
 */
public class ImageBucket implements Serializable{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
