/*
 * Shows a conversation screen between the author of a post and the signed-in user. The post is
 * shown as a header above a chat-style reply list, and the user can answer with typed text and/or
 * one voice recording. Setup runs in onCreate: the views are wired, the header is filled from the
 * shared post, and a timer re-fetches the replies every five seconds. Each fetch runs on a
 * background thread, and the results reach the UI through Handler messages. Recording is driven by
 * a small state machine, recordState, kept in step by micHandler, changeInputHandler, saveHandler
 * and proHandler. The draft reply being built is held in re, and releaseReply posts it.
 */
package com.belnotia.english.talk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Post;
import com.belnotia.english.constant.Reply;
import com.android.belnotia.activity.ImagePagerActivity;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.postdetail.QuestionDetailActivity;
import com.belnotia.english.reply.ReplyActivity;
import com.belnotia.english.utils.AudioPlayUtil;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.RecordUtil;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.belnotia.english.view.AudioViewLayout.AudioInfo;
import com.android.belnotia.activity.view.NoScrollGridView;
import com.android.belnotia.activity.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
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
 * Also acts as the pull-to-refresh listener of the XListView, so a pull down triggers the same
 * getComments fetch as the timer.
 */
public class TalkActivity extends Activity implements XListView.IXListViewListener {

	
	/**
	 * 最多录音时间：120秒
	 * */
	private static final int TOTAL_AUDIO_DUTRATION = 120;
	
	
	
	/**
	 * Replies in display order, oldest first after parseRJson reverses the server array. This list
	 * is rebuilt on a background thread, so the adapter draws from its own copy instead.
	 */
	List<ReplyActivity.Re> list = new ArrayList<ReplyActivity.Re>();
	/**
	 * Created during field initialisation, so it exists before initView attaches it to the list
	 * view.
	 */
	Adapter adapter = new Adapter();
	/**
	 * Holds a reference to the post object stored in QuestionDetailActivity, not a copy. Count and
	 * flag changes made here are therefore seen wherever that static field is read.
	 */
	Post post = QuestionDetailActivity.post;
	/**
	 * The draft reply. Its content mirrors the text box, and its audios list holds at most the one
	 * saved recording that releaseReply uploads.
	 */
	Reply re = new Reply();
	XListView content;
	private View questionV;
	View replyV;
	View replyRecordV;
	ImageView recordImgV;
	TextView micPromptTv,resetRecordTv;
	/** 头像 */
	private ImageView userImgV;
	/** 用户名 */
	private TextView userNameTv;
	/** 时长 */
	private TextView timeTv;
	/** 收听次数 */
	private TextView listenCountTv;

	private TextView contentTv;
	/**
	 * 提问区 跟读区
	 * */
	private TextView commentCountTv;
	/**
	 * 赞
	 * */
	private TextView praiseCountTv;
	private ImageView praiseImgV;
	/**
	 * 对话区 评论区
	 * */
	private TextView commentTv;
	private ImageView nationalityImgV;
	/**
	 * Current step of the recording cycle, always one of the constants below. It is mostly set
	 * through micHandler messages whose codes 0 to 3 happen to match these values.
	 */
	int recordState = 0;
	/**
	 * Cycle: STATE_INIT, tap to STATE_RECORDING, tap to stop and save, then STATE_RECORDED. From
	 * there a tap plays the clip (STATE_PLAYING), and another tap stops it and returns to
	 * STATE_RECORDED.
	 */
	final int STATE_INIT = 0,STATE_RECORDING = 1,STATE_RECORDED = 2,STATE_PLAYING = 3;

