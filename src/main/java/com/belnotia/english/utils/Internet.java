/*
 * Sends the app's requests for posts, replies, grading, reports and rankings. Every request runs
 * on a new thread and reports back only through the Handler, whose what is 0 on success and -1 or
 * -2 otherwise. List requests work out their page from the size of the shared MyApplication list,
 * then put the parsed page into that same list through fill. The JSON is turned into Post, Reply,
 * AudioInfo and RankInfo objects by the private helpers here. Posting forms are built on the
 * caller's thread and sent on a worker thread with the user's token.
 */
package com.belnotia.english.utils;

import android.os.Handler;
import android.util.Base64;

import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Post;
import com.belnotia.english.constant.RankInfo;
import com.belnotia.english.constant.Reply;
import com.belnotia.english.view.AudioViewLayout.AudioInfo;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of this version. The ones it shares with the program (internet, internet_updateuser,
 * internetpic, internetyzm, uploadpic, getJson) are the program's, inherited under the same
 * signatures. The posts, replies and grades below go to MyApplication.MAININTERNET; lists come
 * 10 a page, pages counted from 0, as {"ispage": more pages, "list" or "pls": [...]}.
 */
public class Internet extends com.android.belnotia.internet.Internet {

	private static String token() {
		// With no signed-in user the parameter is left out altogether, and the request goes
		// without a token.
		return MyApplication.mApplication.getTokenuser() == null ? "" : "&Token=" + MyApplication.mApplication.getTokenuser();
	}

	/** The page after the ones a list holds: 0 when it is refreshed, 2 when it holds 11 to 20. */
	private static int nextPage(boolean isRefresh, List<?> list) {
		// A partial last page counts as a whole one: a list of 15 gives 1 + 1 = 2, as does a list
		// of 20.
		return isRefresh ? 0 : list.size() / 10 + (list.size() % 10 > 0 ? 1 : 0);
	}

	/**
	 * Puts a page into the list once it has come: in place of what it held when it was refreshed,
	 * so that two refreshes that overlap leave one copy.
	 */
	private static <T> void fill(List<T> list, boolean isRefresh, List<T> page) {
		// The lock is the list itself, so a reader that also synchronizes on it never sees the
		// list cleared but not yet refilled.
		synchronized (list) {
			if (isRefresh) {
				list.clear();
			}
			list.addAll(page);
		}
	}

