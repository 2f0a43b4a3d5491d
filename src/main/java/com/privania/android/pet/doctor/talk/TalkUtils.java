/*
 * Builds the JSON envelopes sent over the chat socket. Every envelope carries sender sid, receiver
 * rid, question qid, a ts from TimeUtil and a "data" object. For chat messages, data has type
 * "msg" and an inner data object holding a text or picture body; for grabbing an order, data has
 * type "grab" and the key directly. A JSONException is only printed, and the object filled so far
 * is returned.
 */
package com.privania.android.pet.doctor.talk;

import android.content.Context;

import com.privania.android.pet.doctor.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkUtils {

	/**
	 * The result has the shape {sid, rid, qid, ts, data:{type:"msg", data:{type:"text",
	 * body:text}}}.
	 */
	public static JSONObject getMessageByText(String sid,String rid,String qid,String text,Context context) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.put("sid", sid);
			jsonObject.put("rid", rid);
			jsonObject.put("qid", qid);
			// The nested objects are attached before they are filled, which works because put
			// stores a reference to them, not a copy.
			jsonObject.put("ts", TimeUtil.getCurrentTime(context));
			jsonObject.put("data", jsonObject1);

			jsonObject1.put("type", "msg");
			jsonObject1.put("data", jsonObject2);

			jsonObject2.put("type", "text");
			jsonObject2.put("body", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}


	/**
	 * Same envelope as a text message, with the inner type "pic", the url as body, and the
	 * picture's width and height next to it.
	 */
	public static JSONObject getMessageByUrl(String sid, String rid, String qid, String url, int width, int height, Context context) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.put("sid", sid);
			jsonObject.put("rid", rid);
			jsonObject.put("qid", qid);
			jsonObject.put("ts", TimeUtil.getCurrentTime(context));
			jsonObject.put("data", jsonObject1);

			jsonObject1.put("type", "msg");
			jsonObject1.put("data", jsonObject2);

			jsonObject2.put("type", "pic");
			jsonObject2.put("body", url);
			jsonObject2.put("height", height);
			jsonObject2.put("width", width);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The grab request has no inner message level: id goes straight into data as "key", next to
	 * type "grab".
	 */
	public static JSONObject getGrabObject(String sid, String rid, String qid,String id, Context context) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("sid", sid);
			jsonObject.put("rid", rid);
			jsonObject.put("qid", qid);
			jsonObject.put("ts", TimeUtil.getCurrentTime(context));
			jsonObject.put("data", jsonObject1);

			jsonObject1.put("type", "grab");
			jsonObject1.put("key", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