	private ImageView pinglun;
	private NoScrollGridView gridView;
	private AudioViewLayout audioView;
	private ImageView showOrHideMicImgV,changeInputImgV;
	private EditText reply_contentEt;
	private View zanLayout;
	private View useful;
	private View recommendV;
	ProgressDialog dialog,pDialog;
	RecordUtil recordUtil;
	boolean ispage = true;
	int page = 0;
	boolean refreshing = false;
	/**
	 * Used to hide or show the soft keyboard whenever the input mode switches between voice and
	 * text.
	 */
	InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_reply);
		initView();
		init();
		// Polls for new replies immediately and then every 5000 ms. The polling only ends when
		// onDestroy cancels the timer.
		timer.schedule(task, 0, 5000);
	}

	/** 初始化视图及输入区域 */
	private void initView() {
		replyV = findViewById(R.id.reply_releaseV);
		replyRecordV = findViewById(R.id.reply_recordLayout);
		micPromptTv = (TextView) findViewById(R.id.reply_micPromptTv);
		resetRecordTv = (TextView) findViewById(R.id.reply_resetTv);
		recordImgV = (ImageView) findViewById(R.id.reply_record);
		
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();

					}
				});
		
		// Names longer than 6 characters are cut to their first 5 plus "..". For example,
		// "Alexander" becomes "Alexa..", while a 6-character name is kept whole.
		String name1 = post.userName;
		if(name1.length()>6){
			name1 = name1.substring(0,5)+"..";
		}
		// Reads the nickname from the first entry of the application's user data, which assumes
		// that data has been loaded.
		String name2 = MyApplication.mApplication.getData_user().get(0).get("Nickname").toString();
		if(name2.length()>6){
			name2 = name2.substring(0,5)+"..";
		}
		// The title reads "<post author>跟<current user>的对话", using the shortened names.
		String title = name1+"跟"+name2+"的对话";
		((TextView)findViewById(R.id.titles)).setText(title);
		
		content = (XListView) findViewById(R.id.content);
		// Every fetch already requests the whole thread in one call, so only pull-to-refresh is
		// enabled and load-more is left off.
		content.setPullLoadEnable(false);
		content.setPullRefreshEnable(true);
		content.setXListViewListener(this);
		
		questionV = LayoutInflater.from(this).inflate(
				R.layout.english_question_detail_question, null);
		// The post is shown with the layout used on the question detail screen, minus its replies
		// section. The whole view is then added as a non-clickable header row of the list.
		questionV.findViewById(R.id.replys).setVisibility(View.GONE);
		nationalityImgV = (ImageView) questionV
				.findViewById(R.id.post_list_item_nationalityTv);
		commentCountTv = (TextView) questionV.findViewById(R.id.comment);
		pinglun = (ImageView)questionV.findViewById(R.id.pinglun);
		
		praiseCountTv = (TextView) questionV
				.findViewById(R.id.post_list_item_praiseCountTv);
		
		praiseImgV = (ImageView)questionV.findViewById(R.id.zan);
		
		
		recommendV = questionV.findViewById(R.id.recommedV);
		questionV.setOnClickListener(null);
		content.addHeaderView(questionV);

		userImgV = (ImageView) questionV
				.findViewById(R.id.post_list_item_userImgV);

		userNameTv = (TextView) questionV
				.findViewById(R.id.post_list_item_userNameTv);

		timeTv = (TextView) questionV
				.findViewById(R.id.post_list_item_timeTv);
		listenCountTv = (TextView) questionV
				.findViewById(R.id.post_list_item_listenCountTv);
		commentTv = (TextView) questionV
				.findViewById(R.id.post_list_item_replyCountTv);
		contentTv = (TextView) questionV
				.findViewById(R.id.post_list_item_content);
		gridView = (NoScrollGridView) questionV
				.findViewById(R.id.post_imgsV);
		audioView = (AudioViewLayout) questionV
				.findViewById(R.id.post_audioV);
		content.setAdapter(adapter);
		
		showOrHideMicImgV = (ImageView) findViewById(R.id.reply_showOrHideMicImgV);
		changeInputImgV = (ImageView) findViewById(R.id.reply_changeInputImgV);
		reply_contentEt = (EditText) findViewById(R.id.replyEt);
		// Keeps re.content in step with the text box on every edit, so back() and the send button
		// see the current draft.
		reply_contentEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The input-switch icon shows only while the box is empty. Typing hides it, and
				// clearing the text brings it back.
				changeInputImgV.setVisibility(View.VISIBLE);
				if(s != null){
					re.content = s.toString();
					if(re.content.length()>0){
						changeInputImgV.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		// Toggles between voice and keyboard input, with recording tracking which mode is active.
		// Leaving voice mode mid-recording throws the take away. Leaving it while idle or playing
		// only stops playback and shows the saved clip's duration, if there is one.
		changeInputImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(recording){//输入模式切换为键盘，这时应停止录音
					if(recordState == STATE_RECORDING){//正在录音
						recordUtil.stop();
						recordUtil.reset();
						recordState = STATE_INIT;
						micPromptTv.setText("点击录音");
						recordImgV.setBackgroundResource(R.drawable.record_init);
					}else{
						// This null check matters because recordUtil is created lazily on the
						// first tap of the record button.
						if(recordUtil != null){
							recordUtil.stop();
							if(recordUtil.audio!=null){
								micPromptTv.setText(recordUtil.audio.duration + "''/"+TOTAL_AUDIO_DUTRATION+"''");
							}else{
								micPromptTv.setText("点击录音");
							}
						}
					}
					// Message 2 hides the recording panel, shows the text box and raises the
					// keyboard.
					changeInputHandler.sendEmptyMessage(2);
					recording = false;
				}else{
					changeInputHandler.sendEmptyMessage(1);
					recording = true;
				}
			}
		});
		
		// Collapses the recording panel (message 3) if it is open. Otherwise it switches back to
		// voice mode (message 1).
		showOrHideMicImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int isShow = replyRecordV.getVisibility();
				if(isShow == View.VISIBLE){//语音录制区可见，这时应将其关闭
					changeInputHandler.sendEmptyMessage(3);
				}else{//语音录制区不可见，这时应切换为语音录制模式
					changeInputHandler.sendEmptyMessage(1);
				}
			}
		});
		
		// Discards the saved clip. Clearing re.audios removes it from the draft, and message 0
		// returns the control to the "点击录音" state.
		resetRecordTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeInputImgV.setVisibility(View.VISIBLE);
				AudioPlayUtil.stop();
				recordUtil.stop();
				re.audios.clear();
				recordUtil.reset();
				micHandler.sendEmptyMessage(0);
			}
		});
		
		// Each tap advances the recording state machine based on recordState. It first collapses
		// the panel, hides the keyboard and stops any other playback so only one audio source is
		// active.
		recordImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeInputHandler.sendEmptyMessage(3);
				changeInputHandler.sendEmptyMessage(4);
				Util.stopPlaying();
				audioView.stopPlay(-1);

				changeInputImgV.setVisibility(View.INVISIBLE);
				/**
				 * 录音功能
				 * */
				Log.i("", "state = "+recordState);
				// The recorder is created on first use and reports back through micHandler.
				if(recordUtil == null){
					recordUtil = new RecordUtil(TalkActivity.this);
					recordUtil.setHandler(micHandler);
				}
				// Starts a fresh take. proHandler receives the elapsed seconds while recording,
				// and message 3 switches the control to STATE_RECORDING.
				if(recordState == STATE_INIT){
					recordUtil.reset();
					recordUtil.record(proHandler);
					micHandler.sendEmptyMessage(3);
				}else if(recordState == STATE_RECORDING){
					// A take shorter than 1 second is discarded and the state returns to
					// STATE_INIT. The daojishi call is passed the button.
					if(recordUtil.duration<1){
						MainActivity.mActivity.daojishi(recordImgV);
						Util.Toast.makeText(TalkActivity.this, "录音时间太短", Util.Toast.LENGTH_SHORT).show();
						micHandler.sendEmptyMessage(STATE_INIT);
						recordUtil.stop();
						recordUtil.reset();
					}else{
						// The progress dialog stays up until saveHandler dismisses it. Message 2
						// sets STATE_PLAYING only until a successful save moves the state to
						// STATE_RECORDED.
						dialog = new ProgressDialog(TalkActivity.this);
						dialog.show();
						recordUtil.stop();
						recordUtil.saveFile(saveHandler);
						micHandler.sendEmptyMessage(2);
					}
				}else if(recordState == STATE_RECORDED){
					// Stops other playback first so the preview is the only audio playing.
					AudioPlayUtil.stop();
					// During preview, each message's what value is shown as the elapsed seconds,
					// for example "7''/120''".
					recordUtil.play(new Handler(){

						@Override
						public void handleMessage(Message msg) {
							micPromptTv.setText(msg.what+"''/"+TOTAL_AUDIO_DUTRATION+"''");
						}
					});
					micHandler.sendEmptyMessage(2);
				}else if(recordState == STATE_PLAYING){
					// Stopping a preview goes back to STATE_RECORDED through message 1, which
					// reads recordUtil.audio.
					recordUtil.stop();
					micHandler.sendEmptyMessage(1);
				}
			}
		});
		
		// Sending checks three things in order: the user is logged in, the user has a nickname,
		// and the draft is not empty. Only then is a progress dialog shown and the upload started.
		replyV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean isLogin = MyApplication.mApplication.isIslogin();
				if (!isLogin) {
					Util.Toast.makeText(TalkActivity.this, "请先登陆",
							Util.Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(TalkActivity.this, Login.class);
					MyApplication.mApplication.setBack(13);
					startActivity(intent);
				} else if (TextUtils.isEmpty(MyApplication.mApplication.getData_user().get(0).get("Nickname").toString())) {
					Util.Toast.makeText(TalkActivity.this, "请先到个人中心完善资料",
							Util.Toast.LENGTH_SHORT).show();
				}else {
					Editable e=reply_contentEt.getText();
					
					if(e!=null){
						re.content = e.toString();
					}
					
					// A reply needs either a recording or non-empty text. Either one alone is
					// enough.
					if(re.audios.size() == 0 && (re.content == null || re.content.length() == 0)){
						Util.Toast.makeText(TalkActivity.this, "请填写回复内容。", Util.Toast.LENGTH_SHORT).show();
					}else{
						pDialog = new ProgressDialog(TalkActivity.this);
						pDialog.setCancelable(true);
						pDialog.setCanceledOnTouchOutside(false);
						pDialog.show();
						
						releaseReply();
					}
				}
			}
		});

		// The screen opens in voice-input mode, which matches the initial value of recording
		// (true).
		changeInputHandler.sendEmptyMessage(1);
	}

	/** 初始化功能 */
	private void init() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(post.userImage, userImgV);

		if (!TextUtils.isEmpty(post.nationalityImg)) {
			
			ImageLoader.getInstance().displayImage(post.nationalityImg,
					nationalityImgV);
			nationalityImgV.setVisibility(View.VISIBLE);
		} else {
			nationalityImgV.setVisibility(View.GONE);
		}
		if (post.isRecommend) {// 是否是推荐内容
			recommendV.setVisibility(View.VISIBLE);
		} else {
			recommendV.setVisibility(View.GONE);
		}
		// Without a scene, the duration is shown in grey. With a scene, the scene text is shown in
		// a yellow badge instead.
		if (TextUtils.isEmpty(post.scene)) {// 不存在场景时，显示录音时间
			timeTv.setText(post.time + "");
			timeTv.setTextColor(0xff666666);
			timeTv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_rectange_shapge_666666));
		} else {
			timeTv.setTextSize(13);
			timeTv.setPadding(3, 3, 3, 3);
			timeTv.setTextColor(0xffff9900);
			timeTv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_rectange_shapge_yellow));
			timeTv.setText(post.scene);
		}

		
		// Label shows the comment count, for example "跟读 (5)".
		commentCountTv.setText("跟读 ("+post.commentCount+")");

		TextView activityNameTv = (TextView) questionV.findViewById(R.id.post_list_item_activityTv);
		activityNameTv.setText(post.userName);

		userNameTv.setText(post.userName);
		contentTv.setText(post.content);

		praiseCountTv.setText(post.praiseCount + "");
		zanLayout = questionV.findViewById(R.id.zanLayout);
		// The liked state is styled from post.isPraise so it matches any like made earlier on
		// another screen.
		if(post.isPraise){//已经赞过了
			zanLayout.setBackgroundResource(R.drawable.round_pl_pressed);
			praiseCountTv.setTextColor(0xffffffff);
			praiseImgV.setImageResource(R.drawable.zan_pressed);
		}else{
			zanLayout.setBackgroundResource(R.drawable.round_pl_unpressed);
			praiseCountTv.setTextColor(0xff999999);
			praiseImgV.setImageResource(R.drawable.zan);
		}
		// Liking works once per post. The server is told, the count is bumped locally without
		// waiting for a reply, and a confirmation dialog is shown.
		zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mActivity.daojishi(zanLayout);
				boolean isLogin = MyApplication.mApplication.isIslogin();
				if (!isLogin) {
					Util.Toast.makeText(null, "请先登陆", Util.Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(TalkActivity.this, Login.class);
		            MyApplication.mApplication.setBack(13);
					startActivity(intent);
				}else{
					if(post.isPraise){
						Util.Toast.makeText(null, "你已经赞过了，亲！", Util.Toast.LENGTH_SHORT).show();
					}else{
						// The post id is kept as a string and parsed to int for the call. A
						// non-numeric id would throw NumberFormatException at this point.
						Internet.praisePost(Integer.parseInt(post.id));
						post.isPraise = true;
						post.praiseCount ++;
						zanLayout.setBackgroundResource(R.drawable.round_pl_pressed);
						praiseCountTv.setTextColor(0xffffffff);
						praiseCountTv.setText(post.praiseCount+"");
						praiseImgV.setImageResource(R.drawable.zan_pressed);
					
		                QuestionDetailActivity.MyDialog d = new QuestionDetailActivity.MyDialog(TalkActivity.this, R.style.selectorDialog);
		                d.setCanceledOnTouchOutside(false);
		                d.show();
					}
				}
			}
			
		});

		useful = questionV.findViewById(R.id.useful);
		if(post.IsOnclick){//已经点过有用了
			useful.setBackgroundResource(R.drawable.round_pl_pressed);
			commentTv.setTextColor(0xffffffff);
			pinglun.setImageResource(R.drawable.ok2);
		}else{
			useful.setBackgroundResource(R.drawable.round_pl_unpressed);
			commentTv.setTextColor(0xff999999);
			pinglun.setImageResource(R.drawable.ok1);
		}
		// The "useful" vote follows the same pattern as the like. The dialog tells the user their
		// place in the count, for example "你是第 8 个觉得有用的人！" after the count goes from 7 to 8.
		useful.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mActivity.daojishi(zanLayout);
				boolean isLogin = MyApplication.mApplication.isIslogin();
				if (!isLogin) {
					Util.Toast.makeText(null, "请先登陆", Util.Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(TalkActivity.this, Login.class);
					MyApplication.mApplication.setBack(13);
					startActivity(intent);
				}else{
					if(post.IsOnclick){
						Util.Toast.makeText(null, "这个帖子很有用！", Util.Toast.LENGTH_SHORT).show();
					}else{
		                Internet.usefulPost(Integer.parseInt(post.id));
		                post.IsOnclick = true;
						post.usefulCount ++;
						useful.setBackgroundResource(R.drawable.round_pl_pressed);
						commentTv.setTextColor(0xffffffff);
						commentTv.setText(post.usefulCount+"");
						pinglun.setImageResource(R.drawable.ok2);
						
		                QuestionDetailActivity.MyDialog d = new QuestionDetailActivity.MyDialog(TalkActivity.this, R.style.selectorDialog, "你是第 "+post.usefulCount+" 个觉得有用的人！", R.drawable.ok3);
		                d.setCanceledOnTouchOutside(false);
		                d.show();
					}
				}
			}
		});

		// Tapping a thumbnail opens the full image pager at the tapped index.
		if (post.images.size() > 0) {// 显示图片列表
			gridView.setVisibility(View.VISIBLE);
			QuestionDetailActivity.GridAdapter questionAdapter = new QuestionDetailActivity.GridAdapter(this, null, post.images);
			gridView.setAdapter(questionAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					imageBrower(arg2, post.images);

				}
			});
		}
		// Only the first audio attached to the post is shown and can be played.
		if (post.audios.size() > 0) {// 显示语音播放

			audioView.setVisibility(View.VISIBLE);
			audioView.setAudios(post.audios.get(0),true);
			audioView
					.setListener(new AudioViewLayout.OnClickListener() {

						@Override
						public void clickAudio(AudioInfo audio) {
							// Before the post audio plays, any draft recording or preview is
							// stopped. An unfinished recording is dropped to STATE_INIT, and a
							// preview falls back to STATE_RECORDED.
							changeInputHandler.sendEmptyMessage(3);
							changeInputHandler.sendEmptyMessage(4);
							if(recordUtil != null){
								recordUtil.stop();
								recordUtil.reset();
								if(recordState == STATE_RECORDING){
									recordState = STATE_INIT;
									micPromptTv.setText("点击录音");
									resetRecordTv.setVisibility(View.INVISIBLE);
									recordImgV.setBackgroundResource(R.drawable.record_init);
								}else if(recordState == STATE_PLAYING){
									micPromptTv.setText(recordUtil.audio.duration+"''/"+TOTAL_AUDIO_DUTRATION+"''");
									recordState = STATE_RECORDED;
									resetRecordTv.setVisibility(View.VISIBLE);
									recordImgV.setBackgroundResource(R.drawable.record_play);
								}
							}
							// Util.audioPath holds whichever clip is currently playing. A tap on
							// the playing clip stops it, while a tap on any other clip counts a
							// listen and starts playback.
							if (Util.audioPath != null
									&& Util.audioPath
											.equals(audio.audioUrl)) {

								audioView
										.stopPlay(-1);
								Util.stopPlaying();
							} else {
								// The listen count is raised locally and reported to the server on
								// every new start of playback, not just the first one.
								post.listenCount++;
								listenCountTv.setText(post.listenCount + "");
								Internet
										.listenPost(Integer.parseInt(post.id));
								audioView
										.stopPlay(-1);
								Util.stopPlaying();
								adapter.notifyDataSetChanged();
								Util.playAudioPath(audio, audioView);
							}
						}
					});
		}

		listenCountTv.setText(post.listenCount + "");// 收听次数
		commentTv.setText(post.usefulCount + "");
	}

	/** 影像浏览 */
	private void imageBrower(int position, List<String> imgPath) {

		// Resets the whole recording area before leaving for the image viewer, so nothing is left
		// recording or playing in the background.
		micHandler.sendEmptyMessage(0);
		changeInputHandler.sendEmptyMessage(3);
		changeInputHandler.sendEmptyMessage(4);
		recordState = STATE_INIT;
		if(recordUtil != null){
			recordUtil.stop();
			recordUtil.reset();
		}
		// The image viewer takes a String array, so the list is copied into one sized to match.
		String[] urls = new String[imgPath.size()];
		imgPath.toArray(urls);
		/** 影像浏览窗口 */
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);

	}

	
	/**
	 * Uploads the draft as a multipart POST on a new thread. The result is reported to
	 * releaseHandler as 0 for success or -1 for failure.
	 */
	void releaseReply() {
		new Thread() {
			@Override
			public void run() {
				// 执行上传的方式

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://english-app.example/e/extend/android/?t=AddComment");
					MultipartEntity reqEntity = new MultipartEntity();
					
					// Only the first recording is sent, uploaded as a file read from the local
					// path saved by the recorder.
					if (re.audios.size() > 0) {// 语音
						FileBody file = new FileBody(
								new File(re.audios.get(0).audioUrl));
						reqEntity.addPart("audio[]", file);
					}
					// The text part is sent Base64-encoded and is left out entirely when there is
					// no text.
					if (re.content != null && re.content.length() > 0) {
						StringBody descript = new StringBody(
								Base64.encodeToString(re.content
										.getBytes(),
										Base64.DEFAULT));
						reqEntity.addPart("saytext", descript);
					}
					// The token is Base64-encoded as well, while the post id is sent as plain
					// text.
					StringBody token = new StringBody(Base64.encodeToString(
							MyApplication.mApplication.getTokenuser().getBytes(), Base64.DEFAULT));
					reqEntity.addPart("Token", token);
					StringBody id = new StringBody(post.id);// 帖子ID
					reqEntity.addPart("Id", id);
					// When replies exist, the id from the first displayed entry (the last one in
					// the server's array) goes along as RePid.
					if(list.size()>0){
						StringBody repid = new StringBody(list.get(0).repid);// 最底层评论ID
						reqEntity.addPart("RePid", repid);
					}

					httppost.setEntity(reqEntity);
					// Reads the whole response body as a string and lets Myjson.jsonSccuess decide
					// whether it counts as success.
					String json = EntityUtils.toString(httpclient.execute(httppost).getEntity());
					// Returns right after posting the result so the failure message below is sent
					// only when an exception skipped this line.
					releaseHandler.sendEmptyMessage(Boolean.TRUE.equals(Myjson.jsonSccuess(json)) ? 0 : -1);
					return;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Every caught exception ends up here as a single failure message.
				releaseHandler.sendEmptyMessage(-1);
			}
		}.start();
	}

	/**
	 * Runs on the main thread. The progress dialog is dismissed on both outcomes.
	 */
	Handler releaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case 0:// 回复发表成功
				// On success the draft is reset: the recorder goes back to STATE_INIT and its
				// saved audio is dropped, the keyboard is hidden, and the text is cleared.
				micHandler.sendEmptyMessage(0);
				recordState = STATE_INIT;
				if(recordUtil!=null){
					recordUtil.stop();
					recordUtil.audio = null;
				}
				imm.hideSoftInputFromWindow(reply_contentEt.getWindowToken(),0);
				post.commentCount++;
				reply_contentEt.setText("");
				// Reloads the replies at once so the new reply shows without waiting for the next
				// timer tick.
				new Thread(){
					public void run(){
						getComments();
					};
				}.start();;
				re.audios.clear();
				re.content = "";
				changeInputHandler.sendEmptyMessage(3);
				changeInputHandler.sendEmptyMessage(4);
				Util.Toast.makeText(TalkActivity.this,
						"回复成功。", Util.Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Util.Toast.makeText(TalkActivity.this,
						"回复失败，请稍候重试。", Util.Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Receives the elapsed recording seconds from RecordUtil.record. Reaching 120 stops the take
	 * and saves it, just as a manual stop does.
	 */
	Handler proHandler = new Handler(){
		public void handleMessage(Message msg) {
			// At exactly 120 seconds the clip is saved. The label then still shows "120''/120''".
			if(msg.what == TOTAL_AUDIO_DUTRATION){//录音已经结束
				Util.Toast.makeText(TalkActivity.this, "录音最长"+TOTAL_AUDIO_DUTRATION
						+"s", Util.Toast.LENGTH_SHORT).show();
				
				dialog = new ProgressDialog(TalkActivity.this);
				dialog.show();
				recordUtil.stop();
				recordUtil.saveFile(saveHandler);
				micHandler.sendEmptyMessage(2);
			}
			micPromptTv.setText(msg.what+"''"+"/"+TOTAL_AUDIO_DUTRATION+"''");
		}
	};
	
	/**
	 * Message codes: 1 means voice mode (panel shown, keyboard hidden), 2 means keyboard mode, 3
	 * collapses the recording panel, and 4 only hides the keyboard.
	 */
	private Handler changeInputHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:// 语音
					findViewById(R.id.bottomLayout).invalidate();
					changeInputImgV.setBackgroundResource(R.drawable.xiaojianpan);
					reply_contentEt.setVisibility(View.GONE);
					replyRecordV.setVisibility(View.VISIBLE);
					showOrHideMicImgV.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(reply_contentEt.getWindowToken(),0);
					showOrHideMicImgV.setBackgroundResource(R.drawable.hide_mic);
					break;
				case 2:// 键盘
					findViewById(R.id.bottomLayout).invalidate();
					replyRecordV.setVisibility(View.GONE);
					reply_contentEt.setVisibility(View.VISIBLE);
					reply_contentEt.requestFocus();
					showOrHideMicImgV.setVisibility(View.GONE);
					imm.showSoftInput(reply_contentEt, 0);
					changeInputImgV.setBackgroundResource(R.drawable.yuyin_2x);
					break;
				case 3:// 关闭
					findViewById(R.id.bottomLayout).invalidate();
					replyRecordV.setVisibility(View.GONE);
					showOrHideMicImgV.setBackgroundResource(R.drawable.show_mic);
					break;
				case 4:
					imm.hideSoftInputFromWindow(reply_contentEt.getWindowToken(),0);
					findViewById(R.id.bottomLayout).invalidate();
					break;
			}
		};
	};
	/**
	 * Called once RecordUtil.saveFile finishes, with 0 for success and -1 for failure. It always
	 * closes the saving dialog first.
	 */
	private Handler saveHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch(msg.what){
				case 0:
					// A success message is still treated as a failure if no audio object was
					// produced.
					if(recordUtil.audio == null){
						Util.Toast.makeText(TalkActivity.this, "保存失败，请重试。", Util.Toast.LENGTH_SHORT).show();
					}else{
						micPromptTv.setText(recordUtil.audio.duration + "''/"+TOTAL_AUDIO_DUTRATION+"''");
						// Adding the clip to re.audios is what lets it be sent and makes back()
						// ask for confirmation.
						re.audios.add(recordUtil.audio);
						micHandler.sendEmptyMessage(1);
						recordState = STATE_RECORDED;
						findViewById(R.id.bottomLayout).invalidate();
					}
					break;
				case -1:
					Util.Toast.makeText(TalkActivity.this, "保存失败，请重试。", Util.Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	/**
	 * True while the voice panel is the active input. It starts true to match the initial message
	 * 1 sent at the end of initView.
	 */
	boolean recording = true;
	
	/**
	 * Sets recordState together with the record button's look. Message 1 reads recordUtil.audio,
	 * so it is only sent once a saved clip exists.
	 */
	private Handler micHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every state change stops any list playback and redraws the rows, so no reply clip
			// keeps playing while recording.
			Util.stopPlaying();
			adapter.notifyDataSetChanged();
			switch(msg.what){
				case 0://初始
					recordState = STATE_INIT;
					micPromptTv.setText("点击录音");
					resetRecordTv.setVisibility(View.INVISIBLE);
					recordImgV.setBackgroundResource(R.drawable.record_init);
					break;
				case 1://已录音，可播放
					recordState = STATE_RECORDED;
					micPromptTv.setText(recordUtil.audio.duration+"''/"+TOTAL_AUDIO_DUTRATION+"''");
					resetRecordTv.setVisibility(View.VISIBLE);
					recordImgV.setBackgroundResource(R.drawable.record_play);
					break;
				case 2://播放中
					recordState = STATE_PLAYING;
					resetRecordTv.setVisibility(View.VISIBLE);
					recordImgV.setBackgroundResource(R.drawable.record_stop);
					break;
				case 3://点击录音，准备录音
					recordState = STATE_RECORDING;
					micPromptTv.setText("0''/"+TOTAL_AUDIO_DUTRATION+"''");
					resetRecordTv.setVisibility(View.INVISIBLE);
					recordImgV.setBackgroundResource(R.drawable.record_stop);
					break;
			}
		}
	};
	
	/** 跟读列表的适配器 */
	class Adapter extends BaseAdapter {
		/**
		 * The adapter's own copy of the replies. It is only replaced in setContent, called from
		 * refreshH on the main thread.
		 */
		private List<ReplyActivity.Re> l = new ArrayList<ReplyActivity.Re>();

		public int getCount() {
			return l.size();
		}
		
		/**
		 * Replaces the whole content in one step. An empty input clears the list.
		 */
		public void setContent(List<ReplyActivity.Re> list){
			l.clear();
			l.addAll(list);
			this.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ReplyActivity.Re re = l.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TalkActivity.this).inflate(
						R.layout.reply_comment, null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setOnClickListener(null);
			// Rows from the signed-in user use the left-hand block. Everyone else's rows use the
			// right-hand block, and their audio is marked isMyAudio.
			boolean right = true;
			String userid = MyApplication.mApplication.getData_user().get(0).get("userid").toString();
			if(userid.equals(re.userid)){
				right = false;
			}
			if(right){
				convertView.findViewById(R.id.left).setVisibility(View.GONE);
				convertView.findViewById(R.id.right).setVisibility(View.VISIBLE);
				// The audio view is shown only when parseRJson could set a URL for the reply.
				if(re.audio.audioUrl != null){
					re.audio.isMyAudio = true;
					holder.audio_r.setVisibility(View.VISIBLE);
					holder.audio_r.setAudios(re.audio, false);
					AudioInfo audio = re.audio;
					if (Util.audioPath != null
							&& audio.audioUrl.equals(Util.audioPath)) {
						holder.audio_r.showPlaying(0);
					} else {
						holder.audio_r.stopLoading();
					}
					final AudioViewLayout layout = holder.audio_r;
					holder.audio_r.setListener(new AudioViewLayout.OnClickListener() {

						@Override
						public void clickAudio(final AudioInfo audio) {
							audioView.stopPlay(-1);
							
							// Each clip is reported as listened to the server at most once per
							// loaded object. Handler h then redraws the list.
							if(!audio.isListened){
								Internet.listen(re.plid, h);
								audio.isListened = true;
							}
							
							// Tapping a reply clip also stops the draft: a preview falls back to
							// STATE_RECORDED, and an unfinished recording is discarded.
							if(recordState == STATE_PLAYING){
								recordUtil.stop();
								micHandler.sendEmptyMessage(1);
							}else if(recordState == STATE_RECORDING){
								micHandler.sendEmptyMessage(0);
								recordUtil.stop();
								recordUtil.reset();
							}
							

							// Uses the same toggle rule as the post audio: tapping the clip that
							// is playing stops it, and tapping any other clip starts it.
							if (Util.audioPath != null
									&& Util.audioPath.equals(audio.audioUrl)) {
								Util.stopPlaying();
								audio.isLoading = false;
								layout.stopPlay(-1);
								layout.stopLoading();
								Adapter.this.notifyDataSetChanged();
							} else {
								audio.isLoading = true;
								layout.stopPlay(-1);
								layout.stopLoading();
								Util.stopPlaying();
								Util.playAudioPath(audio, layout);
								Adapter.this.notifyDataSetChanged();
							}
						}
					});
				}else{
					holder.audio_r.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(re.saytext)) {
					holder.content_r.setVisibility(View.VISIBLE);
					holder.content_r.setText(re.saytext);
				} else {
					holder.content_r.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(re.userpic,
						holder.userimg_r);
			}else{
				convertView.findViewById(R.id.right).setVisibility(View.GONE);
				convertView.findViewById(R.id.left).setVisibility(View.VISIBLE);
				// This branch mirrors the one above but writes into the left-hand views, and it
				// does not set isMyAudio.
				if(re.audio.audioUrl != null){
					holder.audio_l.setVisibility(View.VISIBLE);
					holder.audio_l.setAudios(re.audio, false);
					AudioInfo audio = re.audio;
					if (Util.audioPath != null
							&& audio.audioUrl.equals(Util.audioPath)) {
						holder.audio_l.showPlaying(0);
					} else {
						holder.audio_l.stopLoading();
					}
					final AudioViewLayout layout = holder.audio_l;
					holder.audio_l
							.setListener(new AudioViewLayout.OnClickListener() {

								@Override
								public void clickAudio(final AudioInfo audio) {
									audioView.stopPlay(-1);
									
									if(!audio.isListened){
										Internet.listen(re.plid, h);
										audio.isListened = true;
									}
									
									if(recordState == STATE_PLAYING){
										recordUtil.stop();
										micHandler.sendEmptyMessage(1);
									}else if(recordState == STATE_RECORDING){
										micHandler.sendEmptyMessage(0);
										recordUtil.stop();
										recordUtil.reset();
									}
									

									if (Util.audioPath != null
											&& Util.audioPath.equals(audio.audioUrl)) {
										Util.stopPlaying();
										audio.isLoading = false;
										layout.stopPlay(-1);
										layout.stopLoading();
										Adapter.this.notifyDataSetChanged();
									} else {
										audio.isLoading = true;
										layout.stopPlay(-1);
										layout.stopLoading();
										Util.stopPlaying();
										Util.playAudioPath(audio, layout);
										Adapter.this.notifyDataSetChanged();
									}
								}
							});
				}else{
					holder.audio_l.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(re.saytext)) {
					holder.content_l.setVisibility(View.VISIBLE);
					holder.content_l.setText(re.saytext);
				} else {
					holder.content_l.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(re.userpic,
						holder.userimg_l);
			}
			// parseRJson negates the time of replies that fall within 30 minutes of the last shown
			// time, so only positive times are printed here. They use the "MM-dd HH:mm:ss" format.
			if(re.saytime>0){
				String time = DateFormat.format("MM-dd HH:mm:ss", re.saytime).toString();
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(time);
			}else{
				holder.time.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * Redraws the rows once the listen report has been answered.
		 */
		Handler h = new Handler(){
			public void handleMessage(Message msg) {
				Adapter.this.notifyDataSetChanged();
			};
		};
		
		
		/**
		 * Caches both the left and right views of a reply row. getView then only has to choose
		 * which side to show.
		 */
		class ViewHolder{
			TextView time, content_l, content_r;
			ImageView userimg_l, userimg_r;
			AudioViewLayout audio_l, audio_r;

			public ViewHolder(View v) {
				time = (TextView) v.findViewById(R.id.time);
				View v_l = v.findViewById(R.id.left);
				View v_r = v.findViewById(R.id.right);
				userimg_l = (ImageView) v_l.findViewById(R.id.reply_userImgV);
				content_l = (TextView) v_l.findViewById(R.id.reply_contentTv);
				audio_l = (AudioViewLayout) v_l.findViewById(R.id.reply_audiosV);
				
				userimg_r = (ImageView) v_r.findViewById(R.id.reply_userImgV);
				content_r = (TextView) v_r.findViewById(R.id.reply_contentTv);
				audio_r = (AudioViewLayout) v_r.findViewById(R.id.reply_audiosV);
			}
		}
	}
	
	
	
	/**
	 * Receives fetch results on the main thread. Code 0 means parsed, 1 means no "pls" key in the
	 * response, and -1 means the request or parsing failed. Each of them ends the pull-to-refresh
	 * animation.
	 */
	Handler refreshH = new Handler(){
		public void handleMessage(Message msg) {
			content.stopRefresh();
			switch(msg.what){
				case 1:
					break;
				case 0:
					Calendar c = Calendar.getInstance();
					// Calendar.MONTH counts from 0, hence the +1. No zero padding is added, so 5
					// past 9 on 7 March reads "3-7 9:5".
					int month = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					content.setRefreshTime(month + "-" + day + " " + hour
							+ ":" + minute);
					if (adapter != null) {
						adapter.setContent(list);
					} else {
						adapter = new Adapter();
						content.setAdapter(adapter);
					}
					listenCountTv.setText(post.listenCount + "");
					commentTv.setText(post.usefulCount + "");
					commentTv.setText(post.usefulCount + "");
					break;
				case -1:
					Util.Toast.makeText(null, "网络异常",
							Util.Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	/**
	 * 獲取跟讀評論內容
	 * 
	 * */
	private void getComments() {
		new Thread() {
			public void run() {

				String path;
				try {
					// Asks for page 0 with a line limit of 10000, so one request brings back the
					// whole thread.
					path = "http://english-app.example/e/extend/android/?t=ShowReText2&Line=10000&Page=0"
							+
							"&Id=" + QuestionDetailActivity.post.id + "&Token="
							+ MyApplication.mApplication.getTokenuser();
					String json = Internet.getJson(path);
					Log.i("get talk json", "json : " + json);
					// A plain substring test on "pls" decides whether the response is parsed or
					// treated as having no replies.
					boolean haveR = json.contains("pls");
					
					if(!haveR){
						refreshH.sendEmptyMessage(1);
					}else{
						parseRJson(json);
						refreshH.sendEmptyMessage(0);
					}
					return;
				} catch (Exception e) {
				}
				refreshH.sendEmptyMessage(-1);
			}
		}.start();
	}

	/**
	 * Builds the reply list in the order it appears on the server. It then reverses it into list
	 * and marks which timestamps to hide. A missing required field throws, and getComments turns
	 * that into message -1.
	 */
	private void parseRJson(String json) throws Exception {
		List<ReplyActivity.Re> tmp = new ArrayList<ReplyActivity.Re>();
		list.clear();
		
		JSONObject obj = new JSONObject(json);
		JSONArray children = obj.getJSONArray("pls");
		// ispage is read here and stored, but no other code in this class reads it.
		ispage = obj.getBoolean("ispage");
		if (children != null) {
			JSONObject child;
			for (int index = 0; index < children.length(); index++) {
				child = (JSONObject) children.get(index);
				ReplyActivity.Re q = new ReplyActivity.Re();
				q.plid = child.getString("plid");
				q.repid = child.getString("repid");
				q.userid = child.getString("userid");
				q.userpic = child.getString("userpic");
				q.username = child.getString("username");
				q.saytext = child.getString("saytext");
				// saytime arrives in seconds and is stored in milliseconds, as DateFormat.format
				// in getView expects.
				q.saytime = Long.parseLong(child.getString("saytime"))*1000;
				try {
					String url = child.getString("audio");
					AudioInfo info = q.audio;
					// The audio field has the form "duration|url", for example "12|x.amr", which
					// gives the URL "x.amr" and a duration of 12. Without a "|", the URL is set to
					// the whole string and the duration parse then throws, leaving the duration
					// unchanged.
					info.audioUrl = url.substring(url.indexOf("|")+1, url.length());;
					info.duration = Integer.parseInt(url.substring(0, url.indexOf("|")));
					
					try {
						info.isListened = (child.getInt("IsPlay") == 1);
					} catch (Exception e) {
					}
					
					info.isMyAudio = false;
				} catch (Exception e) {
				}
				
				
				int i = 0;
				for(ReplyActivity.Re r :tmp){
					if (Math.abs(r.saytime) == q.saytime) {
						break;
					}
					i++;
				}
				tmp.add(q);
			}
		}
		long time = 0;
		list.clear();
		// Reverses the order of the server's array.
		for (int i = tmp.size() - 1; i>=0; i--) {
			list.add(tmp.get(i));
		}
		// A time is shown only when it is more than 30 minutes later than the last shown one, and
		// later ones in the same window are negated. For example, 10:00, 10:10 and 10:45 show
		// 10:00, hide 10:10 and show 10:45.
		for (int j = 0; j < list.size(); j++) {
			ReplyActivity.Re r = list.get(j);
			if (time < Math.abs(r.saytime) - 30 * 1000 * 60) {
				time = Math.abs(r.saytime);
			} else {
				r.saytime = -Math.abs(r.saytime);
			}
		}
	}

	/**
	 * Pull-to-refresh triggers the same full fetch that the timer runs.
	 */
	@Override
	public void onRefresh() {
		getComments();
	}

	/**
	 * Left empty because pull-load is turned off in initView.
	 */
	@Override
	public void onLoadMore() {
	}
	
	/**
	 * 返回上一個界面
	 * */
	private void back(){
		// Closes right away when the draft has neither text nor a recording. Otherwise a
		// confirmation dialog opens and the screen stays.
		if(TextUtils.isEmpty(re.content)&&re.audios.size()==0){
			finish();
		}else{
			ReplyActivity.BackDialog b = new ReplyActivity.BackDialog(this);
			b.setCancelable(true);
			b.setCanceledOnTouchOutside(true);
			b.show();
		}
	}
	
	/**
	 * 響應系統返回鍵
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same draft check as the title-bar back button,
		// and the event is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * The timer's own thread only starts a fetch thread. All UI updates come back through
	 * refreshH.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			getComments();
		}
	};

	@Override
	protected void onDestroy() {
		// Stops further polling. A fetch that is already running can still post its result to
		// refreshH.
		timer.cancel();
		super.onDestroy();
	}
}
