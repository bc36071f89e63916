/*
 * Stand-in for the app's HTTP server: the actions of the program (com.android.belnotia,
 * com.garrozo.belnotia, com.android.gebilaoshi). Each reads the parameters the app sends and
 * answers in the shape that the app's parsing code (Internet, Myjson, volley.*RequestArgs,
 * entity.*) reads, from what the Store holds.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;
import stubserver.StubServer.Upload;

/**
 * Maps each action name to a handler through install, and every handler reads the request's
 * parameters and answers with JSON built from the shared Store, whose users, teachers, orders,
 * questions and files it also changes, mostly under lower-case "sccuess" and "message" keys.
 * Sign-in by phone or by a bound account goes through EnglishActions, which adds the other key
 * shape to the answer. Order confirm and cancel report a failure as HTTP 403. Asking and answering
 * decode the Base64 token and text first, and post stores each uploaded file, prefixing audio
 * paths with "seconds|", a prefix urls keeps when it builds full addresses. seconds takes the
 * length from a file name ending in "_<milliseconds>.mp3" (cut down, at least 1), and otherwise
 * skips any ID3 tag and adds up the durations of the MPEG frames it finds.
 */
class ProgramActions {
	private final Store store;

	private ProgramActions(Store store) {
		this.store = store;
	}

	static void install(StubServer s) {
		ProgramActions a = new ProgramActions(s.store);
		s.on("version", a::version);
		s.on("kemu", a::kemu);
		s.on("login", a::login);
		s.on("reg", a::reg);
		s.on("getpass", a::getpass);
		s.on("changemobile", a::changemobile);
		s.on("memberedit", a::memberedit);
		s.on("memberedit_pic", a::memberPic);
		s.on("getarea.php", a::areas);
		s.on("fankui", a::feedback);
		s.on("app", a::home);
		s.on("teacherlist", a::teacherList);
		s.on("teacherhome", a::teacherHome);
		s.on("yueke", a::courses);
		s.on("actorder", a::book);
		s.on("orderlist", a::orders);
		s.on("order_set", a::orderState);
		s.on("dieorder", a::cancelOrder);
		s.on("my", a::notices);
		s.on("asklist.php", a::questions);
		s.on("askshow.php", a::replies);
		s.on("ask.php", a::ask);
		s.on("askpl.php", a::answer);
	}

