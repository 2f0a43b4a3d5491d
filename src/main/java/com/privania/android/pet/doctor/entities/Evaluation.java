package com.privania.android.pet.doctor.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of evaluated questions, {"data": [Question, ...]}. data stays an empty list when the key
 * is missing.
 */
public class Evaluation {

	private List<Question> data = new ArrayList<Question>();

	public List<Question> getData() {
		return data;
	}

	public void setData(List<Question> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "Evaluation{" +
				"data=" + data +
				'}';
	}
}