	/**
	 * 帖子列表: type 0 is every kind, 1 to 4 one kind each (日常, 旅游, 职场, 少儿英语); in "me" mode
	 * (MyApplication.getIsme) the user's own posts. Fills the matching MyApplication list and
	 * flag, then sends 0, -2 when the answer holds no list, or -1.
	 */
	public static void getPosts(final boolean isRefresh, final Handler h, final int type) {
		new Thread() {
			@Override
			public void run() {
				try {
					boolean me = MyApplication.mApplication.getIsme();
					// "Me" mode comes first and ignores type; any type outside 1 to 4 uses the
					// all-kinds list.
					List<Post> list = me ? MyApplication.postList_me : type == 1 ? MyApplication.postList_1
							: type == 2 ? MyApplication.postList_2 : type == 3 ? MyApplication.postList_3
									: type == 4 ? MyApplication.postList_4 : MyApplication.postList_0;
					// The page is taken before the request, so a load-more on a list of 10 asks
					// for page 1.
					String path = MyApplication.MAININTERNET + "t=ShowList&Page=" + nextPage(isRefresh, list) + "&Line=10"
							+ (me ? "&My=1" : "&Type=" + type) + token();
					String json = getJson(path);
					// A quick text check before parsing; an error answer without a list gives -2
					// rather than an exception.
					if (!json.contains("\"list\"")) {
						h.sendEmptyMessage(-2);
						return;
					}
					JSONObject object = new JSONObject(json);
					JSONArray array = object.getJSONArray("list");
					List<Post> page = new ArrayList<Post>();
					for (int i = 0; i < array.length(); i++) {
						page.add(post(array.getJSONObject(i)));
					}
					// The list is changed on this worker thread; the Handler message only tells
					// the UI to redraw.
					fill(list, isRefresh, page);
					// A missing "ispage" throws after the page has already been added, and the
					// handler then gets -1.
					boolean more = object.getBoolean("ispage");
					if (me) {
						MyApplication.hasMorePost_me = more;
					} else if (type == 1) {
						MyApplication.hasMorePost_1 = more;
					} else if (type == 2) {
						MyApplication.hasMorePost_2 = more;
					} else if (type == 3) {
						MyApplication.hasMorePost_3 = more;
					} else if (type == 4) {
						MyApplication.hasMorePost_4 = more;
					} else {
						MyApplication.hasMorePost_0 = more;
					}
					h.sendEmptyMessage(0);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	/**
	 * Keys read with getString are required, and a missing one makes the whole page fail; the opt
	 * keys fall back to "" or 0.
	 */
	private static Post post(JSONObject o) throws Exception {
		Post p = new Post();
		p.id = o.getString("id");
		p.userid = o.getString("userid");
		p.userImage = o.getString("userpic");
		p.userName = o.getString("username");
		p.nationalityImg = o.optString("countrypic");
		p.phone = o.optString("phone");
		p.time = o.getString("newstime");
		p.content = o.getString("saytext");
		p.activityName = o.optString("activity");
		p.scene = o.optString("scene");
		p.type = o.optInt("type");
		p.commentCount = o.optInt("plnum");
		p.praiseCount = o.optInt("diggtop");
		p.listenCount = o.optInt("listen");
		p.usefulCount = o.optInt("useful");
		p.isRecommend = o.optInt("isgood") == 1;
		p.isPraise = o.optInt("IsDiggTop") == 1;
		p.IsOnclick = o.optInt("IsUseful") == 1;
		// An empty filepic splits into one empty string, which is skipped, so a post without
		// pictures has an empty list.
		for (String pic : o.optString("filepic").split(",")) {
			if (pic.length() > 0) {
				p.images.add(pic);
			}
		}
		// Post recordings always count as listened.
		p.audios.addAll(audios(o.optString("fileaudio"), true));
		return p;
	}

	/** Audio clips written "seconds|url", comma-separated. */
	private static List<AudioInfo> audios(String value, boolean listened) {
		List<AudioInfo> list = new ArrayList<AudioInfo>();
		for (String a : value.split(",")) {
			// Skips an entry that has no bar or nothing after it, such as "12|" or "".
			if (a.indexOf('|') < 0 || a.indexOf('|') == a.length() - 1) {
				continue;
			}
			AudioInfo info = new AudioInfo();
			// The first bar splits the entry, so "12|a|b" gives 12 seconds and the URL "a|b";
			// non-numeric seconds throw.
			info.duration = Integer.parseInt(a.substring(0, a.indexOf('|')));
			info.audioUrl = a.substring(a.indexOf('|') + 1);
			info.isListened = listened;
			list.add(info);
		}
		return list;
	}

	/**
	 * 回复列表: the replies to grade (isGrade, into MyApplication.replyList_grade) or those of
	 * post (into MyApplication.replyList, t=ShowInfo). Sends 0, -2 when there is none, or -1.
	 */
	public static void getReply(final boolean isRefresh, final boolean isGrade, final Post post, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				try {
					List<Reply> list = isGrade ? MyApplication.replyList_grade : MyApplication.replyList;
					// Worked out from the shared list before the request, just as getPosts does.
					int page = nextPage(isRefresh, list);
					String path = isGrade ? MyApplication.MAININTERNET + "t=ScoreList&Page=" + page + "&Line=10" + token()
							: MyApplication.MAININTERNET + "t=ShowInfo&Id=" + post.id + "&Page=" + page + "&Line=10" + token();
					String json = getJson(path);
					// Here an answer without "pls" gives -1, whereas an empty page gives -2 below.
					if (!json.contains("\"pls\"")) {
						h.sendEmptyMessage(-1);
						return;
					}
					List<Reply> replies;
					// A grading page sets hasMoreReply_grade; a post's page goes through
					// replyJson, which sets hasMoreReply.
					if (isGrade) {
						replies = new ArrayList<Reply>();
						MyApplication.hasMoreReply_grade = replies(json, replies);
					} else {
						replies = replyJson(false, json);
					}
					fill(list, isRefresh, replies);
					h.sendEmptyMessage(list.isEmpty() ? -2 : 0);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	/**
	 * Replies of a "pls" answer; mine (t=MyComment, each with its post) sets
	 * MyApplication.hasMoreMyreply, otherwise hasMoreReply.
	 */
	public static List<Reply> replyJson(boolean mine, String json) throws Exception {
		List<Reply> list = new ArrayList<Reply>();
		boolean more = replies(json, list);
		if (mine) {
			MyApplication.hasMoreMyreply = more;
		} else {
			MyApplication.hasMoreReply = more;
		}
		return list;
	}

	/** Adds the replies of the answer to list; returns its "ispage". */
	private static boolean replies(String json, List<Reply> list) throws Exception {
		JSONObject object = new JSONObject(json);
		JSONArray array = object.getJSONArray("pls");
		for (int i = 0; i < array.length(); i++) {
			list.add(reply(array.getJSONObject(i)));
		}
		return object.optBoolean("ispage");
	}

	private static Reply reply(JSONObject o) throws Exception {
		Reply r = new Reply();
		r.id = o.getString("plid");
		r.questionId = o.getString("id");
		r.userid = o.getString("userid");
		r.userName = o.getString("username");
		r.userImagePath = o.getString("userpic");
		r.content = o.getString("saytext");
		// saytime is in seconds since the epoch, so it is multiplied by 1000 for Date. It is
		// formatted in the device's time zone. A new formatter is made on each call, so parallel
		// threads share none.
		r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(o.getString("saytime")) * 1000));
		r.audios.addAll(audios(o.optString("audio"), o.optInt("IsPlay") == 1));
		r.score = o.optInt("score");
		r.isGraded = o.optInt("IsScore") == 1;
		// A missing repid stays null, which releaseReply reads as a reply to the post itself.
		r.repid = o.has("repid") ? o.getString("repid") : null;
		// My replies (t=MyComment) come with their post, which their talk shows.
		r.post = o.has("info") ? post(o.getJSONObject("info")) : null;
		return r;
	}

	/** The next reply the user has not graded: 0 with the Reply, or -1 when there is none left. */
	public static void getReply(final Handler h) {
		new Thread() {
			@Override
			public void run() {
				try {
					List<Reply> list = new ArrayList<Reply>();
					// Only the first reply of the answer is used; an answer without "pls" throws
					// and gives -1.
					replies(getJson(MyApplication.MAININTERNET + "t=NextScore" + token()), list);
					if (!list.isEmpty()) {
						// The Reply travels as the message's obj, with what 0.
						h.sendMessage(h.obtainMessage(0, list.get(0)));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	/** The reply's score now, sent as the message's what; -1 on failure. */
	public static void getScore(final String id, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject o = new JSONObject(getJson(MyApplication.MAININTERNET + "t=GetScore&PlId=" + id));
					if (o.getBoolean("Sccuess")) {
						// The score itself is the message's what, so the handler reads a score of
						// 0 and a success alike.
						h.sendEmptyMessage(o.getInt("Score"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	/** Grades a reply (1 to 100): 0 when the server took it, otherwise -1. */
	public static void grade(final int id, final int score, final Handler h) {
		send(MyApplication.MAININTERNET + "t=Score&PlId=" + id + "&Score=" + score + token(), h);
	}

	/** Reports a reply for the reasons given: 0, or -1 with the server's message. */
	public static void report(final String reasons, final Handler h, final String id) {
		try {
			// Reasons may hold any characters, so they are URL-encoded as UTF-8.
			send(MyApplication.MAININTERNET + "t=Report&PlId=" + id + "&Content=" + URLEncoder.encode(reasons, "UTF-8") + token(), h);
		} catch (Exception e) {
			// An encoding failure is reported at once, on the caller's thread, without any
			// request.
			h.sendEmptyMessage(-1);
		}
	}

	/** Records that the user listened to a reply's recording. */
	public static void listen(final String id, final Handler h) {
		send(MyApplication.MAININTERNET + "t=Listen&PlId=" + id + token(), h);
	}

	/** The user finds a post useful. */
	public static void usefulPost(int id) {
		internet(MyApplication.MAININTERNET + "t=Useful&Id=" + id + token(), null, 0);
	}

	/** The user praises a post. */
	public static void praisePost(int id) {
		internet(MyApplication.MAININTERNET + "t=Digg&Id=" + id + token(), null, 0);
	}

	/** Someone played a post's recording. */
	public static void listenPost(int id) {
		internet(MyApplication.MAININTERNET + "t=ListenInfo&Id=" + id + token(), null, 0);
	}

	/** GETs path; sends 0 when the answer's "Sccuess" is true, otherwise -1 with its "Message". */
	private static void send(final String path, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The request runs on this thread. A reply that is not JSON or lacks "Sccuess"
					// throws, and the handler then gets a plain -1 with no message.
					JSONObject o = new JSONObject(getJson(path));
					if (o.getBoolean("Sccuess")) {
						h.sendEmptyMessage(0);
					} else {
						// The message text, or null when the answer has none, travels as obj.
						h.sendMessage(h.obtainMessage(-1, o.optString("Message", null)));
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	/** 跟读: text and recordings replying to post r.questionId (and to reply r.repid, if set). */
	public static void releaseReply(final Reply r, final Handler h) {
		// The form is built on the caller's thread, and any part that fails gives -1 before a
		// thread is started.
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("Id", new StringBody(r.questionId));
			if (r.repid != null) {
				entity.addPart("RePid", new StringBody(r.repid));
			}
			if (r.content != null && r.content.length() > 0) {
				// Text is sent as Base64 of the string's bytes in the platform's default charset.
				// Base64.DEFAULT wraps long output into lines.
				entity.addPart("saytext", new StringBody(Base64.encodeToString(r.content.getBytes(), Base64.DEFAULT)));
			}
			for (AudioInfo audio : r.audios) {
				entity.addPart("audio[]", new FileBody(new File(audio.audioUrl)));
			}
		} catch (Exception e) {
			h.sendEmptyMessage(-1);
			return;
		}
		// The worker in postForm adds the token to this same entity and sends it.
		postForm(MyApplication.MAININTERNET + "t=AddComment", entity, h);
	}

	/** 发帖: text, pictures (file paths) and recordings of a new post of post.type. */
	public static void releasePost(final Post post, final Handler h) {
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("Type", new StringBody(String.valueOf(post.type)));
			if (post.content != null && post.content.length() > 0) {
				entity.addPart("saytext", new StringBody(Base64.encodeToString(post.content.getBytes(), Base64.DEFAULT)));
			}
			for (String path : post.images) {
				entity.addPart("img[]", new FileBody(new File(path)));
			}
			for (AudioInfo audio : post.audios) {
				entity.addPart("audio[]", new FileBody(new File(audio.audioUrl)));
			}
		} catch (Exception e) {
			h.sendEmptyMessage(-1);
			return;
		}
		postForm(MyApplication.MAININTERNET + "t=AddInfo", entity, h);
	}

	/** Posts the form with the user's Token (Base64, as the text); 0 when "Sccuess" comes back true, otherwise -1. */
	private static void postForm(final String path, final MultipartEntity entity, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Added only here, so every form that goes through postForm carries the token.
					entity.addPart("Token", new StringBody(Base64.encodeToString(MyApplication.mApplication.getTokenuser().getBytes(), Base64.DEFAULT)));
					HttpPost httppost = new HttpPost(path);
					httppost.setEntity(entity);
					// A new client is made for each request.
					HttpClient httpclient = new DefaultHttpClient();
					String json = EntityUtils.toString(httpclient.execute(httppost).getEntity());
					// Only "Sccuess" is read; a non-JSON answer throws and comes back as -1 too.
					h.sendEmptyMessage(new JSONObject(json).getBoolean("Sccuess") ? 0 : -1);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	/**
	 * 排行: the users with the most replies (isComment) or the teachers with the most posts, into
	 * MyApplication.rankList: first the signed-in user's own entry (empty when nobody is signed
	 * in), then the top ten from rank 1. Sends 0, or -1.
	 */
	public static void getRank(final boolean isComment, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject o = new JSONObject(getJson(MyApplication.MAININTERNET + "t=Rank&Type=" + (isComment ? 1 : 2) + token()));
					List<RankInfo> list = new ArrayList<RankInfo>();
					// Index 0 is always the user's own entry, so the top ten start at index 1.
					list.add(o.has("my") ? rank(o.getJSONObject("my")) : new RankInfo());
					JSONArray array = o.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						list.add(rank(array.getJSONObject(i)));
					}
					// Passed as a refresh, so each call replaces the whole ranking instead of
					// adding to it.
					fill(MyApplication.rankList, true, list);
					h.sendEmptyMessage(0);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}

	private static RankInfo rank(JSONObject o) throws Exception {
		RankInfo r = new RankInfo();
		// All four keys are required; a missing one fails the whole ranking with -1.
		r.rank = o.getInt("rank");
		r.userName = o.getString("username");
		r.imgPath = o.getString("userpic");
		r.infoCount = o.getInt("num");
		return r;
	}
}
