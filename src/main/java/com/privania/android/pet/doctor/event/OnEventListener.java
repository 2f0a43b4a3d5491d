/*
 * Declares two callbacks that each take one untyped Object, so implementors must check its type.
 */
package com.privania.android.pet.doctor.event;

public interface OnEventListener {
	
	public void onEventMainThread(Object event);
	
	public void onEventBackgroundThread(Object event);
	
}
