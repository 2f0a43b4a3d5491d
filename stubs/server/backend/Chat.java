/*
 * Stand-in for the backend's socket.io chat server (ws://im.example:3001, socket.io 1.x / Engine.IO 3),
 * part of the replacement server (see BackendServer). A connection is bound to the doctor of its `token` query;
 * the doctor emits `usr` (chat messages) and `evt` (grab) with acks; the server emits `usr` and `evt` notices.
 */
package backend;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Chat {

	private final Store store;
	private final SocketIOServer server;

	Chat(Store store, int port) {
		this.store = store;
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		// A copy stopped a moment ago leaves connections in TIME_WAIT on this port.
		config.getSocketConfig().setReuseAddress(true);
		// Unknown or ended sessions are refused at the handshake.
		config.setAuthorizationListener(data -> store.doctorForToken(data.getSingleUrlParam("token")) != null);
		server = new SocketIOServer(config);
		server.addConnectListener(client -> {
			String token = client.getHandshakeData().getSingleUrlParam("token");
			Store.Doctor d = store.doctorForToken(token);
			client.set("token", token);
			client.set("doctor", d == null ? "" : d.id);
		});
		server.addEventListener("evt", Map.class, (client, data, ack) -> onEvt(client, toJson(data), ack));
		server.addEventListener("usr", Map.class, (client, data, ack) -> onUsr(client, toJson(data), ack));
	}

	void start() {
		server.start();
	}

	private void onEvt(SocketIOClient client, JsonObject msg, AckRequest ack) {
		Store.Doctor d = store.doctorForToken(client.get("token"));
		JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : null;
		int code;
		if (d == null) {
			code = 4;
		} else if (data == null || !"grab".equals(Store.str(data, "type"))) {
			code = 5;
		} else {
			String qid = Store.str(data, "key") != null ? Store.str(data, "key") : Store.str(msg, "qid");
			code = store.grab(d, qid);
			if (code == 0) {
				for (SocketIOClient other : clients(null)) {
					if (!d.id.equals(other.get("doctor"))) {
						emit(other, "evt", notice(other.get("doctor"), "question_grab_notify", qid));
					}
				}
			}
		}
		answer(ack, code, code == 1 ? "该单已被抢" : "抢单失败");
	}

	private void onUsr(SocketIOClient client, JsonObject msg, AckRequest ack) {
		Store.Doctor d = store.doctorForToken(client.get("token"));
		int code = store.doctorMessage(d, msg);
		answer(ack, code, code == 3 ? "问诊已关闭" : code == 4 ? "登录超时" : "发送失败");
	}

	private static void answer(AckRequest ack, int code, String msg) {
		if (!ack.isAckRequested()) {
			return;
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		if (code == 0) {
			reply.put("err", null);
		} else {
			Map<String, Object> err = new LinkedHashMap<>();
			err.put("code", code);
			err.put("msg", msg);
			reply.put("err", err);
		}
		ack.sendAckData(reply);
	}

	/** Connections of one doctor, or every connection when doctorId is null. */
	private List<SocketIOClient> clients(String doctorId) {
		List<SocketIOClient> list = new ArrayList<>();
		Collection<SocketIOClient> all = server.getAllClients();
		for (SocketIOClient c : all) {
			if (doctorId == null || doctorId.equals(c.get("doctor"))) {
				list.add(c);
			}
		}
		return list;
	}

	static JsonObject notice(String doctorId, String type, String qid) {
		JsonObject data = new JsonObject();
		data.addProperty("type", type);
		data.addProperty("key", qid == null ? "" : qid);
		JsonObject o = new JsonObject();
		o.addProperty("sid", "system");
		o.addProperty("rid", doctorId);
		o.addProperty("qid", qid == null ? "" : qid);
		o.addProperty("ts", System.currentTimeMillis());
		o.add("data", data);
		return o;
	}

	/** Sends an event asking for the ack the app gives to every server message. */
	private static void emit(SocketIOClient client, String event, JsonObject payload) {
		client.sendEvent(event, new AckCallback<Object>(Object.class, 30) {
			@Override
			public void onSuccess(Object result) {
			}
		}, toPlain(payload));
	}

	/** An evt notice to every connection of a doctor. */
	void notifyDoctor(String doctorId, String type, String qid) {
		for (SocketIOClient c : clients(doctorId)) {
			emit(c, "evt", notice(doctorId, type, qid));
		}
	}

	/** A pet owner's chat message to its doctor's connections. */
	void deliver(String doctorId, JsonObject message) {
		for (SocketIOClient c : clients(doctorId)) {
			emit(c, "usr", message);
		}
	}

	/** The new-question notice to every connected approved doctor. */
	void newQuestion(String qid) {
		for (SocketIOClient c : clients(null)) {
			Store.Doctor d = store.doctorForToken(c.get("token"));
			if (d != null && d.status == 2) {
				emit(c, "evt", notice(d.id, "question", qid));
			}
		}
	}

	/** Tells the connections of ended sessions that the doctor logged in elsewhere. */
	void replaced(List<String> tokens) {
		for (SocketIOClient c : clients(null)) {
			if (tokens.contains(c.<String>get("token"))) {
				emit(c, "evt", notice(c.get("doctor"), "user_login_in_other_place", null));
			}
		}
	}

	private JsonObject toJson(Object data) {
		JsonElement e = store.gson.toJsonTree(data);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** Gson tree to plain maps and lists (integers kept as longs) for the socket library's JSON encoder. */
	static Object toPlain(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonObject()) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				m.put(x.getKey(), toPlain(x.getValue()));
			}
			return m;
		}
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<>();
			for (JsonElement x : (JsonArray) e) {
				l.add(toPlain(x));
			}
			return l;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			double v = p.getAsDouble();
			return v == Math.rint(v) && Math.abs(v) < 9e15 ? (Object) p.getAsLong() : (Object) v;
		}
		return p.getAsString();
	}
}
