/*
 * Stand-in for the backend's HTTP side (part of the replacement server, see BackendServer): the REST API under
 * /2.0.0, the Qiniu upload host (form and resumable upload), the image hosts (GET /<id>), the APK download, the
 * SMS vendor (POST /sms/send) and the pet-owner and admin routes (/_owner/..., /_admin/...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Api {

	private static final String BUCKET = "app-ugc";

	private final Store store;
	private final Chat chat;
	private final String accessKey;
	private final byte[] secretKey;
	private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>(); // resumable upload blocks by ctx
	private volatile String failing; // REST path (below /2.0.0/) whose next request answers 500

	Api(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
		// The keys are drawn at random for each Api, not fixed per account as Qiniu's are, so only
		// tokens handed out by this instance's storage/token route pass checkUpToken, and a new
		// Api refuses tokens from an earlier one.
		accessKey = store.randomToken();
		secretKey = store.randomToken().getBytes(StandardCharsets.UTF_8);
	}

	/** One request: method, decoded path segments, query, body. */
	private static class Call {
		String method;
		String[] seg;
		Map<String, String> query = new HashMap<>();
		byte[] raw;
		FullHttpRequest req;
		int status;
		String type;
		byte[] body;
		Map<String, String> headers = new LinkedHashMap<>();

		String header(String name) {
			return req.headers().get(name);
		}

		JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
				return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (RuntimeException e) {
				return new JsonObject();
			}
		}

		boolean is(String m, String... pattern) {
			if (!method.equals(m) || seg.length != pattern.length) {
				return false;
			}
			for (int i = 0; i < pattern.length; i++) {
				if (!pattern[i].equals("*") && !pattern[i].equals(seg[i])) {
					return false;
				}
			}
			return true;
		}

		int intQuery(String key, int def) {
			try {
				return Integer.parseInt(query.get(key));
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	/** Answers one request (called on a network thread). */
	FullHttpResponse handle(FullHttpRequest req) {
		Call c = new Call();
		c.req = req;
		c.method = req.method().name();
		c.raw = ByteBufUtil.getBytes(req.content());
		try {
			QueryStringDecoder uri = new QueryStringDecoder(req.uri());
			List<String> seg = new ArrayList<>();
			for (String s : uri.rawPath().split("/")) {
				if (!s.isEmpty()) {
					seg.add(QueryStringDecoder.decodeComponent(s));
				}
			}
			c.seg = seg.toArray(new String[0]);
			for (Map.Entry<String, List<String>> p : uri.parameters().entrySet()) {
				c.query.put(p.getKey(), p.getValue().get(0));
			}
			route(c);
		} catch (Store.Fail f) {
			send(c, f.status, f.body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(c, 500, new Store.Fail(500, "服务器错误: " + e).body);
		}
		FullHttpResponse resp = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(c.status),
				Unpooled.wrappedBuffer(c.body));
		for (Map.Entry<String, String> h : c.headers.entrySet()) {
			resp.headers().set(h.getKey(), h.getValue());
		}
		resp.headers().set("Content-Type", c.type);
		resp.headers().set("Content-Length", c.body.length);
		return resp;
	}

	private void route(Call c) {
		String[] s = c.seg;
		if (s.length > 0 && s[0].equals("2.0.0")) {
			String[] rest = new String[s.length - 1];
			System.arraycopy(s, 1, rest, 0, rest.length);
			c.seg = rest;
			rest(c);
		} else if (s.length > 0 && s[0].equals("_owner")) {
			owner(c);
		} else if (s.length > 0 && s[0].equals("_admin")) {
			admin(c);
		} else if (c.is("POST", "sms", "send")) {
			JsonObject b = c.json();
			String zone = Store.str(b, "zone") != null ? Store.str(b, "zone") : "86";
			String phone = Store.str(b, "phone");
			if (phone == null || phone.isEmpty()) {
				throw new Store.Fail(400, "手机号不能为空");
			}
			Store.Sms sms = store.sendSms(zone, phone);
			System.out.println("[sms] to +" + zone + " " + phone + ": " + sms.text);
			send(c, 200, new JsonObject());
		} else if (c.is("POST") || c.is("POST", "mkblk", "*") || c.is("POST", "bput", "*", "*")
				|| (c.method.equals("POST") && s.length > 1 && s[0].equals("mkfile"))) {
			upload(c);
		} else if (c.is("GET", "download", "*")) {
			byte[] apk = store.apk(s[1].replaceFirst("^doctor-", "").replaceFirst("\\.apk$", ""));
			if (apk == null) {
				throw new Store.Fail(404, "not found");
			}
			send(c, 200, "application/vnd.android.package-archive", apk);
		} else if (c.is("GET")) {
			send(c, 200, "text/html; charset=utf-8",
					"<html><body><h1>宠物医生</h1><p>本地替身站点。</p></body></html>".getBytes(StandardCharsets.UTF_8));
		} else if (c.is("GET", "*")) {
			byte[] data = store.file(s[0]);
			if (data == null) {
				throw new Store.Fail(404, "not found");
			}
			send(c, 200, imageType(data), data);
		} else {
			throw new Store.Fail(404, "not found");
		}
	}

	// ---------------------------------------------------------------- REST (/2.0.0)

	private void rest(Call c) {
		String token = c.header("PET-SESSION-TOKEN");
		String[] s = c.seg;
		if (String.join("/", s).equals(failing)) {
			failing = null;
			throw new Store.Fail(500, "服务器错误");
		}
		if (c.is("POST", "doctor", "login")) {
			JsonObject b = c.json();
			JsonObject o = store.login(Store.str(b, "phone"), Store.str(b, "password"));
			JsonArray replaced = o.remove("_replaced").getAsJsonArray();
			List<String> old = new ArrayList<>();
			replaced.forEach(t -> old.add(t.getAsString()));
			chat.replaced(old);
			send(c, 200, o);
		} else if (c.is("POST", "doctor", "registerByPhone")) {
			JsonObject b = c.json();
			send(c, 201, store.register(Store.str(b, "zone"), Store.str(b, "phone"), Store.str(b, "password"),
					Store.str(b, "code")));
		} else if (c.is("PUT", "doctor", "resetPasswordByPhone")) {
			JsonObject b = c.json();
			store.resetPassword(Store.str(b, "zone"), Store.str(b, "phone"), Store.str(b, "password"), Store.str(b, "code"));
			send(c, 200, new JsonObject());
		} else if (c.is("POST", "doctor", "logout")) {
			store.auth(token);
			store.logout(token);
			send(c, 200, new JsonObject());
		} else if (c.is("PUT", "doctor")) {
			send(c, 200, store.updateDoctor(store.auth(token), c.json()));
		} else if (c.is("GET", "storage", "token", "*")) {
			store.auth(token);
			JsonObject o = new JsonObject();
			o.addProperty("token", upToken(s[2]));
			send(c, 200, o);
		} else if (c.is("GET", "doctor", "question", "free", "list")) {
			send(c, 200, store.freeList(store.auth(token), c.query.get("cursor"), c.intQuery("limit", 10)));
		} else if (c.is("GET", "doctor", "question", "opened", "list")) {
			send(c, 200, store.openedList(store.auth(token)));
		} else if (c.is("GET", "doctor", "question", "closed", "list")) {
			send(c, 200, store.closedList(store.auth(token), Math.max(1, c.intQuery("page", 1)), c.intQuery("limit", 10)));
		} else if (c.is("GET", "doctor", "question", "evaluation", "*")) {
			send(c, 200, store.evaluationList(store.auth(token), s[3], Math.max(1, c.intQuery("page", 1)),
					c.intQuery("limit", 10)));
		} else if (c.is("GET", "doctor", "question", "retrieve", "*")) {
			send(c, 200, store.gson.toJsonTree(store.visibleQuestion(store.auth(token), s[3])));
		} else if (c.is("GET", "doctor", "question", "*", "chatArchive")) {
			send(c, 200, store.chatArchive(store.ownQuestion(store.auth(token), s[2])));
		} else if (c.is("GET", "doctor", "question", "*")) {
			send(c, 200, store.gson.toJsonTree(store.ownQuestion(store.auth(token), s[2])));
		} else if (c.is("POST", "doctor", "feedback")) {
			JsonObject b = c.json();
			String content = Store.str(b, "content");
			if (content == null || content.isEmpty()) {
				throw new Store.Fail(400, "内容不能为空");
			}
			send(c, 201, store.gson.toJsonTree(store.addFeedback(store.auth(token), content, Store.str(b, "reply"))));
		} else if (c.is("GET", "doctor", "feedback", "list")) {
			send(c, 200, store.feedbackList(store.auth(token)));
		} else if (c.is("GET", "doctor", "*")) {
			store.auth(token);
			Store.Doctor d = store.findDoctor(s[1]);
			if (d == null || !d.id.equals(s[1])) {
				throw new Store.Fail(404, "医生不存在");
			}
			send(c, 200, store.doctorJson(d));
		} else if (c.is("GET", "user", "*")) {
			send(c, 200, store.gson.toJsonTree(store.userFor(store.auth(token), s[1])));
		} else if (c.is("GET", "hospital", "search")) {
			send(c, 200, store.searchHospitals(c.query.get("keyword"), c.query.get("province"), c.query.get("city"),
					c.query.get("district"), Math.max(1, c.intQuery("limit", 20)), Math.max(1, c.intQuery("page", 1))));
		} else if (c.is("GET", "app", "android", "upgrade", "*") && s[3].startsWith("d")) {
			String[] v = store.newerVersion(s[3].substring(1));
			JsonObject o = new JsonObject();
			o.addProperty("version", v == null ? "" : v[0]);
			if (v != null) {
				o.addProperty("file_size", Integer.parseInt(v[2]));
				o.addProperty("description", v[1]);
				o.addProperty("download_url", "http://" + c.header("Host") + "/download/doctor-" + v[0]
						+ ".apk");
			}
			send(c, 200, o);
		} else {
			throw new Store.Fail(404, "not found");
		}
	}

	// ---------------------------------------------------------------- the other side: pet owners and admin

	private void owner(Call c) {
		JsonObject b = c.json();
		if (c.is("POST", "_owner", "question")) {
			List<String> photoIds = new ArrayList<>();
			if (b.has("photos")) {
				for (JsonElement p : b.getAsJsonArray("photos")) {
					photoIds.add(storeImage("question-", Base64.getDecoder().decode(p.getAsString())));
				}
			}
			if (b.has("pet") && b.getAsJsonObject("pet").has("photo")) {
				JsonObject pet = b.getAsJsonObject("pet");
				pet.addProperty("photo_id", storeImage("pet-", Base64.getDecoder().decode(Store.str(pet, "photo"))));
			}
			if (b.has("owner") && b.getAsJsonObject("owner").has("avatar")) {
				JsonObject owner = b.getAsJsonObject("owner");
				owner.addProperty("avatar_id", storeImage("avatar-", Base64.getDecoder().decode(Store.str(owner, "avatar"))));
			}
			if (Store.str(b, "symptom") == null) {
				throw new Store.Fail(400, "symptom required");
			}
			Store.Question q = store.ask(b, photoIds);
			chat.newQuestion(q.id);
			send(c, 201, store.gson.toJsonTree(q));
			return;
		}
		if (c.is("GET", "_owner", "messages")) {
			send(c, 200, store.chatArchive(store.question(c.query.get("qid"))));
			return;
		}
		Store.Question q = store.question(Store.str(b, "qid"));
		if (c.is("POST", "_owner", "message")) {
			if (q.doctor_id == null) {
				throw new Store.Fail(409, "no doctor has taken this question");
			}
			JsonObject inner = new JsonObject();
			String type = Store.str(b, "type") != null ? Store.str(b, "type") : "text";
			inner.addProperty("type", type);
			if (type.equals("pic")) {
				inner.addProperty("body", b.has("image")
						? storeImage("chat-", Base64.getDecoder().decode(Store.str(b, "image"))) : Store.str(b, "body"));
				inner.addProperty("width", b.has("width") ? b.get("width").getAsInt() : 0);
				inner.addProperty("height", b.has("height") ? b.get("height").getAsInt() : 0);
			} else {
				inner.addProperty("body", Store.str(b, "body"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("type", "msg");
			data.add("data", inner);
			JsonObject m = store.addMessage(q, q.user_id, q.doctor_id, data);
			chat.deliver(q.doctor_id, m);
			send(c, 201, m);
		} else if (c.is("POST", "_owner", "close")) {
			store.close(q, Store.str(b, "solution"));
			if (q.doctor_id != null) {
				chat.notifyDoctor(q.doctor_id, "question_close_notify", q.id);
			}
			send(c, 200, store.gson.toJsonTree(q));
		} else if (c.is("POST", "_owner", "evaluate")) {
			store.evaluate(q, b.has("evaluation") ? b.get("evaluation").getAsInt() : -1, Store.str(b, "user_comment"));
			chat.notifyDoctor(q.doctor_id, "question_evaluate_notify", q.id);
			send(c, 200, store.gson.toJsonTree(q));
		} else {
			throw new Store.Fail(404, "not found");
		}
	}

	private void admin(Call c) {
		JsonObject b = c.json();
		if (c.is("GET", "_admin", "sms")) {
			Store.Sms sms = store.lastSms(c.query.get("phone"));
			if (sms == null) {
				throw new Store.Fail(404, "no code sent to this phone");
			}
			JsonObject o = new JsonObject();
			o.addProperty("phone", c.query.get("phone"));
			o.addProperty("code", sms.code);
			o.addProperty("text", sms.text);
			send(c, 200, o);
		} else if (c.is("POST", "_admin", "doctor")) {
			Store.Doctor d = store.findDoctor(Store.str(b, "id") != null ? Store.str(b, "id") : Store.str(b, "phone"));
			int status = b.has("status") ? b.get("status").getAsInt() : -1;
			if (d == null) {
				throw new Store.Fail(404, "doctor not found");
			}
			if (status != 2 && status != 4 && status != 5) {
				throw new Store.Fail(400, "status must be 2, 4 or 5");
			}
			store.setDoctorStatus(d, status);
			if (status == 4) {
				chat.notifyDoctor(d.id, "doctor_block_notify", null);
			}
			send(c, 200, store.doctorJson(d));
		} else if (c.is("POST", "_admin", "feedback")) {
			String reply = Store.str(b, "reply");
			if (reply == null || reply.isEmpty()) {
				throw new Store.Fail(400, "reply required");
			}
			send(c, 201, store.gson.toJsonTree(store.replyFeedback(Store.str(b, "id"), reply)));
		} else if (c.is("POST", "_admin", "fail")) {
			failing = Store.str(b, "path");
			send(c, 200, b);
		} else if (c.is("POST", "_admin", "upgrade")) {
			String version = Store.str(b, "version");
			if (version == null || !version.matches("[0-9A-Za-z._-]+")) {
				throw new Store.Fail(400, "version required");
			}
			String description = Store.str(b, "description") != null ? Store.str(b, "description") : "";
			store.publish(version, description, apk(version, description));
			send(c, 200, b);
		} else {
			throw new Store.Fail(404, "not found");
		}
	}

	/** The published package: a zip naming its version (there is no build of the app to hand out). */
	private static byte[] apk(String version, String description) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((version + "\n" + description + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private String storeImage(String prefix, byte[] data) {
		String key = prefix + Store.digest("MD5", data);
		store.putFile(key, data);
		return key;
	}

	// ---------------------------------------------------------------- Qiniu upload host

	/** accessKey:base64url(HMAC-SHA1(secret, policy)):policy, policy = base64url({"scope","deadline"}). */
	private String upToken(String bucket) {
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", bucket);
		policy.addProperty("deadline", Store.now() + 3600);
		String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
		return accessKey + ":" + sign(encoded) + ":" + encoded;
	}

	private String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkUpToken(String token) {
		String[] p = token == null ? new String[0] : token.split(":");
		boolean ok = p.length == 3 && p[0].equals(accessKey) && p[1].equals(sign(p[2]));
		if (ok) {
			JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]),
					StandardCharsets.UTF_8)).getAsJsonObject();
			// The scope must equal the bucket exactly, so a token scoped to a single key as
			// "bucket:key", which Qiniu accepts, is refused here with 401.
			ok = BUCKET.equals(Store.str(policy, "scope")) && policy.get("deadline").getAsLong() > Store.now();
		}
		if (!ok) {
			throw new Store.Fail(401, "bad token");
		}
	}

	private void upload(Call c) {
		String[] s = c.seg;
		c.headers.put("X-Reqid", store.randomToken());
		try {
			if (s.length == 0) {
				Map<String, byte[]> parts = multipart(c);
				checkUpToken(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null);
				byte[] data = parts.get("file");
				if (data == null) {
					throw new Store.Fail(400, "file is empty");
				}
				String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
				stored(c, key, data);
				return;
			}
			String auth = c.header("Authorization");
			checkUpToken(auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
			if (s[0].equals("mkfile")) {
				String key = null;
				// Starting at index 2 skips the file size after mkfile, which is never compared
				// with the joined blocks. Only key pairs are read, so options that Qiniu's mkfile
				// takes, such as mimeType, fname or x: variables, have no effect here.
				for (int i = 2; i + 1 < s.length; i += 2) {
					if (s[i].equals("key")) {
						key = new String(Base64.getUrlDecoder().decode(s[i + 1]), StandardCharsets.UTF_8);
					}
				}
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				synchronized (blocks) {
					for (String ctx : new String(c.raw, StandardCharsets.UTF_8).split(",")) {
						ByteArrayOutputStream block = blocks.remove(ctx);
						if (block == null) {
							throw new Store.Fail(400, "unknown ctx");
						}
						all.writeBytes(block.toByteArray());
					}
				}
				stored(c, key, all.toByteArray());
				return;
			}
			String ctx;
			int offset;
			synchronized (blocks) {
				if (s[0].equals("mkblk")) {
					// The block size in the mkblk path is ignored, whereas Qiniu takes it as the
					// size of the whole block; here the new block simply starts with this
					// request's body.
					ctx = store.randomToken();
					blocks.put(ctx, new ByteArrayOutputStream());
				} else {
					ctx = s[1];
					if (!blocks.containsKey(ctx) || blocks.get(ctx).size() != Integer.parseInt(s[2])) {
						throw new Store.Fail(701, "bad ctx or offset");
					}
				}
				blocks.get(ctx).writeBytes(c.raw);
				offset = blocks.get(ctx).size();
			}
			CRC32 crc = new CRC32();
			crc.update(c.raw);
			// Qiniu's mkblk and bput answers also carry checksum, host and expired_at; this one
			// returns only ctx, crc32 and offset.
			JsonObject o = new JsonObject();
			o.addProperty("ctx", ctx);
			o.addProperty("crc32", crc.getValue());
			o.addProperty("offset", offset);
			send(c, 200, o);
		} catch (Store.Fail f) {
			JsonObject o = new JsonObject();
			o.addProperty("error", f.getMessage());
			send(c, f.status, o);
		}
	}

	private void stored(Call c, String key, byte[] data) {
		// With no key, the file is stored under this SHA-1 digest of the whole body, whereas Qiniu
		// names it by its own etag hash. The answer also adds id, set to the key, beside the key
		// and hash that make up Qiniu's default answer.
		String hash = Store.digest("SHA-1", data);
		if (key == null || key.isEmpty()) {
			key = hash;
		}
		store.putFile(key, data);
		JsonObject o = new JsonObject();
		o.addProperty("id", key);
		o.addProperty("key", key);
		o.addProperty("hash", hash);
		send(c, 200, o);
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(Call c) {
		String type = c.header("Content-Type");
		int i = type == null ? -1 : type.indexOf("boundary=");
		if (i < 0) {
			throw new Store.Fail(400, "not a form upload");
		}
		String boundaryText = type.substring(i + 9).split(";")[0].trim().replace("\"", "");
		byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = c.raw;
		Map<String, byte[]> parts = new HashMap<>();
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			int end = next - 2; // the CRLF before the boundary
			if (m.find() && end >= headerEnd + 4) {
				byte[] value = new byte[end - headerEnd - 4];
				System.arraycopy(body, headerEnd + 4, value, 0, value.length);
				parts.put(m.group(1), value);
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- answers

	private static void send(Call c, int status, JsonElement body) {
		send(c, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(Call c, int status, String type, byte[] body) {
		c.status = status;
		c.type = type;
		c.body = body;
	}
}
