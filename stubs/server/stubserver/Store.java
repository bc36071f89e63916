/*
 * Stand-in for the app's HTTP server: the data it holds in memory and the rules it keeps (users,
 * tokens, SMS codes, subjects, teachers, questions, replies, orders, areas, feedback, files,
 * version). Seeded with subjects, teachers, banners and areas; questions, replies and orders come
 * only from requests, users also from a test (addUser). The public methods are what a test reads
 * or drives as a device would: the SMS a phone receives, the payment gateway, the feedback and
 * orders the operator sees.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Store {
	/** Lesson types by their request code, in the order of the app's price fields lssm, xssm, xsdd, zxjx. */
	static final List<String> STYLES = Arrays.asList("lssm", "xssm", "xsdd", "zxjx");
	static final String[] STYLE_NAMES = { "教师上门", "学生上门", "协商地点", "在线授课" };
	/** Order types as the server numbers them; the app shows type + 1. */
	static final int TO_PAY = 0, TEACHER_CONFIRMS = 1, STUDENT_CONFIRMS = 2, FINISHED = 3, CANCELLED = 4;
	/** Profile fields of a user, under the names the app reads them back. */
	static final String[] PROFILE = { "nickname", "truename", "sex", "birthday", "address", "degree", "school", "major", "classarea" };

	static class User {
		/** The user's number (1 for the first registered), as the other version reads it ("userid"). */
		int id;
		int groupid;
		String phone, password, userpic = "";
		Teacher teacher;
		final Map<String, String> profile = new LinkedHashMap<>();

		String displayName() {
			String n = profile.get("nickname");
			return n.isEmpty() ? phone.substring(0, 3) + "****" + phone.substring(7) : n;
		}
	}

	static class Subject {
		final int id, parent;
		final String name;

		Subject(int id, String name, int parent) {
			this.id = id;
			this.name = name;
			this.parent = parent;
		}
	}

	static class Course {
		int infoid, kcid;
		String title, path;
		/** Price per hour by lesson type (STYLES order); 0 where the teacher does not offer it. */
		int[] prices;
	}

	static class Teacher {
		int tid, years, star, comment, baseStudents, baseHours;
		String phone, name, sex, pic, education, address, area, xingzuo, smalltext, newsText;
		boolean[] certs;
		final List<Course> courses = new ArrayList<>();
		final List<String[]> experience = new ArrayList<>(), cases = new ArrayList<>();
		final List<String> photos = new ArrayList<>(), promises = new ArrayList<>(), toAddress = new ArrayList<>();

		int minPrice() {
			int m = 0;
			for (Course c : courses)
				for (int p : c.prices)
					if (p > 0 && (m == 0 || p < m)) m = p;
			return m;
		}

		int maxPrice() {
			int m = 0;
			for (Course c : courses)
				for (int p : c.prices)
					m = Math.max(m, p);
			return m;
		}
	}

	/**
	 * A question (ask.php) or a reply (askpl.php), or the other version's post (t=AddInfo) or reply
	 * (t=AddComment, whose replyTo is the first reply of its talk): text, picture paths, audio as
	 * "seconds|path".
	 */
	static class Post {
		int id, ttid;
		User user;
		String text;
		Post replyTo;
		long time = System.currentTimeMillis();
		final List<String> pics = new ArrayList<>(), audios = new ArrayList<>();
		final List<Post> replies = new ArrayList<>();
		/** The other version's marks on a post: who found it useful, who praised it, how often its recording was played. */
		final Set<User> useful = new HashSet<>(), diggs = new HashSet<>();
		int listens;
		/** ... and on a reply: its grades by user, who played its recording, who reported it and why. */
		final Map<User, Integer> scores = new LinkedHashMap<>();
		final Set<User> played = new HashSet<>();
		final Map<User, String> reports = new LinkedHashMap<>();
	}

	public static class Order {
		public final String number, style, xingming, phone, smalltext;
		public final int tid, infoid, hours, price;
		public final boolean benren;
		public int type = TO_PAY;
		public String cancelReason = "";
		final User student;
		final Teacher teacher;
		final Course course;
		final long time = System.currentTimeMillis();

		Order(String number, User student, Teacher teacher, Course course, String style, int hours, String xingming,
				String phone, String smalltext, boolean benren) {
			this.number = number;
			this.student = student;
			this.teacher = teacher;
			this.course = course;
			this.style = style;
			this.hours = hours;
			this.xingming = xingming;
			this.phone = phone;
			this.smalltext = smalltext;
			this.benren = benren;
			this.tid = teacher.tid;
			this.infoid = course.infoid;
			this.price = hours * course.prices[STYLES.indexOf(style)];
		}
	}

	public static class Feedback {
		public final String phone, text, contact;

		Feedback(String phone, String text, String contact) {
			this.phone = phone;
			this.text = text;
			this.contact = contact;
		}
	}

	/** A notice on an order, seen by its student and its teacher (t=my). */
	static class Notice {
		final Order order;
		final String text;
		final long time = System.currentTimeMillis();

		Notice(Order order, String text) {
			this.order = order;
			this.text = text;
		}
	}

	static class StoredFile {
		final String type;
		final byte[] data;

		StoredFile(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	final List<User> users = new ArrayList<>();
	final Map<String, User> tokens = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	final List<Subject> subjects = new ArrayList<>();
	final List<Teacher> teachers = new ArrayList<>();
	/** Banners: adid, title, page path, picture path. */
	final List<String[]> banners = new ArrayList<>();
	/** Beijing's districts (key = district id) with their neighbourhoods. */
	final Map<Integer, String[]> areas = new LinkedHashMap<>();
	final List<Post> questions = new ArrayList<>();
	/** The other version's posts (com.belnotia.english), each with its replies; ttid is the post's type 1 to 4. */
	final List<Post> infos = new ArrayList<>();
	/** The reply each user of the other version was last given to grade (t=NextScore goes on from it). */
	final Map<User, Post> lastToGrade = new HashMap<>();
	/** The other version's QQ (1), WeChat (2) and Weibo (3) accounts bound to users, by "class/id". */
	final Map<String, User> bindings = new HashMap<>();
	final List<Order> orderList = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	private final List<Feedback> feedbackList = new ArrayList<>();
	private final Map<String, StoredFile> files = new HashMap<>();
	int appver;
	String appcontent, appfile;
	private int nextId = 1, nextFile = 1, nextOrder = 1;
	private final Random random = new Random();

	Store() {
		String[][] tree = { { "22", "小学", "30", "语文", "31", "数学", "32", "英语" }, { "24", "初中", "40", "数学", "41", "英语", "42", "物理" },
				{ "25", "高中", "50", "数学", "51", "物理", "52", "化学" }, { "2", "艺术", "5", "钢琴", "6", "吉他", "9", "美术", "10", "舞蹈" } };
		for (String[] t : tree) {
			subjects.add(new Subject(Integer.parseInt(t[0]), t[1], 0));
			for (int i = 2; i < t.length; i += 2)
				subjects.add(new Subject(Integer.parseInt(t[i]), t[i + 1], Integer.parseInt(t[0])));
		}
		Teacher t = teacher(1, "13800000001", "王明", "男", 8, 5, 98, "硕士", "北京市-海淀区-中关村", "海淀区/西城区", "射手座", 0x3366cc,
				"师范大学数学硕士，八年中学数学教学经验，擅长中考、高考数学提分。", "暑期初高中数学衔接班开始预约。");
		course(t, 40, 150, 120, 130, 100);
		course(t, 50, 180, 150, 160, 120);
		t.experience.add(new String[] { "2008", "2011", "师范大学数学系硕士研究生" });
		t.experience.add(new String[] { "2011", "至今", "第一中学数学教师，带过三届毕业班" });
		t.cases.add(new String[] { "小刘同学", "初二", "数学", "第二中学", "72", "95", "基础扎实，后劲很足，继续保持。" });
		t = teacher(2, "13800000002", "李华", "女", 5, 5, 96, "本科", "北京市-朝阳区-望京", "朝阳区", "双鱼座", 0xcc3366,
				"英语专业八级，发音标准，课堂轻松有趣。", "小学英语自然拼读小班课。");
		course(t, 32, 100, 80, 90, 70);
		course(t, 41, 120, 100, 110, 90);
		t.experience.add(new String[] { "2010", "2014", "外国语大学英语系" });
		t.experience.add(new String[] { "2014", "至今", "实验小学英语教师" });
		t.cases.add(new String[] { "小王同学", "五年级", "英语", "实验小学", "80", "98", "词汇量上来了，口语更自信。" });
		t = teacher(3, "13800000003", "张伟", "男", 10, 4, 95, "本科", "北京市-东城区-东直门", "东城区/朝阳区", "狮子座", 0x339966,
				"十年物理教学，讲解清晰，注重实验与思路。", "");
		course(t, 42, 140, 110, 0, 90);
		course(t, 51, 170, 140, 150, 0);
		t.experience.add(new String[] { "2006", "至今", "第三中学物理教研组长" });
		t.cases.add(new String[] { "小赵同学", "高二", "物理", "第三中学", "65", "88", "力学部分已经打通。" });
		t = teacher(4, "13800000004", "陈静", "女", 6, 5, 99, "本科", "北京市-西城区-西单", "西城区", "天秤座", 0x996633,
				"音乐学院钢琴专业，兼授少儿美术。", "钢琴考级辅导名额有限。");
		course(t, 5, 200, 180, 0, 0);
		course(t, 9, 150, 120, 130, 100);
		t.experience.add(new String[] { "2009", "2013", "音乐学院钢琴系" });
		t.cases.add(new String[] { "小孙同学", "三年级", "钢琴", "实验小学", "四级", "七级", "乐感很好，练习认真。" });
		t = teacher(5, "13800000005", "刘洋", "男", 3, 4, 93, "本科", "北京市-丰台区-方庄", "丰台区", "白羊座", 0x6633cc,
				"耐心细致，擅长小学语数同步辅导与习惯培养。", "");
		course(t, 30, 90, 70, 80, 60);
		course(t, 31, 90, 70, 80, 60);
		t.experience.add(new String[] { "2017", "至今", "第五小学语文教师" });
		t.cases.add(new String[] { "小周同学", "三年级", "语文", "第五小学", "78", "92", "作文进步明显。" });
		String[][] ads = { { "1", "名师一对一", "/files/ad1.html", "0x2a9d8f" }, { "2", "平台担保交易", "/Trustzt.html", "0xe76f51" },
				{ "3", "暑期辅导", "/files/ad3.html", "0xf4a261" } };
		for (String[] a : ads) {
			String pic = "/files/ad" + a[0] + ".png";
			files.put(pic, new StoredFile("image/png", png(Integer.decode(a[3]), 320, 120)));
			files.put(a[2], new StoredFile("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + a[1]
					+ "</title></head><body><h1>" + a[1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
			banners.add(new String[] { a[0], a[1], a[2], pic });
		}
		areas.put(1, new String[] { "东城区", "王府井", "东直门", "和平里" });
		areas.put(2, new String[] { "西城区", "西单", "金融街", "德胜门" });
		areas.put(5, new String[] { "朝阳区", "国贸", "望京", "三里屯" });
		areas.put(6, new String[] { "海淀区", "中关村", "五道口", "公主坟" });
		areas.put(7, new String[] { "丰台区", "方庄", "丽泽" });
		publishVersion(1, "首个版本");
	}

	private Teacher teacher(int tid, String phone, String name, String sex, int years, int star, int comment, String education,
			String address, String area, String xingzuo, int colour, String smalltext, String newsText) {
		Teacher t = new Teacher();
		t.tid = tid;
		t.phone = phone;
		t.name = name;
		t.sex = sex;
		t.years = years;
		t.star = star;
		t.comment = comment;
		t.education = education;
		t.address = address;
		t.area = area;
		t.xingzuo = xingzuo;
		t.smalltext = smalltext;
		t.newsText = newsText;
		t.certs = new boolean[] { true, true, star == 5, true };
		t.baseStudents = years * 6;
		t.baseHours = years * 180;
		t.pic = "/files/t" + tid + ".png";
		files.put(t.pic, new StoredFile("image/png", png(colour, 96, 96)));
		for (int i = 1; i <= 2; i++) {
			String photo = "/files/t" + tid + "p" + i + ".png";
			files.put(photo, new StoredFile("image/png", png(colour ^ (0x202020 * i), 120, 90)));
			t.photos.add(photo);
		}
		t.promises.addAll(Arrays.asList("准时上课", "不满意可退课时费"));
		for (String a : area.split("/"))
			t.toAddress.add("北京市-" + a);
		teachers.add(t);
		return t;
	}

	private void course(Teacher t, int kcid, int... prices) {
		Course c = new Course();
		c.infoid = 1000 + t.tid * 10 + t.courses.size();
		c.kcid = kcid;
		Subject s = subject(kcid), p = subject(s.parent);
		c.title = p.name + s.name;
		c.path = p.name + ">" + s.name;
		c.prices = prices;
		t.courses.add(c);
	}

	Subject subject(int id) {
		for (Subject s : subjects)
			if (s.id == id) return s;
		return null;
	}

	Teacher teacher(int tid) {
		for (Teacher t : teachers)
			if (t.tid == tid) return t;
		return null;
	}

	/** Teachers with a course in that subject or in one of its sub-subjects, by tid. */
	List<Teacher> teachersOf(int kcid) {
		List<Teacher> l = new ArrayList<>();
		for (Teacher t : teachers)
			for (Course c : t.courses)
				if (c.kcid == kcid || subject(c.kcid).parent == kcid) {
					l.add(t);
					break;
				}
		return l;
	}

	/**
	 * Lists a new teacher (three-star, one year of teaching) with one course in subject kcid, its
	 * prices per hour in STYLES order (0 where not offered); returns the teacher's tid.
	 */
	public synchronized int addTeacher(String phone, String name, int kcid, int... prices) {
		int tid = teachers.get(teachers.size() - 1).tid + 1;
		Teacher t = teacher(tid, phone, name, "女", 1, 3, 90, "本科", "北京市-朝阳区-国贸", "朝阳区", "", 0x808080 + tid,
				name + "老师教" + subject(kcid).name + "。", "");
		course(t, kcid, prices);
		return tid;
	}

	User userByPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone)) return u;
		return null;
	}

	User userByToken(String token) {
		return tokens.get(token.trim());
	}

	/** Registers a user; a teacher account (groupid 2) is the listed teacher with that phone, if any. */
	public synchronized void addUser(String phone, String password, int groupid) {
		User u = new User();
		u.phone = phone;
		u.password = password;
		u.groupid = groupid;
		u.id = users.size() + 1;
		for (String k : PROFILE)
			u.profile.put(k, "");
		if (groupid == 2)
			for (Teacher t : teachers)
				if (t.phone.equals(phone)) u.teacher = t;
		users.add(u);
	}

	String login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return token;
	}

	/** "Sends" a six-digit code by SMS: the store keeps it as the phone would show it. */
	void sendSms(String phone) {
		sms.put(phone, String.format("%06d", random.nextInt(1000000)));
	}

	/** True when the code is the last one sent to the phone; a matched code is used up. */
	boolean useSms(String phone, String code) {
		if (code.isEmpty() || !code.equals(sms.get(phone))) return false;
		sms.remove(phone);
		return true;
	}

	/** The last code sent to the phone and not yet used, as the SMS on that phone shows it; null if none. */
	public synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	/** A user's profile as the operator sees it, under the names the app reads it back, with groupid and userpic (the avatar's path, "" if none); null if no such user. */
	public synchronized Map<String, String> profile(String phone) {
		User u = userByPhone(phone);
		if (u == null) return null;
		Map<String, String> m = new LinkedHashMap<>(u.profile);
		m.put("groupid", String.valueOf(u.groupid));
		m.put("userpic", u.userpic);
		return m;
	}

	Order addOrder(User student, Teacher teacher, Course course, String style, int hours, String xingming, String phone,
			String smalltext, boolean benren) {
		String number = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", nextOrder++);
		Order o = new Order(number, student, teacher, course, style, hours, xingming, phone, smalltext, benren);
		orderList.add(o);
		notify(o, "您预约的" + teacher.name + "老师的" + course.title + "（" + STYLE_NAMES[STYLES.indexOf(style)] + "）" + hours
				+ "小时课程已下单，订单号" + number + "，总价" + o.price + "元，请尽快支付。");
		return o;
	}

	Order order(String number) {
		for (Order o : orderList)
			if (o.number.equals(number)) return o;
		return null;
	}

	/** Whether the user is the order's student or its teacher. */
	static boolean party(Order o, User u) {
		return o.student == u || (u.teacher != null && u.teacher == o.teacher);
	}

	/** The payment gateway: the student paid, so the order waits for the teacher to confirm. */
	public synchronized void pay(String number) {
		Order o = order(number);
		if (o == null || o.type != TO_PAY) throw new IllegalStateException("no order to pay: " + number);
		o.type = TEACHER_CONFIRMS;
		notify(o, "订单" + number + "已支付成功，等待" + o.teacher.name + "老师确认上课。");
	}

	/** state 2: the teacher confirms the lesson; state 3: the student confirms it and the order is finished. */
	boolean confirm(Order o, User u, int state) {
		if (state == 2 && o.type == TEACHER_CONFIRMS && u.teacher == o.teacher) {
			o.type = STUDENT_CONFIRMS;
			notify(o, o.teacher.name + "老师已确认订单" + o.number + "的课程，上课后请确认。");
		} else if (state == 3 && o.type == STUDENT_CONFIRMS && o.student == u) {
			o.type = FINISHED;
			notify(o, "订单" + o.number + "已完成。");
		} else return false;
		return true;
	}

	boolean cancel(Order o, User u, String reason) {
		if (!party(o, u) || o.type == FINISHED || o.type == CANCELLED) return false;
		o.type = CANCELLED;
		o.cancelReason = reason;
		notify(o, "订单" + o.number + "已取消，原因：" + reason);
		return true;
	}

	private void notify(Order o, String text) {
		notices.add(new Notice(o, text));
	}

	public synchronized List<Order> orders() {
		return new ArrayList<>(orderList);
	}

	void addFeedback(Feedback f) {
		feedbackList.add(f);
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<>(feedbackList);
	}

	/**
	 * Time passes: everything written so far (questions, posts and their replies) dates from that
	 * many seconds earlier, as the server's clock sees it now.
	 */
	public synchronized void age(int seconds) {
		for (List<Post> l : Arrays.asList(questions, infos))
			for (Post p : l) {
				p.time -= seconds * 1000L;
				for (Post r : p.replies)
					r.time -= seconds * 1000L;
			}
	}

	/** Puts up a new app version with its update file (a small archive naming the version). */
	public synchronized void publishVersion(int appver, String content) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(String.valueOf(appver).getBytes(StandardCharsets.US_ASCII));
			z.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		this.appver = appver;
		this.appcontent = content;
		this.appfile = "/files/belnotia-" + appver + ".apk";
		files.put(appfile, new StoredFile("application/vnd.android.package-archive", b.toByteArray()));
	}

	/** Keeps an uploaded file and returns the path it is served under. */
	String putFile(String filename, byte[] data) {
		String ext = filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.')).toLowerCase();
		if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = "";
		String path = "/files/u" + nextFile++ + ext;
		String type = ext.equals(".png") ? "image/png" : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
				: ext.equals(".mp3") ? "audio/mpeg" : "application/octet-stream";
		files.put(path, new StoredFile(type, data));
		return path;
	}

	StoredFile file(String path) {
		return files.get(path);
	}

	int nextId() {
		return nextId++;
	}

	private static byte[] png(int rgb, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}
}
