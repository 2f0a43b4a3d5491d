package com.privania.android.pet.doctor.event;

/**
 * The pet owner has evaluated the question with this qid.
 */
public class QuestionEvaluated {

	private final String qid;

	public QuestionEvaluated(String qid) {
		this.qid = qid;
	}

	public String getQid() {
		return qid;
	}
}