	private static JSONObject result(boolean ok, String message) throws Exception {
		return new JSONObject().put("sccuess", ok).put("message", message);
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	private Reply version(Request r) throws Exception {
		return Reply.json(new JSONObject().put("appver", String.valueOf(store.appver)).put("appurl", r.url(store.appfile))
				.put("appcontent", store.appcontent));
	}

	private Reply kemu(Request r) throws Exception {
		JSONArray classes = new JSONArray();
		for (Store.Subject top : store.subjects) {
			if (top.parent != 0) continue;
			JSONArray sons = new JSONArray();
			for (Store.Subject s : store.subjects)
				if (s.parent == top.id) sons.put(new JSONObject().put("id", s.id).put("name", s.name));
			classes.put(new JSONObject().put("id", top.id).put("name", top.name).put("son", sons));
		}
		return Reply.json(result(true, "").put("sonclass", classes));
	}

	/** Also the other version's sign-in, answered in both shapes (EnglishActions): by phone, or by a bound account. */
	private Reply login(Request r) throws Exception {
		boolean byPhone = r.params.containsKey("phone");
		Store.User u = byPhone ? store.userByPhone(r.p("phone")) : EnglishActions.boundUser(store, r);
		if (u == null) return EnglishActions.reply(result(false, byPhone ? "该手机号未注册" : "该账号未绑定"), null, r);
		if (byPhone && !u.password.equals(r.p("password"))) return EnglishActions.reply(result(false, "密码错误"), null, r);
		if (!EnglishActions.bind(store, u, r)) return EnglishActions.reply(result(false, "登录方式有误"), null, r);
		JSONObject data = new JSONObject().put("phone", u.phone).put("groupid", u.groupid).put("userpic", r.url(u.userpic));
		for (Map.Entry<String, String> e : u.profile.entrySet())
			data.put(e.getKey(), e.getValue());
		data.put("fullname", u.profile.get("truename")).put("name", u.profile.get("nickname"));
		return EnglishActions.reply(result(true, "登录成功").put("token", store.login(u)).put("data", data), u, r);
	}

	/** Phone alone asks for a code; with code and password it registers (groupid 1 student, 2 teacher). */
	private Reply reg(Request r) throws Exception {
		String phone = r.p("phone");
		if (!phone.matches("1\\d{10}")) return Reply.json(result(false, "手机号有误"));
		if (store.userByPhone(phone) != null) return Reply.json(result(false, "该手机号已注册"));
		if (r.p("yzm").isEmpty() && r.p("password").isEmpty()) {
			store.sendSms(phone);
			return Reply.json(result(true, "验证码已发送"));
		}
		if (r.p("password").length() < 6) return Reply.json(result(false, "密码最少6位"));
		if (!store.useSms(phone, r.p("yzm"))) return Reply.json(result(false, "验证码错误"));
		store.addUser(phone, r.p("password"), r.intParam("groupid", 1) == 2 ? 2 : 1);
		return Reply.json(result(true, "注册成功"));
	}

	private Reply getpass(Request r) throws Exception {
		Store.User u = store.userByPhone(r.p("phone"));
		if (u == null) return Reply.json(result(false, "该手机号未注册"));
		if (r.p("yzm").isEmpty() && r.p("newpassword").isEmpty()) {
			store.sendSms(u.phone);
			return Reply.json(result(true, "验证码已发送"));
		}
		if (r.p("newpassword").length() < 6) return Reply.json(result(false, "密码最少6位"));
		if (!store.useSms(u.phone, r.p("yzm"))) return Reply.json(result(false, "验证码错误"));
		u.password = r.p("newpassword");
		return Reply.json(result(true, "密码修改成功"));
	}

	private Reply changemobile(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		String phone = r.p("newphone");
		if (u == null) return Reply.json(result(false, "请先登录"));
		if (!phone.matches("1\\d{10}")) return Reply.json(result(false, "手机号有误"));
		if (store.userByPhone(phone) != null) return Reply.json(result(false, "该手机号已注册"));
		if (r.p("yzm").isEmpty()) {
			store.sendSms(phone);
			return Reply.json(result(true, "验证码已发送"));
		}
		if (!store.useSms(phone, r.p("yzm"))) return Reply.json(result(false, "验证码错误"));
		u.phone = phone;
		return Reply.json(result(true, "手机号修改成功"));
	}

	/** Profile fields; education comes as xueli, residence as myarea, teaching areas as maparea. */
	private Reply memberedit(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		if (u == null) return Reply.json(result(false, "请先登录"));
		String[][] names = { { "xueli", "degree" }, { "myarea", "address" }, { "maparea", "classarea" } };
		for (String key : Store.PROFILE)
			if (r.params.containsKey(key)) u.profile.put(key, r.p(key));
		for (String[] n : names)
			if (r.params.containsKey(n[0])) u.profile.put(n[1], r.p(n[0]));
		return Reply.json(result(true, "操作成功"));
	}

	private Reply memberPic(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		List<Upload> pic = r.files("userpic");
		if (u == null) return Reply.json(result(false, "请先登录"));
		if (pic.isEmpty()) return Reply.json(result(false, "请选择头像"));
		u.userpic = store.putFile(pic.get(0).filename, pic.get(0).data);
		return Reply.json(result(true, "操作成功").put("userpic", r.url(u.userpic)));
	}

	private Reply areas(Request r) throws Exception {
		JSONObject districts = new JSONObject();
		for (Map.Entry<Integer, String[]> e : store.areas.entrySet()) {
			JSONArray places = new JSONArray();
			for (int i = 1; i < e.getValue().length; i++)
				places.put(e.getValue()[i]);
			districts.put(String.valueOf(e.getKey()), new JSONObject().put("name", e.getValue()[0]).put("son", places));
		}
		return Reply.json(new JSONObject().put("2", new JSONObject().put("name", "北京市").put("son", districts)));
	}

	private Reply feedback(Request r) throws Exception {
		if (r.p("saytext").trim().isEmpty()) return Reply.json(result(false, "请填写反馈内容"));
		Store.User u = store.userByToken(r.p("token"));
		store.addFeedback(new Store.Feedback(u == null ? "" : u.phone, r.p("saytext"), r.p("contact")));
		return Reply.json(result(true, "感谢您的反馈"));
	}

	/** Home page: banners and the four best-rated teachers. */
	private Reply home(Request r) throws Exception {
		JSONArray ads = new JSONArray();
		for (String[] b : store.banners)
			ads.put(new JSONObject().put("adid", Integer.parseInt(b[0])).put("title", b[1]).put("url", r.url(b[2])).put("picurl", r.url(b[3])));
		List<Store.Teacher> best = new ArrayList<>(store.teachers);
		best.sort((a, b) -> b.star != a.star ? b.star - a.star : b.comment - a.comment);
		JSONArray teachers = new JSONArray();
		for (Store.Teacher t : best.subList(0, Math.min(4, best.size())))
			teachers.put(new JSONObject().put("userid", t.tid).put("name", t.name).put("userpic", r.url(t.pic))
					.put("kcstr", t.courses.get(0).path.replace(">", "&gt;")).put("price", String.valueOf(t.minPrice())));
		return Reply.json(result(true, "").put("ad", ads).put("teacherlist", teachers));
	}

	/** Teachers of a subject (or of any of its sub-subjects); page counts from 1. */
	private Reply teacherList(Request r) throws Exception {
		List<Store.Teacher> all = store.teachersOf(r.intParam("kcid", 0));
		int line = Math.max(1, r.intParam("line", 10)), from = (Math.max(1, r.intParam("page", 1)) - 1) * line;
		JSONArray list = new JSONArray();
		for (Store.Teacher t : all.subList(Math.min(from, all.size()), Math.min(from + line, all.size())))
			list.put(new JSONObject().put("tid", t.tid).put("star", t.star).put("userpic", r.url(t.pic)).put("name", t.name)
					.put("age", t.years + "年教龄").put("smalltext", t.smalltext).put("address", t.address)
					.put("price", String.valueOf(t.minPrice())).put("xlrz", t.certs[0] ? "1" : "0").put("jszg", t.certs[1] ? "1" : "0")
					.put("zyzg", t.certs[2] ? "1" : "0").put("sfrz", t.certs[3] ? "1" : "0"));
		return Reply.json(result(true, "").put("teacherlist", list));
	}

	private Reply teacherHome(Request r) throws Exception {
		Store.Teacher t = store.teacher(r.intParam("tid", 0));
		// GetTeacherDetailRequest reads "data" whenever "sccuess" is present, so a miss carries neither.
		if (t == null) return Reply.json(new JSONObject().put("message", "老师不存在"));
		int students = t.baseStudents, hours = t.baseHours;
		List<Store.User> seen = new ArrayList<>();
		for (Store.Order o : store.orderList)
			if (o.teacher == t && o.type == Store.FINISHED) {
				hours += o.hours;
				if (!seen.contains(o.student)) seen.add(o.student);
			}
		students += seen.size();
		List<String> courses = new ArrayList<>(), styles = new ArrayList<>();
		JSONArray disciplines = new JSONArray();
		for (Store.Course c : t.courses) {
			courses.add(c.title);
			JSONObject d = new JSONObject().put("title", c.title).put("InfoId", String.valueOf(c.infoid));
			for (int i = 0; i < 4; i++) {
				d.put(Store.STYLES.get(i), c.prices[i] > 0 ? String.valueOf(c.prices[i]) : "");
				if (c.prices[i] > 0 && !styles.contains(Store.STYLE_NAMES[i])) styles.add(Store.STYLE_NAMES[i]);
			}
			disciplines.put(d);
		}
		JSONArray experience = new JSONArray(), cases = new JSONArray(), photos = new JSONArray();
		for (String[] e : t.experience)
			experience.put(new JSONObject().put("StartTime", e[0]).put("EndTime", e[1]).put("SmallText", e[2]));
		for (String[] c : t.cases)
			cases.put(new JSONObject().put("title", c[0]).put("Grade", c[1]).put("Discipline", c[2]).put("school", c[3])
					.put("OldResults", c[4]).put("NowResults", c[5]).put("SmallText", c[6]));
		for (String p : t.photos)
			photos.put(r.url(p));
		JSONObject data = new JSONObject().put("Phone", t.phone).put("userpic", r.url(t.pic)).put("name", t.name).put("sex", t.sex)
				.put("xingzuo", t.xingzuo).put("star", String.valueOf(t.star)).put("smallprice", String.valueOf(t.minPrice()))
				.put("maxprice", String.valueOf(t.maxPrice())).put("smalltext", t.smalltext).put("studentnum", String.valueOf(students))
				.put("hoursum", String.valueOf(hours)).put("comment", String.valueOf(t.comment)).put("cert_a", t.certs[0])
				.put("cert_b", t.certs[1]).put("cert_c", t.certs[2]).put("cert_d", t.certs[3]).put("Address", t.address)
				.put("Course", String.join("/", courses)).put("Schoolage", t.years + "年").put("Style", String.join("/", styles))
				.put("Area", t.area).put("Education", t.education).put("Experience", experience).put("Case", cases).put("Photo", photos)
				.put("Promise", new JSONArray(t.promises)).put("Discipline", disciplines).put("ToAddress", new JSONArray(t.toAddress))
				.put("NewsText", t.newsText);
		return Reply.json(result(true, "").put("data", data));
	}

	/** The teacher's courses with the price per hour of each lesson type ("" where not offered). */
	private Reply courses(Request r) throws Exception {
		Store.Teacher t = store.teacher(r.intParam("tid", 0));
		JSONArray list = new JSONArray();
		if (t != null)
			for (Store.Course c : t.courses) {
				JSONObject o = new JSONObject().put("title", c.title).put("infoid", String.valueOf(c.infoid));
				for (int i = 0; i < 4; i++)
					o.put(Store.STYLES.get(i), c.prices[i] > 0 ? String.valueOf(c.prices[i]) : "");
				list.put(o);
			}
		return Reply.json(result(t != null, t != null ? "" : "老师不存在").put("kcdata", list));
	}

	private Reply book(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		Store.Teacher t = store.teacher(r.intParam("tid", 0));
		int style = Store.STYLES.indexOf(r.p("style")), hours = r.intParam("hour", 0);
		Store.Course course = null;
		if (t != null)
			for (Store.Course c : t.courses)
				if (String.valueOf(c.infoid).equals(r.p("infoid"))) course = c;
		if (u == null) return Reply.json(result(false, "请先登录"));
		if (course == null) return Reply.json(result(false, "课程不存在"));
		if (style < 0 || course.prices[style] == 0) return Reply.json(result(false, "老师不提供该上课方式"));
		if (hours < 1) return Reply.json(result(false, "请填写课时"));
		if (r.p("xingming").trim().isEmpty() || r.p("phone").trim().isEmpty()) return Reply.json(result(false, "请填写姓名和电话"));
		Store.Order o = store.addOrder(u, t, course, r.p("style"), hours, r.p("xingming"), r.p("phone"), r.p("smalltext"),
				r.p("benren").equals("1"));
		return Reply.json(result(true, "约课成功").put("number", o.number).put("price", String.valueOf(o.price)));
	}

	/** The token's orders; name, picture and sex are those of the other side of each order. */
	private Reply orders(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		if (u == null) return Reply.json(result(false, "请先登录"));
		JSONArray list = new JSONArray();
		for (Store.Order o : store.orderList) {
			if (!Store.party(o, u)) continue;
			boolean mine = o.student == u;
			String name = mine ? o.teacher.name : o.xingming.isEmpty() ? o.student.displayName() : o.xingming;
			String sex = mine ? o.teacher.sex : o.student.profile.get("sex");
			list.put(new JSONObject().put("number", o.number).put("type", String.valueOf(o.type)).put("name", name)
					.put("userpic", r.url(mine ? o.teacher.pic : o.student.userpic)).put("kcstr", o.course.title)
					.put("style", Store.STYLE_NAMES[Store.STYLES.indexOf(o.style)]).put("price", String.valueOf(o.price))
					.put("ordertime", time(o.time)).put("sex", sex.equals("女") ? "0" : "1").put("tid", String.valueOf(o.tid)));
		}
		return Reply.json(result(true, "").put("data", list));
	}

	/** Internet.changeOrderState and CancelOrder tell success from failure by the HTTP status alone. */
	private Reply orderState(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		Store.Order o = store.order(r.p("number"));
		if (u == null || o == null || !store.confirm(o, u, r.intParam("state", 0)))
			return Reply.json(403, result(false, u == null ? "请先登录" : "订单状态有误"));
		return Reply.json(result(true, "确认成功"));
	}

	private Reply cancelOrder(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		Store.Order o = store.order(r.p("number"));
		if (u == null || o == null || !store.cancel(o, u, r.p("qx_content")))
			return Reply.json(403, result(false, u == null ? "请先登录" : "订单无法取消"));
		return Reply.json(result(true, "订单已取消"));
	}

	/** Order notices of the token's user, newest first. */
	private Reply notices(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("token"));
		if (u == null) return Reply.json(result(false, "请先登录"));
		JSONArray list = new JSONArray();
		for (int i = store.notices.size() - 1; i >= 0; i--) {
			Store.Notice n = store.notices.get(i);
			if (Store.party(n.order, u)) list.put(new JSONObject().put("message", n.text).put("timeStr", time(n.time)));
		}
		return Reply.json(result(true, "").put("data", list));
	}

