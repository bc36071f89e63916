/*
 * Stand-in for the app's HTTP server: the actions of the other version of the app
 * (com.belnotia.english, com.belnotia.engilsh, com.belnotia.englisth), on the same server, path and
 * Store as the program's (same users, tokens, SMS codes, areas, files). This version reads its
 * answers with utils.Myjson: "Sccuess", "Message", "Token", "Data" with their capitals. Its sign-in
 * shares the program's t=login (ProgramActions.login), which adds this version's keys through
 * boundUser, bind and reply below; its avatar upload (memberedit_pic) and areas (getarea.php) are
 * the program's. Its posts (Store.infos) have replies, and a reply with the answers given to it is a
 * talk; lists come newest first, Line a page, pages counted from 0, with "ispage" when more follow.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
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
		s.on("ShowInfo", a::showInfo);
		s.on("ShowReText", a::showReText);
		s.on("ShowReText2", a::showReText2);
		s.on("MyComment", a::myComments);
		s.on("ScoreList", a::toGrade);
		s.on("NextScore", a::nextScore);
		s.on("GetScore", a::getScore);
		s.on("Score", a::grade);
		s.on("Report", a::report);
		s.on("Listen", a::listen);
		s.on("Useful", r -> a.mark(r, true));
		s.on("Digg", r -> a.mark(r, false));
		s.on("ListenInfo", a::listenInfo);
		s.on("AddComment", a::addComment);
		s.on("AddInfo", a::addInfo);
		s.on("Information", a::information);
		s.on("Rank", a::rank);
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
			JSONObject data = new JSONObject().put("userid", userid(u)).put("groupid", u.groupid).put("Phone", u.phone).put("Photo", r.url(u.userpic));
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

	private static String userid(Store.User u) {
		return String.valueOf(u.id);
	}

	private static <T> List<T> page(Request r, List<T> all) {
		int line = Math.max(1, r.intParam("Line", 10)), from = Math.max(0, r.intParam("Page", 0)) * line;
		return all.subList(Math.min(from, all.size()), Math.min(from + line, all.size()));
	}

	private static boolean more(Request r, List<?> all) {
		int line = Math.max(1, r.intParam("Line", 10));
		return (Math.max(0, r.intParam("Page", 0)) + 1) * line < all.size();
	}

	private Store.Post info(String id) {
		for (Store.Post p : store.infos)
			if (String.valueOf(p.id).equals(id.trim())) return p;
		return null;
	}

	/** A reply (comment) and the post it is under: {post, reply}, or null. */
	private Store.Post[] comment(String plid) {
		for (Store.Post p : store.infos)
			for (Store.Post c : p.replies)
				if (String.valueOf(c.id).equals(plid.trim())) return new Store.Post[] { p, c };
		return null;
	}

	/** A talk is a first reply (跟读) with the answers given to it; answers keep their first reply in replyTo. */
	private static Store.Post root(Store.Post c) {
		return c.replyTo == null ? c : c.replyTo;
	}

	/** The talk that reply starts, oldest first. */
	private static List<Store.Post> talk(Store.Post post, Store.Post first) {
		List<Store.Post> l = new ArrayList<>();
		for (Store.Post c : post.replies)
			if (root(c) == first) l.add(c);
		return l;
	}

	/** A reply's score: the mean of its grades, rounded; 0 before any. */
	private static int score(Store.Post c) {
		int sum = 0;
		for (int g : c.scores.values())
			sum += g;
		return c.scores.isEmpty() ? 0 : Math.round((float) sum / c.scores.size());
	}

	/** A post as the lists show it, with the marks of the signed-in user (me, may be null). */
	private static JSONObject post(Request r, Store.Post p, Store.User me) throws Exception {
		return new JSONObject().put("id", String.valueOf(p.id)).put("userid", userid(p.user)).put("userpic", r.url(p.user.userpic))
				.put("username", p.user.displayName()).put("newstime", ProgramActions.time(p.time)).put("saytext", p.text).put("type", p.ttid)
				.put("plnum", p.replies.size()).put("diggtop", p.diggs.size()).put("useful", p.useful.size()).put("listen", p.listens)
				.put("IsDiggTop", p.diggs.contains(me) ? 1 : 0).put("IsUseful", p.useful.contains(me) ? 1 : 0)
				.put("filepic", ProgramActions.urls(r, p.pics)).put("fileaudio", ProgramActions.urls(r, p.audios));
	}

	/**
	 * A reply as the lists show it; repid is the id of the talk it belongs to ("0" for none). A
	 * reply without a recording has no "audio" (the talks take any "audio" for a clip).
	 */
	private static JSONObject reply(Request r, Store.Post post, Store.Post c, Store.User me, String repid) throws Exception {
		JSONObject o = new JSONObject().put("plid", String.valueOf(c.id)).put("id", String.valueOf(post.id)).put("userid", userid(c.user))
				.put("username", c.user.displayName()).put("userpic", r.url(c.user.userpic)).put("saytext", c.text)
				.put("saytime", String.valueOf(c.time / 1000)).put("IsPlay", c.played.contains(me) ? 1 : 0)
				.put("score", score(c)).put("IsScore", c.scores.containsKey(me) ? 1 : 0).put("repid", repid);
		return c.audios.isEmpty() ? o : o.put("audio", ProgramActions.urls(r, c.audios));
	}

	/** A page of replies, newest first, with their talk's id as repid. */
	private static Reply replies(Request r, Store.Post post, List<Store.Post> oldestFirst, Store.User me) throws Exception {
		List<Store.Post> all = new ArrayList<>(oldestFirst);
		java.util.Collections.reverse(all);
		JSONArray list = new JSONArray();
		for (Store.Post c : page(r, all))
			list.put(reply(r, post, c, me, String.valueOf(root(c).id)));
		return Reply.json(result(true, "").put("ispage", more(r, all)).put("pls", list));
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
			list.put(post(r, p, me));
		return Reply.json(new JSONObject().put("ispage", more(r, all)).put("list", list));
	}

	/**
	 * A post's first replies (跟读), newest first, each with repid its talk's id once it has answers;
	 * IsDiggTop tells whether the Token's user praised the post.
	 */
	private Reply showInfo(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		Store.Post post = info(r.p("Id"));
		if (post == null) return Reply.json(result(false, "帖子不存在"));
		List<Store.Post> all = new ArrayList<>();
		for (int i = post.replies.size() - 1; i >= 0; i--)
			if (post.replies.get(i).replyTo == null) all.add(post.replies.get(i));
		JSONArray list = new JSONArray();
		for (Store.Post c : page(r, all))
			list.put(reply(r, post, c, me, talk(post, c).size() > 1 ? String.valueOf(c.id) : "0"));
		return Reply.json(result(true, "").put("IsDiggTop", post.diggs.contains(me) ? 1 : 0).put("ispage", more(r, all)).put("pls", list));
	}

	/** The talk of reply PlId (its first reply and the answers), newest first. */
	private Reply showReText(Request r) throws Exception {
		Store.Post[] pc = comment(r.p("PlId"));
		if (pc == null) return Reply.json(result(false, "评论不存在"));
		return replies(r, pc[0], talk(pc[0], root(pc[1])), store.userByToken(r.p("Token")));
	}

	/** The Token's user's talk under post Id: the one of their latest first reply there (none yet: empty). */
	private Reply showReText2(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		Store.Post post = info(r.p("Id"));
		if (me == null) return Reply.json(result(false, "请先登录"));
		if (post == null) return Reply.json(result(false, "帖子不存在"));
		Store.Post first = null;
		for (Store.Post c : post.replies)
			if (c.replyTo == null && c.user == me) first = c;
		return replies(r, post, first == null ? new ArrayList<Store.Post>() : talk(post, first), me);
	}

	/** The Token's user's replies, newest first, each with its post as "info". */
	private Reply myComments(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		if (me == null) return Reply.json(result(false, "请先登录"));
		List<Store.Post[]> all = new ArrayList<>();
		for (Store.Post p : store.infos)
			for (Store.Post c : p.replies)
				if (c.user == me) all.add(new Store.Post[] { p, c });
		all.sort((a, b) -> b[1].id - a[1].id);
		JSONArray list = new JSONArray();
		for (Store.Post[] pc : page(r, all))
			list.put(reply(r, pc[0], pc[1], me, String.valueOf(root(pc[1]).id)).put("info", post(r, pc[0], me)));
		return Reply.json(result(true, "").put("ispage", more(r, all)).put("pls", list));
	}

	/** The recordings to grade (first replies with a voice clip), newest first; for a signed-in user, those of others. */
	private List<Store.Post[]> recordings(Store.User me) {
		List<Store.Post[]> all = new ArrayList<>();
		for (Store.Post p : store.infos)
			for (Store.Post c : p.replies)
				if (c.replyTo == null && !c.audios.isEmpty() && c.user != me) all.add(new Store.Post[] { p, c });
		all.sort((a, b) -> b[1].id - a[1].id);
		return all;
	}

	private Reply toGrade(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		List<Store.Post[]> all = recordings(me);
		JSONArray list = new JSONArray();
		for (Store.Post[] pc : page(r, all))
			list.put(reply(r, pc[0], pc[1], me, "0"));
		return Reply.json(result(true, "").put("ispage", more(r, all)).put("pls", list));
	}

	/**
	 * The next recording the Token's user has neither graded nor reported, going on (and round)
	 * from the one given last, so that skipping moves on; "pls" is empty when none is left.
	 */
	private Reply nextScore(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		if (me == null) return Reply.json(result(false, "请先登录"));
		List<Store.Post[]> left = new ArrayList<>();
		for (Store.Post[] pc : recordings(me))
			if (!pc[1].scores.containsKey(me) && !pc[1].reports.containsKey(me)) left.add(0, pc);
		Store.Post last = store.lastToGrade.get(me);
		Store.Post[] next = left.isEmpty() ? null : left.get(0);
		for (Store.Post[] pc : left)
			if (last != null && pc[1].id > last.id) {
				next = pc;
				break;
			}
		JSONArray list = new JSONArray();
		if (next != null) {
			store.lastToGrade.put(me, next[1]);
			list.put(reply(r, next[0], next[1], me, "0"));
		}
		return Reply.json(result(true, "").put("ispage", false).put("pls", list));
	}

	private Reply getScore(Request r) throws Exception {
		Store.Post[] pc = comment(r.p("PlId"));
		if (pc == null) return Reply.json(result(false, "评论不存在"));
		return Reply.json(result(true, "").put("Score", score(pc[1])));
	}

	/** A grade of 1 to 100, once per user, never for one's own reply. */
	private Reply grade(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		Store.Post[] pc = comment(r.p("PlId"));
		int score = r.intParam("Score", 0);
		if (me == null) return Reply.json(result(false, "请先登录"));
		if (pc == null) return Reply.json(result(false, "评论不存在"));
		if (pc[1].user == me) return Reply.json(result(false, "不能给自己评分"));
		if (score < 1 || score > 100) return Reply.json(result(false, "请输入1-100内的有效数字"));
		if (pc[1].scores.containsKey(me)) return Reply.json(result(false, "这条你已经评论过"));
		pc[1].scores.put(me, score);
		return Reply.json(result(true, "评分成功"));
	}

	private Reply report(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		Store.Post[] pc = comment(r.p("PlId"));
		if (me == null) return Reply.json(result(false, "请先登录"));
		if (pc == null) return Reply.json(result(false, "评论不存在"));
		if (r.p("Content").trim().isEmpty()) return Reply.json(result(false, "请选择要举报的内容"));
		if (pc[1].reports.containsKey(me)) return Reply.json(result(false, "你已经举报过了"));
		pc[1].reports.put(me, r.p("Content"));
		return Reply.json(result(true, "已举报"));
	}

	/** The Token's user played the reply's recording. */
	private Reply listen(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		Store.Post[] pc = comment(r.p("PlId"));
		if (pc == null) return Reply.json(result(false, "评论不存在"));
		if (me != null) pc[1].played.add(me);
		return Reply.json(result(true, ""));
	}

	/** Useful and Digg (praise): once per signed-in user. */
	private Reply mark(Request r, boolean useful) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		Store.Post p = info(r.p("Id"));
		if (me == null) return Reply.json(result(false, "请先登录"));
		if (p == null) return Reply.json(result(false, "帖子不存在"));
		if (!(useful ? p.useful : p.diggs).add(me)) return Reply.json(result(false, useful ? "这个帖子很有用！" : "你已经赞过了，亲！"));
		return Reply.json(result(true, "").put("Num", (useful ? p.useful : p.diggs).size()));
	}

	/** Someone played the post's recording. */
	private Reply listenInfo(Request r) throws Exception {
		Store.Post p = info(r.p("Id"));
		if (p == null) return Reply.json(result(false, "帖子不存在"));
		p.listens++;
		return Reply.json(result(true, "").put("Num", p.listens));
	}

	/** Text (saytext) and recordings (audio[]) with the Base64 Token; the files are kept. */
	private Store.Post written(Request r, Store.User me, String text) {
		List<StubServer.Upload> pics = r.files("img[]"), audios = r.files("audio[]");
		if (text.trim().isEmpty() && pics.isEmpty() && audios.isEmpty()) return null;
		Store.Post p = new Store.Post();
		p.id = store.nextId();
		p.user = me;
		p.text = text;
		for (StubServer.Upload f : pics)
			p.pics.add(store.putFile(f.filename, f.data));
		for (StubServer.Upload f : audios)
			p.audios.add(seconds(f) + "|" + store.putFile(f.filename, f.data));
		return p;
	}

	/**
	 * A recording's length in seconds, rounded as this version's RecordUtil counts it from the
	 * milliseconds its file name ends with ("<time>_<milliseconds>.mp3"); other files as the program's.
	 */
	private static int seconds(StubServer.Upload f) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)\\.mp3$").matcher(f.filename);
		return m.find() ? (int) Math.max(1, (Long.parseLong(m.group(1)) + 500) / 1000) : ProgramActions.seconds(f);
	}

	/** A reply to post Id; with RePid, an answer in the talk of that reply. */
	private Reply addComment(Request r) throws Exception {
		Store.User me = store.userByToken(ProgramActions.base64(r.p("Token")));
		Store.Post post = info(r.p("Id"));
		Store.Post[] to = r.p("RePid").trim().isEmpty() ? null : comment(r.p("RePid"));
		if (me == null) return Reply.json(result(false, "请先登录"));
		if (post == null) return Reply.json(result(false, "帖子不存在"));
		if (!r.p("RePid").trim().isEmpty() && (to == null || to[0] != post)) return Reply.json(result(false, "评论不存在"));
		Store.Post c = written(r, me, ProgramActions.base64(r.p("saytext")));
		if (c == null) return Reply.json(result(false, "请填写回复内容"));
		c.replyTo = to == null ? null : root(to[1]);
		post.replies.add(c);
		return Reply.json(result(true, "回复成功").put("plid", String.valueOf(c.id)));
	}

	/** A new post of Type 1 to 4 (anything else: 0, no kind) with text, img[] and audio[]. */
	private Reply addInfo(Request r) throws Exception {
		Store.User me = store.userByToken(ProgramActions.base64(r.p("Token")));
		if (me == null) return Reply.json(result(false, "请先登录"));
		Store.Post p = written(r, me, ProgramActions.base64(r.p("saytext")));
		if (p == null) return Reply.json(result(false, "请填写内容"));
		int type = r.intParam("Type", 0);
		p.ttid = type >= 1 && type <= 4 ? type : 0;
		store.infos.add(p);
		return Reply.json(result(true, "发布成功").put("id", String.valueOf(p.id)));
	}

	/** A user's profile with the counts of their posts, of the replies to them and of their recordings' plays. */
	private Reply information(Request r) throws Exception {
		Store.User u = null;
		for (Store.User x : store.users)
			if (userid(x).equals(r.p("Id").trim())) u = x;
		if (u == null) return Reply.json(result(false, "用户不存在"));
		int posts = 0, comments = 0, plays = 0;
		for (Store.Post p : store.infos)
			if (p.user == u) {
				posts++;
				comments += p.replies.size();
				plays += p.listens;
			}
		String birthday = profile(u, "birthday");
		int age = birthday.matches("\\d{4}-.*") ? java.time.Year.now().getValue() - Integer.parseInt(birthday.substring(0, 4)) : 0;
		JSONObject data = new JSONObject().put("Age", age == 0 ? "" : String.valueOf(age));
		for (String[] f : FIELDS)
			data.put(f[0], profile(u, f[1]));
		data.put("InfoNum", String.valueOf(posts)).put("CommentNum", String.valueOf(comments)).put("PlayNum", String.valueOf(plays));
		return Reply.json(result(true, "").put("Data", data));
	}

	/**
	 * The ten users with the most replies (Type 1) or posts (Type 2), most first, and the Token's
	 * user's place ("my": rank 0 when they have none).
	 */
	private Reply rank(Request r) throws Exception {
		Store.User me = store.userByToken(r.p("Token"));
		boolean comments = r.intParam("Type", 1) == 1;
		java.util.Map<Store.User, Integer> counts = new java.util.LinkedHashMap<>();
		for (Store.Post p : store.infos) {
			if (!comments) counts.merge(p.user, 1, Integer::sum);
			else for (Store.Post c : p.replies)
				counts.merge(c.user, 1, Integer::sum);
		}
		List<Store.User> order = new ArrayList<>(counts.keySet());
		order.sort((a, b) -> counts.get(b) - counts.get(a) != 0 ? counts.get(b) - counts.get(a) : a.id - b.id);
		JSONArray list = new JSONArray();
		for (int i = 0; i < Math.min(10, order.size()); i++)
			list.put(rankEntry(r, order.get(i), i + 1, counts.get(order.get(i))));
		JSONObject o = result(true, "").put("list", list);
		if (me != null) o.put("my", rankEntry(r, me, order.indexOf(me) + 1, counts.getOrDefault(me, 0)));
		return Reply.json(o);
	}

	private static JSONObject rankEntry(Request r, Store.User u, int rank, int num) throws Exception {
		return new JSONObject().put("rank", rank).put("userid", userid(u)).put("username", u.displayName()).put("userpic", r.url(u.userpic))
				.put("num", num);
	}
}
