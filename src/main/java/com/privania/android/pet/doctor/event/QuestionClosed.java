package com.privania.android.pet.doctor.event;

/**
 * The question with this qid has been closed.
 */
public class QuestionClosed {

	private final String qid;

	public QuestionClosed(String qid) {
		this.qid = qid;
	}

	public String getQid() {
		return qid;
	}
}
