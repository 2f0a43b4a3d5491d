/*
 * Serializable holder of four package-private image URL strings, with no accessors.
 */
package com.privania.android.pet.doctor.entities;

import java.io.Serializable;

public class Photo implements Serializable{


	
	//图片ID1
	String imageUrl1;
	//图片ID2
	String imageUrl2;
	//图片ID3
    String imageUrl3;
    //图片ID4
	String imageUrl4;
	
	
}