	/** Questions newest first: the token's own, or those of one ttid (5 English, 6 composition), or all; page counts from 0. */
	private Reply questions(Request r) throws Exception {
		List<Store.Post> all = new ArrayList<>();
		Store.User u = r.params.containsKey("token") ? store.userByToken(r.p("token")) : null;
		if (r.params.containsKey("token") && u == null) return Reply.json(result(false, "请先登录"));
		for (int i = store.questions.size() - 1; i >= 0; i--) {
			Store.Post q = store.questions.get(i);
			if (r.params.containsKey("token") ? q.user == u : !r.params.containsKey("ttid") || q.ttid == r.intParam("ttid", 0)) all.add(q);
		}
		int line = Math.max(1, r.intParam("line", 10)), from = Math.max(0, r.intParam("page", 0)) * line;
		JSONArray list = new JSONArray();
		for (Store.Post q : all.subList(Math.min(from, all.size()), Math.min(from + line, all.size()))) {
			JSONObject o = new JSONObject().put("id", String.valueOf(q.id)).put("plnum", String.valueOf(q.replies.size()))
					.put("saytext", q.text).put("newstime", time(q.time)).put("userpic", r.url(q.user.userpic))
					.put("username", q.user.displayName()).put("filepic", urls(r, q.pics)).put("fileaudio", urls(r, q.audios));
			list.put(o);
		}
		return Reply.json(new JSONObject().put("ispage", from + line < all.size()).put("list", list));
	}

