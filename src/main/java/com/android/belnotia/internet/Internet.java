/*
 * Wraps the app's HTTP traffic. Each public method starts its own background thread, makes one GET
 * or POST against the server rooted at urlPath, and reports back by sending a Message to the
 * caller's Handler. Success uses what 0 or a caller-chosen code; failures use -1, -2 or 404. List
 * fetches page through shared lists held as static fields on BelnotiaApplication: they read a
 * list's size to pick the next page and store the parsed result back. Uploads build multipart
 * bodies with Apache HttpClient, except releaseQuestion, which fans out one POST per piece and
 * joins them. getJson and closeConnect are the blocking helpers the threads share, and strs
 * carries closeConnect's last response on to releaseQuestion.
 */
package com.android.belnotia.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.garrozo.belnotia.util.Util.Subject;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.activity.view.AudioViewLayout.AudioInfo;
import com.android.belnotia.model.Order;
import com.android.belnotia.model.Question;
import com.android.belnotia.model.Reply;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Internet {
	/**
	 * Separators used when releaseQuestion writes form-encoded fields: PARAM_SEPARATOR joins
	 * fields and VALUE_SEPARATOR joins a field name to its value.
	 */
	public static final String VALUE_SEPARATOR = "=";
	public static final String PARAM_SEPARATOR = "&";
	/**
	 * Body of the most recent response read by closeConnect, overwritten by every call;
	 * releaseQuestion hands it on as msg.obj.
	 */
	static String strs;
	/**
	 * Base URL that every fixed endpoint path below is appended to; it ends in a slash, so the
	 * appended paths start without one.
	 */
	public final static String urlPath = "http://www.tutor-app.example/";

	/**
	 * Sends a GET for httppath on a new thread and posts the whole body as a String with what =
	 * index. A malformed URL or an I/O failure, including the 5-second connect timeout, sends what
	 * = 404 with a fixed message instead. A non-200 reply sends nothing, and a null handler makes
	 * the call fire-and-forget.
	 */
	public static void internet(final String httppath, final Handler handler,
			final int index) {
		new Thread() {
			// The streams are fields of the thread object so the finally block can close whichever
			// of them were opened.
			private InputStream in;
			private ByteArrayOutputStream out;

			@Override
			public void run() {
				try {
					URL path = new URL(httppath);
					System.out.println("path:::" + httppath);
					Log.d("jin", httppath);
					HttpURLConnection connection = (HttpURLConnection) path
							.openConnection();
					connection.setRequestMethod("GET");// get请求数据
					connection.setConnectTimeout(5000);
					// getResponseCode is what actually performs the request; only 200 counts as
					// success.
					int code = connection.getResponseCode();
					if (code == 200) {
						in = connection.getInputStream();
						out = new ByteArrayOutputStream();
						// Copies the body in 1 KB chunks until read returns -1 at the end of the
						// stream; the bytes are then decoded with the platform default charset.
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						String json = new String(out.toByteArray());
						if (handler != null)
							handler.sendMessage(handler.obtainMessage(index,
									json));
					}
				} catch (MalformedURLException e) {
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(404, "访问超时"));
				} catch (IOException e) {
					if (handler != null)
						handler.sendMessage(handler
								.obtainMessage(404, "网络不可用，请稍候再试"));
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}
/**
 * Same flow as internet, but the request is a POST with data written as the raw request body. Here
 * handler is used without a null check, so callers must pass one.
 */
public static void internet_updateuser(final String httppath, final Handler handler,
			final int index,final String data) {
		new Thread() {
			private InputStream in;
			private ByteArrayOutputStream out;

			@Override
			public void run() {
				try {
					URL path = new URL(httppath);
					System.out.println("path:::" + httppath);
					Log.d("jin", httppath+":"+data);
					HttpURLConnection connection = (HttpURLConnection) path
							.openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(5000);
					// setDoOutput has to be set before getOutputStream, or the connection will not
					// hand out a body stream.
					connection.setDoOutput(true);  
					OutputStream os = connection.getOutputStream();
					// The body is written with the default charset, and getResponseCode below is
					// what sends it.
					os.write(data.getBytes());
					int code = connection.getResponseCode();
					if (code == 200) {
						in = connection.getInputStream();
						out = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						String json = new String(out.toByteArray());

						handler.sendMessage(handler.obtainMessage(index, json));
					}
				} catch (MalformedURLException e) {
					handler.sendMessage(handler.obtainMessage(404, "访问超时"));
				} catch (IOException e) {
					handler.sendMessage(handler
							.obtainMessage(404, "网络不可用，请稍候再试"));
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}
	/**
	 * POSTs a fixed text prefix followed by the bytes of the asset globe.png to a fixed endpoint,
	 * then reads the response into out. Nothing is reported to the caller and exceptions are
	 * ignored.
	 */
	public static void internetpic(final Context context) {
		new Thread() {
			private ByteArrayOutputStream out;

			@Override
			public void run() {
				try {
					URL path = new URL(urlPath+"e/extend/appfile/as.php");
					HttpURLConnection connection = (HttpURLConnection) path
							.openConnection();
					connection.setRequestMethod("POST");//不一样点在这里指明是  post 方式提交
					connection.setConnectTimeout(5000);
					connection.setDoOutput(true);  
					OutputStream os = connection.getOutputStream();
					// The prefix is written directly ahead of the image bytes with no separator,
					// so the server receives one body made of prefix plus image.
					String test="img::::::";
					os.write(test.getBytes());
					InputStream assetsin = context.getResources().getAssets().open("globe.png");
					byte[] buffer = new byte[1024];
					int len = -1;
					
					while ((len = assetsin.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.flush();
					// Asking for the input stream completes the request; the response is read but
					// never used.
					InputStream in = connection.getInputStream();
					out = new ByteArrayOutputStream();
					byte[] buffer1 = new byte[1024];
					int len1 = -1;
					while ((len1 = in.read(buffer1)) != -1) {
						out.write(buffer1, 0, len1);
					}
					
				} catch (MalformedURLException e) {
				
				} catch (IOException e) {
					
				} finally {
					try {
						
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}
	/**retrieve the reply list*/
	public static void getReply(final boolean isRefresh,final Question q,final Handler h){
		// Loads one page of replies for question q into BelnotiaApplication.replyList. Sends 0
		// when parsed, -2 when the body lacks a "pls" key, and -1 on an empty body or any
		// exception.
		new Thread(){
			@Override
			public void run(){
				// The shared list is edited in place, so a refresh clears the very list that
				// screens already hold.
				List<Reply> replyList = BelnotiaApplication.replyList;
				int page=0;
				try {
					if (replyList!=null) {
						if (isRefresh) {
							replyList.clear();
						}else{
							// Pages hold 10 rows, and the next page index is the number of pages
							// already loaded, counting a partial one. For 25 replies, 25/10 = 2
							// and the remainder of 5 makes it 3. A null list leaves page at 0.
							page = replyList.size()/10;
							if (replyList.size()%10>0) page++;
						}
					}
					String path = "http://www.tutor-app.example/e/extend/android/askshow.php?id="+q.id+"&page="+page+"&line=10";
					String json = getJson(path);
					
					if (json!=null&&json.length()>0) {
						// The "pls" check separates a real reply list from any other text the
						// server returns, which is reported as -2.
						if (!json.contains("\"pls\"")) {
							h.sendEmptyMessage(-2);
							return;
						}
						parseJson(json, replyList);
						BelnotiaApplication.replyList = replyList;
						h.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}
	/**
	 * Reads "ispage" into isHasMore_reply and appends one Reply per "pls" entry to list without
	 * clearing it. Each optional field is parsed in its own try block, so a bad audio or picture
	 * string loses only that field, not the whole reply.
	 */
	private static void parseJson(String json, List<Reply> list) throws Exception {
		JSONObject object = new JSONObject(json);
		BelnotiaApplication.isHasMore_reply = object.getBoolean("ispage");
		JSONArray array = object.getJSONArray("pls");
		
		if (array!=null) {
			for (int i=0;i<array.length();i++){
				JSONObject o = (JSONObject) array.get(i);
			
				Reply r = new Reply();
				r.id = o.getString("id");
				r.userImagePath = o.getString("userpic");
				r.userName = o.getString("username");
				r.content = o.getString("saytext");
				try{
				if(r.content!=null)
				{ 
					// Text after the last '@' is split off as replyTo: "good@42" gives content
					// "good" and replyTo "42". With no '@', lastIndexOf returns -1 and substring
					// throws; the catch prints it, leaves content whole and leaves replyTo unset.
					String bb=r.content.substring(0, r.content.lastIndexOf("@"));
					r.replyTo=r.content.substring(bb.length()+1);
					r.content=bb;
				}
				}
				catch(Exception e){ 
					e.printStackTrace();
				}
				r.time = o.getString("saytime");
				try {
					String temps = o.getString("audio");
					// Audio arrives as a comma list of duration|url pairs: "12|a.amr,5|b.amr"
					// gives two AudioInfo with durations 12 and 5. Entries with an empty url are
					// dropped. An entry that fails to parse ends the loop, keeping the entries
					// added before it.
					String[] as = temps.split(",");
					for (String a : as) {
						AudioInfo info = new AudioInfo();
						info.audioUrl = a.substring(a.indexOf("|")+1,a.length());
						info.duration = Integer.parseInt(a.substring(0,a.indexOf("|")));
						info.isMyAudio = false;
						if (info.audioUrl.length()>0) r.audios.add(info);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				try {
					String[] temps = o.getString("pic").split(",");
					for (String imgPath : temps) {
						// Splitting an empty string yields one empty element, which this skip
						// drops, so a reply with no pictures gets an empty imgs list.
						if (imgPath.length()==0) continue;
						r.imgs.add(imgPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				list.add(r);
			}
		}
	}
	
	/**
	 * Loads one page of questions into one of three shared lists chosen by type. Types 5 and 6
	 * each use their own list and add a ttid filter; any other type uses com_questionList with no
	 * filter. Reports 0, -2 (no "list" key) or -1, the same way getReply does.
	 */
	public static void getQuestions(final boolean isRefresh,final int type, final Handler h){
		new Thread(){

			@Override
			public void run(){
				try {
					
					List<Question> questionList;
					String ttParam = "";
					int page = 0;
					if (type==5) {
						questionList = BelnotiaApplication.e_questionList;
						if (questionList!=null) {
							if (isRefresh) {
								// A refresh builds a new list instead of clearing the old one, so
								// the old list stays intact for anyone holding it until the new
								// one is stored back after parsing.
								questionList = new ArrayList<Question>();
							}else{
								page = questionList.size()/10;
								if (questionList.size()%10>0) page++;
							}
						}
						ttParam="&ttid="+type;
					}else if(type == 6){
						questionList = BelnotiaApplication.c_questionList;
						if (questionList!=null) {
							if (isRefresh) {
								questionList = new ArrayList<Question>();
							}else{
								page = questionList.size()/10;
								if (questionList.size()%10>0) page++;
							}
						}
						ttParam="&ttid="+type;
					}else{
						questionList = BelnotiaApplication.com_questionList;
						if (questionList!=null) {
							if (isRefresh) {
								questionList = new ArrayList<Question>();
							}else{
								page = questionList.size()/10;
								if (questionList.size()%10>0) page++;
							}
						}
					}
					String path ;
					// When isIsme is set, the request goes by token instead of ttid, so ttParam is
					// not used on that path.
					if (BelnotiaApplication.mApplication.isIsme()) {
						path = urlPath+"e/extend/android/asklist.php?page="+page+"&line=10&token="+URLEncoder.encode(BelnotiaApplication.mApplication.getTokenuser(), "UTF-8");
					}else{
						path = urlPath+"e/extend/android/asklist.php?page="+page+"&line=10"+ttParam;
					}
					String json = getJson(path);
					// Removes the last character, which is the newline getJson appends after the
					// final line.
					if (json.length()>1) {
						json = json.substring(0,json.length()-1);
					}
					
					if (json!=null&&json.length()>0) {
						if (!json.contains("\"list\"")) {
							h.sendEmptyMessage(-2);
							return;
						}
						// Passing type decides which isHasMore flag the parser updates.
						parseJson(json, questionList, type);
						if (type==5) {
							BelnotiaApplication.e_questionList = questionList;
						}else if (type==6) {
							BelnotiaApplication.c_questionList = questionList;
						}else{
							BelnotiaApplication.com_questionList = questionList;
						}
						h.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}
	/**
	 * Follows the same pattern as the reply parser: sets the isHasMore flag that matches type from
	 * "ispage" and appends one Question per "list" entry. plnum must parse as an int, or the whole
	 * parse throws.
	 */
	static void parseJson(String json, List<Question> list, int type) throws Exception {
		JSONObject object = new JSONObject(json);
		if (type==5) {
			BelnotiaApplication.isHasMore_e = object.getBoolean("ispage");
		}else if (type == 6){
			BelnotiaApplication.isHasMore_c = object.getBoolean("ispage");
		}else{
			BelnotiaApplication.isHasMore_com = object.getBoolean("ispage");
		}
		
		JSONArray array = object.getJSONArray("list");
		
		if (array!=null) {
			for (int i=0;i<array.length();i++){
				JSONObject o = (JSONObject) array.get(i);
				
				Question q = new Question();
				q.id = o.getString("id");
				q.commentCount = Integer.parseInt(o.getString("plnum"));
				q.content = o.getString("saytext");
				try {
					String temps = o.getString("fileaudio");
					// Uses the same duration|url format as reply audio, but entries with an empty
					// url are still added here.
					String[] as = temps.split(",");
					for (String a : as) {
						AudioInfo info = new AudioInfo();
						info.audioUrl = a.substring(a.indexOf("|")+1,a.length());
						info.duration = Integer.parseInt(a.substring(0,a.indexOf("|")));
						info.isMyAudio = false;
						q.questionAudio.add(info);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				try {
					String[] temps = o.getString("filepic").split(",");
					for (String imgPath : temps) {
						Log.i("url", imgPath);
						if (imgPath.length()==0) continue;
						q.questionImageUrl.add(imgPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				q.time = o.getString("newstime");
				q.userImage = o.getString("userpic");
				q.userName = o.getString("username");
				
				list.add(q);
			}
		}
	}
	
	/**
	 * Reads every image and audio file of q fully into memory on the calling thread. It then
	 * starts one POST thread for the text and one per file, all to ask.php, plus a final thread
	 * that joins them. A failure while reading the files happens before any thread starts and
	 * sends -1 directly.
	 */
	public static void releaseQuestion(final Question q,final Handler h){
		try {
			
			//collect the data to upload
			List<Data> datas = new ArrayList<Data>();
			int i;
			if (q.questionImageUrl!=null&&q.questionImageUrl.size()>0) {
				FileInputStream fis;
				for (i=0;i<q.questionImageUrl.size();++i) {
					fis = new FileInputStream(new File(q.questionImageUrl.get(i)));
					// available() is taken as the file size, so each file is read in one call into
					// an array of that length.
					byte[] bytes = new byte[fis.available()];
					fis.read(bytes);
					fis.close();
					
					Data data = new Data(); 
					data.data = bytes;
					data.type = "img";
					
					datas.add(data);
				}
			}
			
			if (q.questionAudio!=null&&q.questionAudio.size()>0) {
				FileInputStream fis;
				for (i=0;i<q.questionAudio.size();++i) {
					fis = new FileInputStream(new File(q.questionAudio.get(i).audioUrl));
					byte[] bytes = new byte[fis.available()];
					fis.read(bytes);
					fis.close();
					
					Data data = new Data(); 
					data.data = bytes;
					data.type = "audio";
					
					datas.add(data);
				}
			}
			final String baseParams;
			Calendar c = Calendar.getInstance();
			// baseParams gives every part of one question the same time value and the user's
			// phone, taken from the first getData_user entry. The time fields are concatenated
			// without padding, so hour 9, minute 5 and second 30 become "9530".
			baseParams = "time="+c.get(Calendar.YEAR)+c.get(Calendar.MONTH)+c.get(Calendar.DAY_OF_MONTH)+c.get(Calendar.HOUR_OF_DAY)+c.get(Calendar.MINUTE)+c.get(Calendar.SECOND)+"&username="+URLEncoder.encode(String.valueOf(BelnotiaApplication.mApplication.getData_user().get(0).get("phone")), "UTF-8");
			final List<Thread> uploads = new ArrayList<Thread>();
			// A one-element array lets the anonymous threads set a shared flag; any failed upload,
			// or an interrupt while joining, sets it.
			final boolean[] failed = new boolean[1];
			//upload text fist
			uploads.add(new Thread(){
				public void run(){
					try {
						HttpURLConnection conn = getConnect(urlPath+"e/extend/android/ask.php");
						OutputStream os = conn.getOutputStream();
						os.write(baseParams.getBytes());
						if (q.content!=null&&q.content.length()>0) {
							os.write(("&content="+URLEncoder.encode(q.content, "UTF-8")).getBytes());
						}
						os.flush();
						os.close();
						closeConnect(conn);
					} catch (Exception e) {
						e.printStackTrace();
						failed[0] = true;
					}
				}
			});
			//upload datas
			if (datas.size()>0) {
				for (final Data data : datas) {
					uploads.add(new Thread(){
						public void run(){
							try {
								HttpURLConnection conn = getConnect(urlPath+"e/extend/android/ask.php");
								OutputStream os = conn.getOutputStream();
								// Each file part is sent as baseParams, then &type=, then the raw
								// bytes written unencoded right after the name.
								os.write((baseParams+PARAM_SEPARATOR).getBytes());
								os.write((data.type+VALUE_SEPARATOR).getBytes());
								os.write(data.data);
								os.flush();
								os.close();
								closeConnect(conn);
							} catch (Exception e) {
								e.printStackTrace();
								failed[0] = true;
							}
						}
					});
				}
			}
			// All uploads start together, so the text post is first only in the list, not
			// necessarily at the server.
			for (Thread upload : uploads) {
				upload.start();
			}
			// reports once every upload has ended: the last reply, or -1 if one failed
			new Thread(){
				public void run(){
					try {
						for (Thread upload : uploads) {
							upload.join();
						}
					} catch (InterruptedException e) {
						failed[0] = true;
					}
					if (failed[0]) {
						h.sendEmptyMessage(-1);
						return;
					}
					Message msg = new Message();
					// strs holds whichever response closeConnect read last, because each call
					// overwrites it.
					msg.obj = strs;
					msg.what = 0;
					
					h.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			h.sendEmptyMessage(-1);
		}
	}
	/**
	 * Prepares a POST connection with output enabled and a 60-second connect timeout. It does not
	 * connect, so the caller writes a body or calls connect next.
	 */
	private static HttpURLConnection getConnect(String urlStr) throws Exception{
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(60000);
		conn.setDoOutput(true);
		return conn;
	}
	/**
	 * Reads the full response into strs line by line, adding "\n" after each line, then
	 * disconnects. Being synchronized on the class keeps two threads from interleaving their
	 * appends to strs. Reading the input stream is also what sends the request.
	 */
	private static synchronized void closeConnect(HttpURLConnection conn) throws Exception{
		InputStream ins = conn.getInputStream();
		
		String line;
		strs = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
		while ((line=reader.readLine())!=null) {
			strs += line+"\n";
		}
		ins.close();
		conn.disconnect();
	}
	/** Uploads a question with its images and audio as multipart form data. */
	public static void upload(final Question q,final Handler h){
		// Sends q as one multipart POST: each image as an "img[]" part, each audio file as
		// "audio[]", the content and user token Base64-encoded, and ttid. Success means only that
		// execute returned, since the response is not examined. Sends 0, or -1 on an exception.
		new Thread(){
			@Override
			public void run(){
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(urlPath+"e/extend/android/ask.php");
					
					MultipartEntity reqEntity = new MultipartEntity();
					FileBody file;
					for (String path : q.questionImageUrl) {
						file = new FileBody(new File(path));
						reqEntity.addPart("img[]", file);
					}
					
					for (AudioInfo audio : q.questionAudio) {
						file = new FileBody(new File(audio.audioUrl));
						reqEntity.addPart("audio[]", file);
					}
					
					String content = q.content;
					if (content!=null&&content.length()>0) {
						// Base64.DEFAULT wraps long output with line breaks, so the encoded
						// content can span several lines.
						StringBody descript = new StringBody(Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
						reqEntity.addPart("content", descript);
					}
					StringBody token = new StringBody(Base64.encodeToString(BelnotiaApplication.mApplication.getTokenuser().getBytes(), Base64.DEFAULT));
					reqEntity.addPart("token", token);
					StringBody ttid = new StringBody(q.ttid+"");
					reqEntity.addPart("ttid", ttid);
					
					httppost.setEntity(reqEntity);
					
					httpclient.execute(httppost);
					h.sendEmptyMessage(0);
					return;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}
	public static void releaseReply(final Reply r,final Handler h){
		// Uses the same multipart scheme as upload, sent to askpl.php. The text goes under
		// "saytext" and the question id under "id"; replyTo is sent unencoded as "repid", and only
		// when it is set.
		new Thread(){
			@Override
			public void run(){
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(urlPath+"e/extend/android/askpl.php");
					
					MultipartEntity reqEntity = new MultipartEntity();
					FileBody file;
					for (String path : r.imgs) {
						file = new FileBody(new File(path));
						reqEntity.addPart("img[]", file);
					}
					
					for (AudioInfo audio : r.audios) {
						file = new FileBody(new File(audio.audioUrl));
						reqEntity.addPart("audio[]", file);
					}
					
					if (r.content!=null&&r.content.length()>0) {
						StringBody descript = new StringBody( Base64.encodeToString(r.content.getBytes(), Base64.DEFAULT));
						reqEntity.addPart("saytext", descript);
					}
					StringBody token = new StringBody(Base64.encodeToString(BelnotiaApplication.mApplication.getTokenuser().getBytes(), Base64.DEFAULT));
					reqEntity.addPart("token", token);
					StringBody id =  new StringBody(r.questionId+"");
					reqEntity.addPart("id", id);
					if (r.replyTo!=null) {
						String temp = r.replyTo;
						StringBody replyTo = new StringBody(temp);
						reqEntity.addPart("repid", replyTo);
					}
					
					httppost.setEntity(reqEntity);
					
					httpclient.execute(httppost);
					h.sendEmptyMessage(0);
					return;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}
/**
 * Posts one picture file as "userpic", together with pictoken and a fixed "t" value, to httppath.
 * On a completed request it sends index with a fixed text; on an exception it sends -1.
 */
public static void uploadpic(final String picpath,final Handler h,final String httppath,final String pictoken,final int index){
		
		
		new Thread(){
			@Override
			public void run(){
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(httppath);
					
					MultipartEntity reqEntity = new MultipartEntity();
					FileBody file;
					file = new FileBody(new File(picpath));
					reqEntity.addPart("userpic", file);
					
					StringBody descript = new StringBody( pictoken);
					StringBody typeBody =  new StringBody("memberedit_pic");
					reqEntity.addPart("token", descript);
					reqEntity.addPart("t", typeBody);
				
					
					httppost.setEntity(reqEntity);
					
					httpclient.execute(httppost);
					h.sendMessage(h.obtainMessage(index, "发送成功"));
					return;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(-1);
			}
		}.start();
	}
/**
 * Downloads picurl and decodes it into a Bitmap sent with what = index. Non-200 replies and
 * exceptions send nothing; a body that is not a decodable image sends a null Bitmap.
 */
public static void internetpic(final Handler h,final int index,final String picurl){
	
	
	new Thread(){
		@Override
		public void run(){
			try {
				URL path = new URL(picurl);
				HttpURLConnection connection = (HttpURLConnection) path
						.openConnection();
				int code = connection.getResponseCode();
				if (code == 200) {
					InputStream in = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					h.sendMessage(h.obtainMessage(index, bitmap));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}.start();
}
/**
 * GETs yamurl and sends the body text with what = index. Unlike internet, it sets no timeout and
 * reports no failures.
 */
public static void internetyzm(final String yamurl, final Handler handler,
		final int index) {
	Log.d("jin", yamurl);
	new Thread() {
		@Override
		public void run() {
			try {
				URL path = new URL(yamurl);
				HttpURLConnection connection = (HttpURLConnection) path
						.openConnection();
				int code = connection.getResponseCode();
				if (code == 200) {
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream bb = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = in.read(buffer)) != -1) {
						bb.write(buffer, 0, len);
					}
					String json = new String(bb.toByteArray());
					handler.sendMessage(handler.obtainMessage(index,
							json));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}.start();
		}
	/**
	 * Downloads update_link into belnotia.apk in the user folder under the cache path. It sends a
	 * 201 message after every chunk, then the file's path with what = code when done; failures
	 * send 404 with a fixed text.
	 */
	public static void loadupdate(final int code,final String update_link,final Handler handler) {
		new Thread() {
			private InputStream in;

			@Override
			public void run() {
				try {
					Log.d("jin", update_link);
					URL path = new URL(update_link);
					HttpURLConnection connection = (HttpURLConnection) path
							.openConnection();
				
					System.out.println("connection.getResponseCode():" + connection.getResponseCode() + "::"
							+ connection.getDate());
					// getContentLength returns -1 when the server sends no length, so a receiver
					// of the 201 progress messages has to allow for that.
					int conLength = connection.getContentLength();
					if (connection.getResponseCode() == 200) {
						in = connection.getInputStream();
						File file = new File(BelnotiaApplication.cachepath
								+ "/user", "belnotia.apk");
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[1024 * 10];

						int num = 0;
						int len = -1;
						while ((len = in.read(buffer)) != -1) {

							num += len;
							System.out.println("num:::" + num + ":::::::"
									+ len + ":::::"
									+ file.getAbsoluteFile().length());
							out.write(buffer, 0, len);
							// 201: download progress, arg1 = total length, obj = bytes received so far
							handler.sendMessage(handler.obtainMessage(
									201,
									conLength, 2, num));

						}
						out.close();
						System.out.println("文件的路径:"
								+ file.getAbsolutePath());
						handler.sendMessage(handler
								.obtainMessage(code, file
										.getAbsoluteFile().toString()));
					}
				} catch (MalformedURLException e) {
					handler.sendMessage(handler
							.obtainMessage(404, "更新失败，请检查网络连接"));
				} catch (IOException e) {
					handler.sendMessage(handler
							.obtainMessage(404, "更新失败，请检查网络连接"));
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.out.println("下载完成");
				}
			}
		}.start();
	}
/**
 * Clears the shared bookInfo list before fetching, so it is empty while loading and stays empty on
 * failure. It then fills the list from "kcdata" for tid and sends 0, or -1 on failure.
 */
public static void getBookInfo(final int tid, final Handler h){
	new Thread(){
		@Override
		public void run(){
			List<Subject> list = BelnotiaApplication.bookInfo;
			list.clear();
			try {
				String path = urlPath+"e/extend/android/?t=yueke&tid="+tid;
				String json = getJson(path);
				
				if (json!=null&&json.length()>0) {
					parseBookInfo(json, list);
					BelnotiaApplication.bookInfo = list;
					h.sendEmptyMessage(0);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			h.sendEmptyMessage(-1);
		}
	}.start();
}

/**
 * title and infoid are required, while each of the three prices is optional and keeps the
 * Subject's default when missing or not an integer.
 */
private static void parseBookInfo(String json, List<Subject> list)
		throws Exception {
	JSONObject object = new JSONObject(json);
	
	JSONArray array = object.getJSONArray("kcdata");
	
	if (array!=null) {
		for (int i=0;i<array.length();i++){
			JSONObject o = (JSONObject) array.get(i);
			Subject s = new Subject();
			s.name = o.getString("title");
			s.infoId = Integer.parseInt(o.getString("infoid"));
			try {
				s.t_price = Integer.parseInt(o.getString("lssm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				s.stu_price = Integer.parseInt(o.getString("xssm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				s.con_price = Integer.parseInt(o.getString("xsdd"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			list.add(s);
		}
	}
}
	
	/**
	 * Blocking GET that returns the body joined line by line with "\n" after each line, so a
	 * non-empty result always ends in a newline and an empty body gives "". Every caller shown
	 * runs it on a background thread.
	 */
	public static String getJson(String path)throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		InputStream ins = conn.getInputStream();
		
		String line;
		String json = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
		while ((line=reader.readLine())!=null) {
			json += line+"\n";
		}
		return json;
	}

/**
 * Fetches the user's orders by token and sorts them into the shared order lists. Sends 0 after
 * parsing, even when there are no orders, and -1 on any exception.
 */
public static void getOrders(int type, final Handler h){
	new Thread(){
		@Override
		public void run(){
			try {
				String path = urlPath+"e/extend/android/?t=orderlist&token="+URLEncoder.encode(BelnotiaApplication.mApplication.getTokenuser(), "UTF-8");
				String json = getJson(path);
				
				if (json.length()>1) {
					json = json.substring(0,json.length()-1);
				}
				List<Order> tmpList = parseJson(json);
				if (tmpList!=null) {
					// The four lists are cleared together, so each fetch replaces their contents
					// completely.
					BelnotiaApplication.orderList.clear();
					BelnotiaApplication.order_payList.clear();
					BelnotiaApplication.order_inList.clear();
					BelnotiaApplication.order_endList.clear();
					for (Order o : tmpList) {
						// Status 1 goes to the pay list, STATUS_COMPLETE to the end list and the
						// two confirm states to the in list. Status 5 is only logged, and every
						// status except 5 also goes into orderList.
						if (o.status==1) {
							BelnotiaApplication.order_payList.add(o);
						}else if (o.status==Order.STATUS_COMPLETE) {
							BelnotiaApplication.order_endList.add(o);
						}else if (o.status==Order.STATUS_T_CONFIRM||o.status==Order.STATUS_S_CONFIRM) {
							BelnotiaApplication.order_inList.add(o);
						}else if (o.status==5) {
							Log.i("", "订单已取消:"+o.orderNum);
						}
						if (o.status!=5) {
							BelnotiaApplication.orderList.add(o);
						}
					}
				}
				h.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(-1);
			}
		}
	}.start();
}
/**
 * Builds a fresh list from "data". Entries carrying a "lanjie" value are added to checkingOrders
 * and skipped. When "lanjie" is missing, the inner try throws and the entry falls through to order
 * parsing. A bad field in any other value skips just that one entry.
 */
private static List<Order> parseJson(String json)throws Exception{
	List<Order> list = new ArrayList<Order>();
	JSONObject object = new JSONObject(json);
	
	JSONArray array = object.getJSONArray("data");
	
	if (array!=null) {
		BelnotiaApplication.checkingOrders.clear();
		for (int i=0;i<array.length();i++){
			try {
				JSONObject o = (JSONObject) array.get(i);
				
				try{
					String temp = o.getString("lanjie");
					// getString throws on a missing key instead of returning null, so this branch
					// runs whenever the key exists.
					if (temp!=null) {
						BelnotiaApplication.checkingOrders.add(temp);
						continue;
					}
				}catch(Exception e){}
				
				Order order = new Order();
				// The server's "type" is shifted up by one, so type 0 becomes status 1, the pay
				// state in getOrders.
				order.status = Integer.parseInt(o.getString("type"))+1;
				order.orderNum = o.getString("number");
				order.userName = o.getString("name");
				order.userImgPath = o.getString("userpic");
				order.className = o.getString("kcstr");
				order.classType = o.getString("style");
				order.price = Integer.parseInt(o.getString("price"));
				order.orderTime = o.getString("ordertime");
				order.userSort = Integer.parseInt(o.getString("sex"));
				order.tid = Integer.parseInt(o.getString("tid"));
				
				list.add(order);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	return list;
}
/**
 * Sends the cancel request with the order number, the URL-encoded reason and the token in the
 * query string; getConnect sets POST but no body is written. The reply is stored in strs, and 0 is
 * sent once it has been read, or -1 on any exception.
 */
public static void CancelOrder(final String orderNum,final String reason,final Handler h){
	new Thread(){
		@Override
		public void run(){
			try {
				String path = urlPath+"e/extend/android/?t=dieorder&number="+orderNum+"&qx_content="+
								URLEncoder.encode(reason,"utf-8")+"&token="+URLEncoder.encode(BelnotiaApplication.mApplication.getTokenuser(),"utf-8");
				HttpURLConnection conn = Internet.getConnect(path);
				conn.connect();
				closeConnect(conn);
				h.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(-1);
			}
		}
	}.start();
}
/**
 * Uses the same query-only POST as CancelOrder, this time to set an order's state.
 */
public static void changeOrderState(final Handler h,final int state,final String orderNum){
	new Thread(){
		@Override
		public void run(){
			try {
				String path = urlPath+"e/extend/android/?t=order_set&token="+URLEncoder.encode(BelnotiaApplication.mApplication.getTokenuser(), "UTF-8")+"&number="+orderNum+"&state="+state;
				HttpURLConnection conn = Internet.getConnect(path);
				conn.connect();
				closeConnect(conn);
				h.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(-1);
			}
		}
	}.start();
}
/**
 * Holds one file's bytes and the form field name under which releaseQuestion sends them.
 */
static class Data{
	byte[] data;
	String type;
}

}
