/*
 * Stand-in for the app's HTTP server: the actions of the other version of the app
 * (com.belnotia.english, com.belnotia.engilsh, com.belnotia.englisth), on the same server, path and
 * Store as the program's (same users, tokens, SMS codes, areas, files). This version reads its
 * answers with utils.Myjson: "Sccuess", "Message", "Token", "Data" with their capitals. Its sign-in
 * shares the program's t=login (ProgramActions.login), which adds this version's keys through
 * boundUser, bind and reply below; its avatar upload (memberedit_pic) and areas (getarea.php) are
 * the program's.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class EnglishActions {
	/** ModifyData's fields and the profile keys they are kept under (the program's where it has one). */
	static final String[][] FIELDS = { { "Nickname", "nickname" }, { "Gender", "sex" }, { "Birthday", "birthday" },
			{ "Address", "address" }, { "Country", "country" }, { "Language", "language" }, { "Introduction", "introduction" } };
	/** LoginClass values: QQ, WeChat, Weibo. */
	static final List<String> LOGIN_CLASSES = Arrays.asList("1", "2", "3");

	private final Store store;

	private EnglishActions(Store store) {
		this.store = store;
	}

	static void install(StubServer s) {
		EnglishActions a = new EnglishActions(s.store);
		s.on("My", a::my);
		s.on("Version", a::version);
		s.on("register", a::register);
		s.on("GetPass", a::getPass);
		s.on("ModifyData", a::modifyData);
		s.on("ShowList", a::posts);
		s.on("ScoreList", a::toGrade);
	}

	private static JSONObject result(boolean ok, String message) throws Exception {
		return new JSONObject().put("Sccuess", ok).put("Message", message);
	}

	private static String profile(Store.User u, String key) {
		String v = u.profile.get(key);
		return v == null ? "" : v;
	}

	/** t=login with LoginClass and PassId alone: the user that account is bound to, or null. */
	static Store.User boundUser(Store store, Request r) {
		return store.bindings.get(r.p("LoginClass") + "/" + r.p("PassId"));
	}

	/**
	 * t=login with phone and password and also LoginClass and PassId binds that account to the
	 * user; false when LoginClass is none of QQ, WeChat, Weibo. Without PassId there is nothing to bind.
	 */
	static boolean bind(Store store, Store.User u, Request r) {
		if (!r.params.containsKey("phone") || r.p("PassId").isEmpty()) return true;
		if (!LOGIN_CLASSES.contains(r.p("LoginClass"))) return false;
		store.bindings.put(r.p("LoginClass") + "/" + r.p("PassId"), u);
		return true;
	}

	/** A t=login answer in both shapes: the program's (lower case) and this version's, with u's Data when signed in. */
	static Reply reply(JSONObject program, Store.User u, Request r) throws Exception {
		JSONObject o = new JSONObject(program.toString()).put("Sccuess", program.getBoolean("sccuess")).put("Message",
				program.getString("message"));
		if (u != null) {
			JSONObject data = new JSONObject().put("groupid", u.groupid).put("Phone", u.phone).put("Photo", r.url(u.userpic));
			for (String[] f : FIELDS)
				data.put(f[0], profile(u, f[1]));
			o.put("Token", program.getString("token")).put("Data", data);
		}
		return Reply.json(o);
	}

	/** Whether a teacher's profile is complete: every field that Personcenter_set asks a teacher for. */
	private Reply my(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("Token"));
		if (u == null) return Reply.json(result(false, "请先登录"));
		boolean perfect = true;
		for (String[] f : FIELDS)
			perfect &= !profile(u, f[1]).isEmpty();
		return Reply.json(result(true, "").put("Perfect", perfect));
	}

	/** Sccuess is true when the published version is newer than the one sent. */
	private Reply version(Request r) throws Exception {
		double current;
		try {
			current = Double.parseDouble(r.p("Version"));
		} catch (NumberFormatException e) {
			current = 0;
		}
		return Reply.json(result(store.appver > current, "").put("appver", String.valueOf(store.appver))
				.put("appurl", r.url(store.appfile)).put("appcontent", store.appcontent));
	}

	/**
	 * Phone alone asks for a code; with the code and a password it registers (groupid 2 teacher,
	 * otherwise student) and binds LoginClass/PassId when sent.
	 */
	private Reply register(Request r) throws Exception {
		String phone = r.p("phone");
		if (!phone.matches("1\\d{10}")) return Reply.json(result(false, "手机号有误"));
		if (store.userByPhone(phone) != null) return Reply.json(result(false, "该手机号已注册"));
		if (r.p("yzm").isEmpty() && r.p("password").isEmpty()) {
			store.sendSms(phone);
			return Reply.json(result(true, "验证码已发送"));
		}
		if (!r.p("password").matches("\\w{6,18}")) return Reply.json(result(false, "密码为6-18位"));
		if (!r.p("PassId").isEmpty() && !LOGIN_CLASSES.contains(r.p("LoginClass"))) return Reply.json(result(false, "登录方式有误"));
		if (!store.useSms(phone, r.p("yzm"))) return Reply.json(result(false, "验证码错误"));
		store.addUser(phone, r.p("password"), r.intParam("groupid", 1) == 2 ? 2 : 1);
		if (!r.p("PassId").isEmpty()) store.bindings.put(r.p("LoginClass") + "/" + r.p("PassId"), store.userByPhone(phone));
		return Reply.json(result(true, "注册成功"));
	}

	/** Phone alone asks for a code; with the code, a new password. */
	private Reply getPass(Request r) throws Exception {
		Store.User u = store.userByPhone(r.p("phone"));
		if (u == null) return Reply.json(result(false, "该手机号未注册"));
		if (r.p("yzm").isEmpty() && r.p("password").isEmpty()) {
			store.sendSms(u.phone);
			return Reply.json(result(true, "验证码已发送"));
		}
		if (!r.p("password").matches("\\w{6,18}")) return Reply.json(result(false, "密码为6-18位"));
		if (!store.useSms(u.phone, r.p("yzm"))) return Reply.json(result(false, "验证码错误"));
		u.password = r.p("password");
		return Reply.json(result(true, "密码修改成功"));
	}

	/** Saves the profile fields sent (FIELDS). */
	private Reply modifyData(Request r) throws Exception {
		Store.User u = store.userByToken(r.p("Token"));
		if (u == null) return Reply.json(result(false, "请先登录"));
		for (String[] f : FIELDS)
			if (r.params.containsKey(f[0])) u.profile.put(f[1], r.p(f[0]));
		return Reply.json(result(true, "操作成功"));
	}

	private int userid(Store.User u) {
		return store.users.indexOf(u) + 1;
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	/** Comma-joined full URLs; audio entries keep their "seconds|" prefix. */
	private static String urls(Request r, List<String> paths) {
		List<String> l = new ArrayList<>();
		for (String p : paths)
			l.add(p.contains("|") ? p.substring(0, p.indexOf('|') + 1) + r.url(p.substring(p.indexOf('|') + 1)) : r.url(p));
		return String.join(",", l);
	}

	private static <T> List<T> page(Request r, List<T> all) {
		int line = Math.max(1, r.intParam("Line", 10)), from = Math.max(0, r.intParam("Page", 0)) * line;
		return all.subList(Math.min(from, all.size()), Math.min(from + line, all.size()));
	}

	private static boolean more(Request r, List<?> all) {
		int line = Math.max(1, r.intParam("Line", 10));
		return (Math.max(0, r.intParam("Page", 0)) + 1) * line < all.size();
	}

	/** Posts newest first: the Token's own (My=1), those of one Type (1 to 4), or all (Type 0). */
	private Reply posts(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		List<Store.Post> all = new ArrayList<>();
		for (int i = store.infos.size() - 1; i >= 0; i--) {
			Store.Post p = store.infos.get(i);
			if (r.p("My").equals("1") ? p.user == me : r.intParam("Type", 0) == 0 || p.ttid == r.intParam("Type", 0)) all.add(p);
		}
		JSONArray list = new JSONArray();
		for (Store.Post p : page(r, all))
			list.put(new JSONObject().put("id", String.valueOf(p.id)).put("userid", String.valueOf(userid(p.user)))
					.put("userpic", r.url(p.user.userpic)).put("username", p.user.displayName()).put("newstime", time(p.time))
					.put("saytext", p.text).put("type", p.ttid).put("plnum", p.replies.size()).put("filepic", urls(r, p.pics))
					.put("fileaudio", urls(r, p.audios)));
		return Reply.json(new JSONObject().put("ispage", more(r, all)).put("list", list));
	}

	/** Replies to grade, newest first: all of them, or for a signed-in user (Token) those of others. */
	private Reply toGrade(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		List<Store.Post[]> all = new ArrayList<>();
		for (Store.Post p : store.infos)
			for (Store.Post reply : p.replies)
				if (reply.user != me) all.add(new Store.Post[] { p, reply });
		all.sort((a, b) -> Long.compare(b[1].time, a[1].time));
		JSONArray list = new JSONArray();
		for (Store.Post[] pr : page(r, all))
			list.put(new JSONObject().put("plid", String.valueOf(pr[1].id)).put("id", String.valueOf(pr[0].id))
					.put("userid", String.valueOf(userid(pr[1].user))).put("username", pr[1].user.displayName())
					.put("userpic", r.url(pr[1].user.userpic)).put("saytext", pr[1].text)
					.put("saytime", String.valueOf(pr[1].time / 1000)).put("audio", urls(r, pr[1].audios)));
		return Reply.json(result(true, "").put("ispage", more(r, all)).put("pls", list));
	}
}