	/** A question's replies in the order given (floor 1 first); page counts from 0. */
	private Reply replies(Request r) throws Exception {
		Store.Post q = question(r.p("id"));
		if (q == null) return Reply.json(result(false, "问题不存在"));
		int line = Math.max(1, r.intParam("line", 10)), from = Math.max(0, r.intParam("page", 0)) * line;
		JSONArray list = new JSONArray();
		for (Store.Post p : q.replies.subList(Math.min(from, q.replies.size()), Math.min(from + line, q.replies.size())))
			// saytext ends in "@" and the name of the one answered: the reply's author, or the asker's.
			list.put(new JSONObject().put("id", String.valueOf(p.id)).put("userpic", r.url(p.user.userpic)).put("username", p.user.displayName())
					.put("saytext", p.text + "@" + (p.replyTo == null ? q.user : p.replyTo.user).displayName()).put("saytime", time(p.time))
					.put("audio", urls(r, p.audios)).put("pic", urls(r, p.pics)));
		return Reply.json(new JSONObject().put("ispage", from + line < q.replies.size()).put("pls", list));
	}

	/** New question: text and token Base64-encoded (the app's StringBody is ASCII), img[] and audio[] files. */
	private Reply ask(Request r) throws Exception {
		Store.User u = store.userByToken(base64(r.p("token")));
		if (u == null) return Reply.json(result(false, "请先登录"));
		Store.Post q = post(r, u, base64(r.p("content")));
		if (q == null) return Reply.json(result(false, "请填写内容"));
		q.ttid = r.intParam("ttid", 5);
		store.questions.add(q);
		return Reply.json(result(true, "发布成功").put("id", String.valueOf(q.id)));
	}

