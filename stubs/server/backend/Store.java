/*
 * Stand-in for the remote backend's data and rules (part of the replacement server, see BackendServer):
 * doctors and their sessions, pet owners, pets, questions, chat messages, feedback, hospitals, SMS codes,
 * uploaded files and the published app version, all kept in memory. Every method runs under the store's lock.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

	/** An answer other than success: HTTP status and the body {"code","msg"[,"fields"]}. */
	static class Fail extends RuntimeException {
		final int status;
		final JsonObject body = new JsonObject();

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
			body.addProperty("code", status);
			body.addProperty("msg", msg);
		}
	}

	static class Tag {
		String name;
	}

	static class Hospital {
		int id;
		String name, intro, business_hours, location_address, location_province, location_city, location_district;
		List<String> phones;
		int created_at;
		boolean is_display = true;
	}

	static class Doctor {
		String id, phone;
		transient String passwordHash;
		int status;
		String nickname;
		int sex;
		String avatar_id, name, signature, intro, certificate_id, id_card;
		List<Tag> tags = new ArrayList<>();
		Hospital hospital;
		int hospital_id;
		String hospital_address, business_phone;
		boolean is_push_accepted = true;
		int created_at, updated_at, last_login_time;
	}

	static class User {
		String id, nickname, avatar_id, phone, last_login_ip, type = "user";
		int sex, status = 1, last_login_time, created_at, updated_at;
		boolean is_push_accepted = true;
	}

	static class Breed {
		String id, initial, name, photo, intro;
		int species;
		boolean is_common = true;
		int created_at, updated_at;
	}

	static class Pet {
		String id, user_id, nickname;
		double weight;
		boolean is_default = true;
		int created_at, updated_at, birth;
		String photo_id;
		Breed breed;
		String sex;
		boolean is_sterilized;
	}

	static class Question {
		String id, user_id, doctor_id, symptom, appetite;
		boolean is_expelled, is_vaccinated, is_closed;
		String closed_at, solution, evaluation, user_comment;
		boolean is_evaluated;
		String is_replied;
		int created_at, updated_at;
		List<String> photo_ids = new ArrayList<>();
		Pet pet;
		User user;
		transient long seq, grabbedAt, closedAt, lastTs;
		transient List<JsonObject> messages = new ArrayList<>();
	}

	static class Feedback {
		String id, user_id, doctor_id, content, reply;
		int created_at, updated_at;
	}

	static class Sms {
		String code, text;
		long issuedAt;
		boolean used;
	}

	static final long SMS_VALID_MS = 10 * 60 * 1000;

	final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Doctor> doctors = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // token -> doctor id
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Breed> breeds = new LinkedHashMap<>(); // by name
	private final Map<String, Question> questions = new LinkedHashMap<>();
	private final List<Feedback> feedbacks = new ArrayList<>();
	private final Map<String, Sms> sms = new HashMap<>(); // zone-phone -> last code
	private final Map<String, byte[]> files = new HashMap<>();
	final List<Hospital> hospitals;
	private int nextId = 1;
	private String latestVersion, latestDescription;
	private byte[] apk;

	Store(String hospitalFile) throws Exception {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(hospitalFile), StandardCharsets.UTF_8)) {
			hospitals = gson.fromJson(in, new TypeToken<List<Hospital>>() {}.getType());
		}
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private String newId(String prefix) {
		return prefix + (nextId++);
	}

	String randomToken() {
		byte[] b = new byte[18];
		random.nextBytes(b);
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String digest(String algorithm, byte[] data) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hash(String id, String password) {
		return digest("SHA-256", (id + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- SMS

	synchronized Sms sendSms(String zone, String phone) {
		Sms s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.issuedAt = System.currentTimeMillis();
		s.text = "【宠物医生】您的验证码是" + s.code + "，10分钟内有效。";
		sms.put(zone + "-" + phone, s);
		return s;
	}

	synchronized Sms lastSms(String phone) {
		return sms.get("86-" + phone);
	}

	private void useSmsCode(String zone, String phone, String code) {
		Sms s = sms.get(zone + "-" + phone);
		if (s == null || s.used || code == null || !s.code.equals(code)
				|| System.currentTimeMillis() - s.issuedAt > SMS_VALID_MS) {
			throw new Fail(412, "验证码错误");
		}
		s.used = true;
	}

	// ---------------------------------------------------------------- doctors and sessions

	private Doctor doctorByPhone(String phone) {
		for (Doctor d : doctors.values()) {
			if (d.phone.equals(phone)) {
				return d;
			}
		}
		return null;
	}

	synchronized Doctor findDoctor(String idOrPhone) {
		Doctor d = doctors.get(idOrPhone);
		return d != null ? d : idOrPhone == null ? null : doctorByPhone(idOrPhone);
	}

	/** The doctor of a live session token, or null. */
	synchronized Doctor doctorForToken(String token) {
		String id = token == null ? null : sessions.get(token);
		return id == null ? null : doctors.get(id);
	}

	/** The caller of a REST route: 401 without a live session, 403 when the doctor is blocked. */
	synchronized Doctor auth(String token) {
		Doctor d = doctorForToken(token);
		if (d == null) {
			throw new Fail(401, "登录已失效，请重新登录");
		}
		if (d.status == 4) {
			throw new Fail(403, "账号已被锁定");
		}
		return d;
	}

	/** Opens a session; the doctor's earlier sessions end and their tokens are returned. */
	private List<String> openSession(Doctor d, String token) {
		List<String> old = new ArrayList<>();
		sessions.entrySet().removeIf(e -> {
			if (e.getValue().equals(d.id)) {
				old.add(e.getKey());
				return true;
			}
			return false;
		});
		sessions.put(token, d.id);
		return old;
	}

	synchronized JsonObject register(String zone, String phone, String password, String code) {
		if (phone == null || phone.isEmpty()) {
			throw new Fail(400, "手机号不能为空");
		}
		if (doctorByPhone(phone) != null) {
			Fail f = new Fail(422, "手机号已注册");
			JsonObject fields = new JsonObject();
			fields.addProperty("phone", 535);
			f.body.add("fields", fields);
			throw f;
		}
		useSmsCode(zone, phone, code);
		if (password == null || password.length() < 6 || password.length() > 32) {
			throw new Fail(400, "密码长度应为6-32位");
		}
		Doctor d = new Doctor();
		d.id = newId("d");
		d.phone = phone;
		d.passwordHash = hash(d.id, password);
		d.created_at = d.updated_at = now();
		doctors.put(d.id, d);
		String token = randomToken();
		openSession(d, token);
		JsonObject o = doctorJson(d);
		o.addProperty("session_token", token);
		return o;
	}

	/** Returns the doctor JSON with its new session_token, and under "_replaced" the ended tokens. */
	synchronized JsonObject login(String phone, String password) {
		Doctor d = phone == null ? null : doctorByPhone(phone);
		if (d == null) {
			throw new Fail(422, "手机号未注册");
		}
		if (password == null || !hash(d.id, password).equals(d.passwordHash)) {
			throw new Fail(401, "手机号或密码错误");
		}
		d.last_login_time = now();
		String token = randomToken();
		List<String> old = openSession(d, token);
		JsonObject o = doctorJson(d);
		o.addProperty("session_token", token);
		o.add("_replaced", gson.toJsonTree(old));
		return o;
	}

	synchronized void resetPassword(String zone, String phone, String password, String code) {
		Doctor d = phone == null ? null : doctorByPhone(phone.trim());
		if (d == null) {
			throw new Fail(400, "手机号未注册");
		}
		useSmsCode(zone, d.phone, code);
		if (password == null || password.length() < 6 || password.length() > 32) {
			throw new Fail(422, "密码长度应为6-32位");
		}
		d.passwordHash = hash(d.id, password);
		d.updated_at = now();
	}

	synchronized void logout(String token) {
		sessions.remove(token);
	}

	/** PUT /doctor: a partial update of the caller. */
	synchronized JsonObject updateDoctor(Doctor d, JsonObject b) {
		String[] plain = {"nickname", "avatar_id", "signature", "intro", "certificate_id", "id_card", "name",
				"hospital_address", "business_phone"};
		for (String key : plain) {
			String v = str(b, key);
			if (v == null) {
				continue;
			}
			switch (key) {
				case "nickname": d.nickname = v; break;
				case "avatar_id": d.avatar_id = v; break;
				case "signature": d.signature = v; break;
				case "intro": d.intro = v; break;
				case "certificate_id": d.certificate_id = v; break;
				case "id_card": d.id_card = v; break;
				case "name": d.name = v; break;
				case "hospital_address": d.hospital_address = v; break;
				default: d.business_phone = v; break;
			}
		}
		// Both callers send sex 0 whatever it is: only another value changes it.
		if (b.has("sex") && b.get("sex").getAsInt() != 0) {
			d.sex = b.get("sex").getAsInt();
		}
		if (b.has("is_push_accepted")) {
			d.is_push_accepted = b.get("is_push_accepted").getAsBoolean();
		}
		// The sign-up form (it carries certificate_id) always sends [] and does not edit tags; the profile editor does.
		if (b.has("tags") && b.get("tags").isJsonArray() && !b.has("certificate_id")) {
			d.tags = new ArrayList<>();
			for (JsonElement t : b.getAsJsonArray("tags")) {
				Tag tag = new Tag();
				tag.name = t.getAsString();
				d.tags.add(tag);
			}
		}
		int hospitalId = b.has("hospital_id") ? b.get("hospital_id").getAsInt() : 0;
		String hospitalName = str(b, "hospital");
		if (hospitalId != 0 || hospitalName != null) {
			Hospital h = null;
			for (Hospital x : hospitals) {
				if (x.id == hospitalId) {
					h = x;
				}
			}
			if (h == null) {
				h = new Hospital();
				h.name = hospitalName;
			}
			d.hospital = h;
			d.hospital_id = h.id;
			if (!b.has("hospital_address") && h.location_address != null) {
				d.hospital_address = h.location_address;
			}
		}
		// Sign-up data submitted: the profile goes to review.
		if ((d.status == 0 || d.status == 5) && d.name != null && d.certificate_id != null && d.business_phone != null) {
			d.status = 1;
		}
		d.updated_at = now();
		return doctorJson(d);
	}

	synchronized Doctor setDoctorStatus(Doctor d, int status) {
		d.status = status;
		d.updated_at = now();
		return d;
	}

	/** The full Doctor as the client parses it, with satisfaction and order statistics computed. */
	synchronized JsonObject doctorJson(Doctor d) {
		JsonObject o = gson.toJsonTree(d).getAsJsonObject();
		int[] sat = new int[3];
		int month = 0, lastMonth = 0, total = 0;
		Calendar c = Calendar.getInstance();
		int thisKey = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
		for (Question q : questions.values()) {
			if (!d.id.equals(q.doctor_id)) {
				continue;
			}
			total++;
			c.setTimeInMillis(q.grabbedAt);
			int key = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
			if (key == thisKey) {
				month++;
			} else if (key == thisKey - 1) {
				lastMonth++;
			}
			if (q.is_evaluated) {
				sat[Integer.parseInt(q.evaluation)]++;
			}
		}
		JsonObject s = new JsonObject();
		s.addProperty("total", sat[0] + sat[1] + sat[2]);
		s.addProperty("very_satisfied", sat[2]);
		s.addProperty("mild", sat[1]);
		s.addProperty("not_satisfied", sat[0]);
		o.add("satisfaction", s);
		JsonObject st = new JsonObject();
		st.addProperty("month", month);
		st.addProperty("lastMonth", lastMonth);
		st.addProperty("last_month", lastMonth);
		st.addProperty("total", total);
		o.add("order_statistics", st);
		return o;
	}

	// ---------------------------------------------------------------- questions

	private List<Question> sorted(java.util.function.Predicate<Question> filter, Comparator<Question> order) {
		List<Question> list = new ArrayList<>();
		for (Question q : questions.values()) {
			if (filter.test(q)) {
				list.add(q);
			}
		}
		list.sort(order);
		return list;
	}

	private static final Comparator<Question> NEWEST = (a, b) -> Long.compare(b.seq, a.seq);

	private JsonArray page(List<Question> list, int from, int limit) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + limit; i++) {
			a.add(gson.toJsonTree(list.get(i)));
		}
		return a;
	}

	synchronized JsonArray freeList(Doctor d, String cursor, int limit) {
		if (d.status != 2) {
			return new JsonArray();
		}
		List<Question> list = sorted(q -> q.doctor_id == null && !q.is_closed, NEWEST);
		int from = 0;
		if (cursor != null && !cursor.isEmpty() && !cursor.equals("0")) {
			from = list.size();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id.equals(cursor)) {
					from = i + 1;
				}
			}
		}
		return page(list, from, limit);
	}

	synchronized JsonArray openedList(Doctor d) {
		return page(sorted(q -> d.id.equals(q.doctor_id) && !q.is_closed, NEWEST), 0, Integer.MAX_VALUE);
	}

	synchronized JsonObject closedList(Doctor d, int page, int limit) {
		List<Question> list = sorted(q -> d.id.equals(q.doctor_id) && q.is_closed,
				(a, b) -> Long.compare(b.closedAt, a.closedAt));
		JsonObject o = new JsonObject();
		o.add("data", page(list, (page - 1) * limit, limit));
		o.addProperty("page", page);
		o.addProperty("limit", limit);
		o.addProperty("total", list.size());
		return o;
	}

	synchronized JsonObject evaluationList(Doctor d, String evaluation, int page, int limit) {
		List<Question> list = sorted(q -> d.id.equals(q.doctor_id) && q.is_evaluated && q.evaluation.equals(evaluation),
				NEWEST);
		JsonObject o = new JsonObject();
		o.add("data", page(list, (page - 1) * limit, limit));
		o.addProperty("page", page);
		o.addProperty("limit", limit);
		o.addProperty("total", list.size());
		return o;
	}

	synchronized Question question(String qid) {
		Question q = qid == null ? null : questions.get(qid);
		if (q == null) {
			throw new Fail(404, "问诊不存在");
		}
		return q;
	}

	/** A question of the calling doctor. */
	synchronized Question ownQuestion(Doctor d, String qid) {
		Question q = question(qid);
		if (!d.id.equals(q.doctor_id)) {
			throw new Fail(404, "问诊不存在");
		}
		return q;
	}

	/** A question an approved doctor may look at: still free, or his own. */
	synchronized Question visibleQuestion(Doctor d, String qid) {
		Question q = question(qid);
		if (q.doctor_id == null ? d.status != 2 || q.is_closed : !d.id.equals(q.doctor_id)) {
			throw new Fail(404, "问诊不存在");
		}
		return q;
	}

	synchronized JsonArray chatArchive(Question q) {
		JsonArray a = new JsonArray();
		for (JsonObject m : q.messages) {
			a.add(m);
		}
		return a;
	}

	synchronized User userFor(Doctor d, String uid) {
		User u = uid == null ? null : users.get(uid);
		if (u != null) {
			for (Question q : questions.values()) {
				if (q.user_id.equals(u.id) && (d.id.equals(q.doctor_id) || q.doctor_id == null && d.status == 2)) {
					return u;
				}
			}
		}
		throw new Fail(404, "用户不存在");
	}

	/** The grab: 0 taken by the caller, 1 already taken by another doctor, 5 not possible. */
	synchronized int grab(Doctor d, String qid) {
		Question q = qid == null ? null : questions.get(qid);
		if (d.status != 2 || q == null || q.is_closed) {
			return 5;
		}
		if (q.doctor_id != null) {
			return d.id.equals(q.doctor_id) ? 0 : 1;
		}
		q.doctor_id = d.id;
		q.is_replied = "true";
		q.grabbedAt = System.currentTimeMillis();
		q.updated_at = now();
		return 0;
	}

	/** Stores a chat message of a question with a server id and ts; the question must be open. */
	synchronized JsonObject addMessage(Question q, String sid, String rid, JsonObject data) {
		if (q.is_closed) {
			throw new Fail(409, "问诊已关闭");
		}
		long ts = Math.max(System.currentTimeMillis(), q.lastTs + 1);
		q.lastTs = ts;
		JsonObject m = new JsonObject();
		m.addProperty("id", newId("m"));
		m.addProperty("qid", q.id);
		m.addProperty("sid", sid);
		m.addProperty("rid", rid);
		m.addProperty("ts", ts);
		m.add("data", data);
		q.messages.add(m);
		q.is_replied = sid.equals(q.doctor_id) ? "false" : "true";
		q.updated_at = now();
		return m;
	}

	/** A doctor's usr message: 0 stored, 3 question closed, 4 no session, 5 not his question or malformed. */
	synchronized int doctorMessage(Doctor d, JsonObject msg) {
		if (d == null) {
			return 4;
		}
		Question q = questions.get(str(msg, "qid"));
		JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : null;
		JsonObject inner = data != null && data.has("data") && data.get("data").isJsonObject()
				? data.getAsJsonObject("data") : null;
		if (q == null || !d.id.equals(str(msg, "sid")) || !d.id.equals(q.doctor_id) || !q.user_id.equals(str(msg, "rid"))
				|| inner == null || !("text".equals(str(inner, "type")) || "pic".equals(str(inner, "type")))) {
			return 5;
		}
		if (q.is_closed) {
			return 3;
		}
		addMessage(q, d.id, q.user_id, data);
		return 0;
	}

	// ---------------------------------------------------------------- pet owners (the other side)

	synchronized Question ask(JsonObject b, List<String> photoIds) {
		JsonObject owner = b.has("owner") ? b.getAsJsonObject("owner") : new JsonObject();
		User u = users.get(str(b, "user_id"));
		if (u == null) {
			u = new User();
			u.id = newId("u");
			u.phone = str(owner, "phone") != null ? str(owner, "phone") : String.format("139%08d", nextId);
			u.nickname = str(owner, "nickname") != null ? str(owner, "nickname") : "用户" + u.phone.substring(u.phone.length() - 4);
			u.avatar_id = str(owner, "avatar_id");
			u.sex = owner.has("sex") ? owner.get("sex").getAsInt() : 0;
			u.created_at = u.updated_at = u.last_login_time = now();
			u.last_login_ip = "127.0.0.1";
			users.put(u.id, u);
		}
		JsonObject p = b.has("pet") ? b.getAsJsonObject("pet") : new JsonObject();
		String breedName = str(p, "breed") != null ? str(p, "breed") : "中华田园犬";
		Breed br = breeds.get(breedName);
		if (br == null) {
			br = new Breed();
			br.id = newId("b");
			br.name = breedName;
			br.initial = breedName.substring(0, 1).toUpperCase();
			br.species = p.has("species") ? p.get("species").getAsInt() : 1;
			br.created_at = br.updated_at = now();
			breeds.put(breedName, br);
		}
		Pet pet = new Pet();
		pet.id = newId("p");
		pet.user_id = u.id;
		pet.nickname = str(p, "nickname") != null ? str(p, "nickname") : "宠物";
		pet.weight = p.has("weight") ? p.get("weight").getAsDouble() : 5;
		pet.birth = p.has("birth") ? p.get("birth").getAsInt() : now() - 2 * 365 * 86400;
		pet.sex = str(p, "sex") != null ? str(p, "sex") : "1";
		pet.is_sterilized = p.has("is_sterilized") && p.get("is_sterilized").getAsBoolean();
		pet.photo_id = str(p, "photo_id");
		pet.breed = br;
		pet.created_at = pet.updated_at = now();

		Question q = new Question();
		q.id = newId("q");
		q.seq = nextId;
		q.user_id = u.id;
		q.symptom = str(b, "symptom");
		q.appetite = str(b, "appetite");
		q.is_expelled = b.has("is_expelled") && b.get("is_expelled").getAsBoolean();
		q.is_vaccinated = b.has("is_vaccinated") && b.get("is_vaccinated").getAsBoolean();
		q.photo_ids.addAll(photoIds);
		q.pet = pet;
		q.user = u;
		q.created_at = q.updated_at = now();
		questions.put(q.id, q);
		return q;
	}

	synchronized Question close(Question q, String solution) {
		if (!q.is_closed) {
			q.is_closed = true;
			q.closedAt = System.currentTimeMillis();
			q.closed_at = String.valueOf(now());
			q.solution = solution;
			q.updated_at = now();
		}
		return q;
	}

	synchronized Question evaluate(Question q, int evaluation, String comment) {
		if (q.doctor_id == null || evaluation < 0 || evaluation > 2) {
			throw new Fail(409, "该问诊不能评价");
		}
		q.evaluation = String.valueOf(evaluation);
		q.user_comment = comment;
		q.is_evaluated = true;
		q.updated_at = now();
		return q;
	}

	// ---------------------------------------------------------------- feedback

	synchronized Feedback addFeedback(Doctor d, String content, String reply) {
		Feedback f = new Feedback();
		f.id = newId("f");
		f.user_id = d.id;
		f.doctor_id = d.id;
		f.content = content;
		f.reply = reply == null || reply.isEmpty() ? null : reply;
		f.created_at = f.updated_at = now();
		feedbacks.add(f);
		return f;
	}

	synchronized Feedback replyFeedback(String feedbackId, String reply) {
		for (Feedback f : feedbacks) {
			if (f.id.equals(feedbackId)) {
				Doctor d = doctors.get(f.doctor_id);
				return addFeedback(d, f.content, reply);
			}
		}
		throw new Fail(404, "反馈不存在");
	}

	synchronized JsonArray feedbackList(Doctor d) {
		JsonArray a = new JsonArray();
		for (int i = feedbacks.size() - 1; i >= 0; i--) {
			if (d.id.equals(feedbacks.get(i).doctor_id)) {
				a.add(gson.toJsonTree(feedbacks.get(i)));
			}
		}
		return a;
	}

	// ---------------------------------------------------------------- hospitals

	synchronized JsonArray searchHospitals(String keyword, String province, String city, String district, int limit,
			int page) {
		List<Hospital> list = new ArrayList<>();
		for (Hospital h : hospitals) {
			if (matches(keyword, h.name, h.location_address) && matches(province, h.location_province)
					&& matches(city, h.location_city) && matches(district, h.location_district)) {
				list.add(h);
			}
		}
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * limit; i >= 0 && i < list.size() && i < page * limit; i++) {
			a.add(gson.toJsonTree(list.get(i)));
		}
		return a;
	}

	private static boolean matches(String wanted, String... values) {
		if (wanted == null || wanted.isEmpty() || wanted.equals("null")) {
			return true;
		}
		for (String v : values) {
			if (v != null && v.contains(wanted)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- files and the app version

	synchronized void putFile(String key, byte[] data) {
		files.put(key, data);
	}

	synchronized byte[] file(String key) {
		return files.get(key);
	}

	synchronized void publish(String version, String description, byte[] apkBytes) {
		latestVersion = version;
		latestDescription = description;
		apk = apkBytes;
	}

	synchronized byte[] apk(String version) {
		return version.equals(latestVersion) ? apk : null;
	}

	/** The published version if it is newer than the caller's, else null. */
	synchronized String[] newerVersion(String current) {
		if (latestVersion == null || compareVersions(latestVersion, current) <= 0) {
			return null;
		}
		return new String[] {latestVersion, latestDescription, String.valueOf(apk.length)};
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	private static long number(String s) {
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
