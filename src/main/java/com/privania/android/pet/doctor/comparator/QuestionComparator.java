/*
 * Sorts Question objects newest-first by comparing the string forms of created_at, rhs against
 * lhs, so the ordering is lexicographic rather than numeric.
 */
package com.privania.android.pet.doctor.comparator;

import com.privania.android.pet.doctor.entities.Question;

import java.util.Comparator;

public class QuestionComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		Question q1 = (Question) lhs;
		Question q2 = (Question) rhs;
		return String.valueOf(q2.getCreated_at()).compareTo(String.valueOf(q1.getCreated_at()));
	}
}