	/** Reply to question id, optionally answering the reply repid. */
	private Reply answer(Request r) throws Exception {
		Store.User u = store.userByToken(base64(r.p("token")));
		Store.Post q = question(r.p("id"));
		if (u == null) return Reply.json(result(false, "请先登录"));
		if (q == null) return Reply.json(result(false, "问题不存在"));
		Store.Post to = null;
		for (Store.Post p : q.replies)
			if (String.valueOf(p.id).equals(r.p("repid").trim())) to = p;
		if (!r.p("repid").trim().isEmpty() && to == null) return Reply.json(result(false, "回复不存在"));
		Store.Post p = post(r, u, base64(r.p("saytext")));
		if (p == null) return Reply.json(result(false, "请填写内容"));
		p.replyTo = to;
		q.replies.add(p);
		return Reply.json(result(true, "回复成功").put("id", String.valueOf(p.id)));
	}

	private Store.Post post(Request r, Store.User u, String text) {
		List<Upload> pics = r.files("img[]"), audios = r.files("audio[]");
		if (text.trim().isEmpty() && pics.isEmpty() && audios.isEmpty()) return null;
		Store.Post p = new Store.Post();
		p.id = store.nextId();
		p.user = u;
		p.text = text;
		for (Upload f : pics)
			p.pics.add(store.putFile(f.filename, f.data));
		for (Upload f : audios)
			p.audios.add(seconds(f) + "|" + store.putFile(f.filename, f.data));
		return p;
	}

