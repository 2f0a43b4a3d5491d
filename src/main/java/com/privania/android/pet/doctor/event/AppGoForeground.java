/*
 * A field-less class, so an instance conveys meaning only through its type.
 */
package com.privania.android.pet.doctor.event;

public class AppGoForeground {
	
}
