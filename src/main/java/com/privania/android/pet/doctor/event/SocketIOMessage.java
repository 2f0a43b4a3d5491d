package com.privania.android.pet.doctor.event;

import org.json.JSONObject;

/**
 * A chat message ("usr") received over the socket, as the server sent it.
 */
public class SocketIOMessage {

	private JSONObject response;

	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}
}