	private Store.Post question(String id) {
		for (Store.Post q : store.questions)
			if (String.valueOf(q.id).equals(id.trim())) return q;
		return null;
	}

	/** Comma-joined full URLs; audio entries keep their "seconds|" prefix. */
	static String urls(Request r, List<String> paths) {
		List<String> l = new ArrayList<>();
		for (String p : paths)
			l.add(p.contains("|") ? p.substring(0, p.indexOf('|') + 1) + r.url(p.substring(p.indexOf('|') + 1)) : r.url(p));
		return String.join(",", l);
	}

	static String base64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * Length of a recording in whole seconds, cut down and at least 1 as RecordUtil counts it:
	 * RecordUtil names the file "<time>_<milliseconds>.mp3"; otherwise the MPEG audio frames are counted.
	 */
	static int seconds(Upload f) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)\\.mp3$").matcher(f.filename);
		if (m.find()) return (int) Math.max(1, Long.parseLong(m.group(1)) / 1000);
		byte[] d = f.data;
		int[] rates1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] rates2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
		int[] hz = { 44100, 48000, 32000 };
		double secs = 0;
		int i = 0;
		if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3')
			i = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
		while (i + 4 <= d.length) {
			int h = (d[i] & 0xff) << 24 | (d[i + 1] & 0xff) << 16 | (d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff);
			int version = h >> 19 & 3, bitrate = h >> 12 & 15, rate = h >> 10 & 3;
			if ((h & 0xffe00000) != 0xffe00000 || version == 1 || (h >> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
				i++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int sampleRate = hz[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			int kbps = (mpeg1 ? rates1 : rates2)[bitrate];
			int samples = mpeg1 ? 1152 : 576;
			secs += (double) samples / sampleRate;
			i += samples / 8 * kbps * 1000 / sampleRate + (h >> 9 & 1);
		}
		return Math.max(1, (int) secs);
	}
}
