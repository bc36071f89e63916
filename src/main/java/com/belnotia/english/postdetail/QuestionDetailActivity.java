/*
 * Shows one post chosen by the intent's "position" extra and lets the user read, praise, mark as
 * useful and play it, with its replies listed below in a pull-to-refresh list. Replies are fetched
 * through Internet.getReply, and the result comes back to `handler` as message 0, which binds
 * MyApplication.replyList to ReplyAdapter. Posting a reply takes text, voice clips or both. Voice
 * is a four-state machine in recordState: taps on recordImgV drive it, micHandler applies each
 * state to the UI, proHandler gets the recording progress, and saveHandler adds each saved clip to
 * audioList. changeInputHandler switches the bottom bar between text and voice input, and
 * releaseHandler handles the result of sending a reply.
 */
package com.belnotia.english.postdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.engilsh.adapter.ReplyAdapter;
import com.belnotia.english.application.MyApplication;
import com.android.belnotia.model.ImageItem;
import com.belnotia.english.constant.Post;
import com.belnotia.english.constant.Reply;
import com.android.belnotia.activity.ImagePagerActivity;
import com.belnotia.english.find.Latest;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.talk.TalkActivity;
import com.belnotia.english.utils.AudioPlayUtil;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.Questionbaseadapter;
import com.belnotia.english.utils.RecordUtil;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.belnotia.english.view.MRelativeLayout;
import com.android.belnotia.activity.view.NoScrollGridView;
import com.android.belnotia.activity.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Suppresses the lint warning for the anonymous Handler subclasses below. They are created while
 * the activity is built on the main thread, so their messages run on the main looper.
 */
@SuppressLint("HandlerLeak")
public class QuestionDetailActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Static, so the selected post can be reached without an instance. Every instance overwrites
     * it in init, so it always holds the post of the most recently opened detail screen.
     */
    public static Post post;
    /**
     * Assigned at the end of onCreate, after the views are bound and the post is resolved.
     */
    public static QuestionDetailActivity qActivity;
    public static Reply reply;
    View questionV;
    ImageView pinglun;
    /**
     * Draft reply that is reused for every send. init sets questionId, the send button fills
     * content and audios, and releaseHandler clears both after a successful send.
     */
    private Reply mReply = new Reply();
    ReplyAdapter replyAdapter;
    AudioViewLayout replyAudioView;
    TextView commentCountTv;
    TextView listenCountTv;
    TextView praiseCountTv;
    TextView commentTv;
    AudioViewLayout audioView;
    TextView userNameTv;
    TextView timeTv;
    TextView contentTv;
    TextView titleTv;
    NoScrollGridView gridView;
    XListView commentLv;
    View parentView;
    EditText replyEt;
    ImageView shareImgV;
    ImageView changeInputImgV;
    ImageView showOrHideMicImgV;
    ImageView recordImgV;
    View replyRecordV;
    View recommendV;
    View zanLayout;
    View useful;
    TextView micPromptTv;
    TextView resetRecordTv;
    ImageView nationalityImgV;
    ImageView userImgV;
    ImageView backV;
    InputMethodManager imm;
    /**
     * Receives reply-list results. onLoad runs first for every message code, so the refresh and
     * load-more indicators stop even when nothing is rebound.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            onLoad();
            switch (msg.what) {
            case 0:
                // init creates replyAdapter before its first fetch, so messages normally take the
                // else branch. This branch builds an adapter only when the shared list already has
                // replies.
                if (replyAdapter == null) {
                    if (MyApplication.replyList == null || MyApplication.replyList.size() == 0) {

                    } else {
                    	 replyAdapter = new ReplyAdapter(QuestionDetailActivity.this);
                    	 replyAdapter.setContent(MyApplication.replyList);
                         commentCountTv.setText("跟读 ("+post.commentCount+")");
						// The adapter calls onPlay when a reply's audio starts. The listener stops
						// the local preview, hides the voice panel (3) and the keyboard (4), and
						// stops the post's own audio, so only one clip plays at a time.
						replyAdapter.setListener( new ReplyAdapter.Listener() {
							@Override
							public void onPlay() {
								if (recordState == STATE_PLAYING) {
									recordUtil.stop();
									micPromptTv.setText(recordUtil.audio.duration + "''/" + RecordUtil.maxDuration + "''");
									recordImgV.setBackgroundResource(R.drawable.record_play);
								}
								changeInputHandler.sendEmptyMessage(3);
								changeInputHandler.sendEmptyMessage(4);
								audioView.stopPlay(-1);
							}

							@Override
							public void reply(int position) {
								changeInputHandler.sendEmptyMessage(2);
								recordState = STATE_INIT;
								if (recordUtil != null) {
									recordUtil.stop();
									micPromptTv.setText("点击录音");
									recordUtil.reset();
								}
							}
						});
						commentLv.setAdapter(replyAdapter);
					}
		
                } else {
                    // Rebinds the existing adapter to the current shared list rather than creating
                    // a new one, so the list keeps its scroll position.
                    replyAdapter.setContent(MyApplication.replyList);
                    commentCountTv.setText("跟读 ("+post.commentCount+")");
                    // A new Questionbaseadapter is built over the same reply list on every result.
                    quetion_gridview.setAdapter(new Questionbaseadapter(  MyApplication.replyList, QuestionDetailActivity.this));
                    replyAdapter.setListener(new ReplyAdapter.Listener() {
        				@Override
        				public void onPlay() {
        					// Unlike the first-time listener, this one discards the local
        					// recording in any non-initial state, not just during preview
        					// playback, and restores the "tap to record" UI.
        					if (recordState != STATE_INIT) {
        						// 停止本地录音或试听
        						recordUtil.stop();
        						recordUtil.reset();
        						recordState = STATE_INIT;
        						micPromptTv.setText("点击录音");
        						resetRecordTv.setVisibility(View.INVISIBLE);
        						recordImgV.setBackgroundResource(R.drawable.record_init);
        					}
        					changeInputHandler.sendEmptyMessage(3);
        					changeInputHandler.sendEmptyMessage(4);
        					audioView.stopPlay(-1);
        				}

        				@Override
        				public void reply(int position) {
        					changeInputHandler.sendEmptyMessage(2);
        					recordState = STATE_INIT;
        					if (recordUtil != null) {
        						recordUtil.stop();
        						micPromptTv.setText("点击录音");
        						recordUtil.reset();
        					}
        				}
                    });
                    // Needed because setContent alone gives the list no signal to redraw its rows.
                    replyAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
		}
		
	};
	
    /**
     * Fetches the first page every time the screen comes to the foreground, so a first launch
     * requests it twice: once from init and once here.
     */
    @Override
    public void onResume() {
		getComments(true);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * initView must run before init, because init reads and wires the views that initView looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = LayoutInflater.from(this).inflate(R.layout.english_activity_questiondetail, null);
        setContentView(parentView);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        init();
        qActivity=this;
    }
	private GridView quetion_gridview;
    private void initView() {
          // Opening the talk screen requires login. When logged out, setBack(13) is stored on the
          // application before Login starts, and this screen stays as it is.
          findViewById(R.id.re).setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  if (!MyApplication.mApplication.isIslogin()) {
                      Util.Toast.makeText(null, "请先登陆", Util.Toast.LENGTH_SHORT).show();
                      Intent intent = new Intent(QuestionDetailActivity.this, Login.class);
                      MyApplication.mApplication.setBack(13);
                      startActivity(intent);
                      return;

                  } else {
                      Intent i = new Intent(QuestionDetailActivity.this, TalkActivity.class);
                      startActivity(i);
                  }
              }
          });
    	MRelativeLayout contentView = (MRelativeLayout) findViewById(R.id.contentView);
		contentView.setListener(new MRelativeLayout.Listener() {
			
			@Override
			public void change(boolean larger) {
			}
		});
        // The list supports both pull-down refresh and pull-up paging, and both report back to
        // this activity.
        commentLv = (XListView) findViewById(R.id.replysLv);
        commentLv.setPullLoadEnable(true);
        commentLv.setPullRefreshEnable(true);
        commentLv.setXListViewListener(this);
        
        // The post itself is a separate layout added as the list's header, so it scrolls together
        // with the replies. Its children must be found through questionV, not through the
        // activity.
        questionV = LayoutInflater.from(this).inflate(R.layout.english_question_detail_question, null);
        quetion_gridview = (GridView) questionV.findViewById(R.id.quetion_gridview);
        nationalityImgV = (ImageView) questionV.findViewById(R.id.post_list_item_nationalityTv);
        commentCountTv = (TextView) questionV.findViewById(R.id.comment);
        pinglun = (ImageView) questionV.findViewById(R.id.pinglun);
        praiseCountTv = (TextView) questionV.findViewById(R.id.post_list_item_praiseCountTv);
        praiseImgV = (ImageView) questionV.findViewById(R.id.zan);
        recommendV = questionV.findViewById(R.id.recommedV);
        // A null listener still marks the header as clickable, so taps on its empty areas are
        // taken by the header instead of reaching the list as item clicks.
        questionV.setOnClickListener(null);
        commentLv.addHeaderView(questionV);

        replyV = findViewById(R.id.reply_releaseV);
        replyEt = (EditText) findViewById(R.id.replyEt);

        shareImgV = (ImageView) findViewById(R.id.title_bar_right_menu);

        shareImgV.setVisibility(View.GONE);
        userImgV = (ImageView) questionV.findViewById(R.id.post_list_item_userImgV);
        backV = (ImageView) findViewById(R.id.title_bar_left_menu);
		backV.setImageResource(R.drawable.fanhui_2x);
        changeInputImgV = (ImageView) findViewById(R.id.reply_changeInputImgV);
        showOrHideMicImgV = (ImageView) findViewById(R.id.reply_showOrHideMicImgV);
        titleTv = (TextView) findViewById(R.id.titles);
        titleTv.setText("口语跟读");

        micPromptTv = (TextView) findViewById(R.id.reply_micPromptTv);

        userNameTv = (TextView) questionV.findViewById(R.id.post_list_item_userNameTv);
        timeTv = (TextView) questionV.findViewById(R.id.post_list_item_timeTv);
        listenCountTv = (TextView) questionV.findViewById(R.id.post_list_item_listenCountTv);
        commentTv = (TextView) questionV.findViewById(R.id.post_list_item_replyCountTv);
        contentTv = (TextView) questionV.findViewById(R.id.post_list_item_content);
        gridView = (NoScrollGridView) questionV.findViewById(R.id.post_imgsV);
        audioView = (AudioViewLayout) questionV.findViewById(R.id.post_audioV);

        replyRecordV = findViewById(R.id.reply_recordLayout);
        recordImgV = (ImageView) findViewById(R.id.reply_record);
        resetRecordTv = (TextView) findViewById(R.id.reply_resetTv);

    }

    /**
     * true asks for the first page and false for the next one. The result always arrives in
     * `handler`.
     */
    private void getComments(boolean isRefresh) {
    	Internet.getReply(isRefresh, false, post, handler);
    }

    ImageView praiseImgV;

    /**
     * Resolves the post from the shared lists, binds it into the header, attaches an empty reply
     * adapter and starts the first fetch. It then wires every click listener on the screen.
     */
    private void init() {
        // -1 means the caller sent no position extra.
        int position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            Util.Toast.makeText(this, "应用出现问题，请重试。", Util.Toast.LENGTH_SHORT).show();
            finish();
        }
        Log.i("post detail", "post detail post position : " + position);
        try {
        	
            // When getIsme() is true the post comes from the user's own list. Otherwise
            // Latest.type (0 to 4) picks the feed list. Any other type leaves `post` holding
            // whatever it held before.
            if (!MyApplication.mApplication.getIsme()) {
                switch (Latest.type) {
                case 0:
                    post = MyApplication.postList_0.get(position);
                    break;
                case 1:
                    post = MyApplication.postList_1.get(position);
                    break;
                case 2:
                    post = MyApplication.postList_2.get(position);
                    break;
                case 3:
                    post = MyApplication.postList_3.get(position);
                    break;
                case 4:
                    post = MyApplication.postList_4.get(position);
                    break;
                default:
                    break;
                }
            } else {
                post = MyApplication.postList_me.get(position);
            }
        } catch (Exception e) {
            finish();
            return;
        }
     	ImageLoader.getInstance().displayImage(post.userImage, userImgV);
        // Ties the draft reply to this post, so every send from this screen answers it.
        mReply.questionId = post.id;
        if (TextUtils.isEmpty(post.nationalityImg)) {
            nationalityImgV.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(post.nationalityImg, nationalityImgV);
            nationalityImgV.setVisibility(View.VISIBLE);
        }
        if (post.isRecommend) {
            recommendV.setVisibility(View.VISIBLE);
        } else {
            recommendV.setVisibility(View.GONE);
        }
        // Without a scene the post time is shown in grey. With a scene, the scene text replaces
        // the time in smaller orange text on a yellow background.
        if (TextUtils.isEmpty(post.scene)) {
            timeTv.setText(post.time + "");
            timeTv.setTextColor(0xff666666);
            timeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectange_shapge_666666));
        } else {
            timeTv.setTextSize(13);
            timeTv.setPadding(3, 3, 3, 3);
            timeTv.setTextColor(0xffff9900);
            timeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectange_shapge_yellow));
            timeTv.setText(post.scene);
        }
        // An empty adapter is attached at once, so the list has an adapter before the network
        // result arrives. The count label uses the post's own commentCount until then.
        replyAdapter = new ReplyAdapter(this);
        replyAdapter.setContent(new ArrayList<Reply>());
        commentLv.setAdapter(replyAdapter);
        commentCountTv.setText("跟读 ("+post.commentCount+")");
        getComments(true);
        TextView activityName = (TextView) questionV.findViewById(R.id.post_list_item_activityTv);
        activityName.setText(post.userName);
        userNameTv.setText(post.userName);
        contentTv.setText(post.content);
        praiseCountTv.setText(post.praiseCount+"");
        zanLayout = questionV.findViewById(R.id.zanLayout);
        if (post.isPraise) {
            zanLayout.setBackgroundResource(R.drawable.round_pl_pressed);
            praiseCountTv.setTextColor(0xffffffff);
            praiseImgV.setImageResource(R.drawable.zan_pressed);
        } else {
            zanLayout.setBackgroundResource(R.drawable.round_pl_unpressed);
            praiseCountTv.setTextColor(0xff999999);
            praiseImgV.setImageResource(R.drawable.zan);
        }
        // Praising requires login and works once per post. The change is applied locally at once
        // and not undone; the request is fired without waiting for its result.
        zanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				MainActivity.mActivity.daojishi(zanLayout);
                if (!MyApplication.mApplication.isIslogin()) {
                    Util.Toast.makeText(null, "请先登陆", Util.Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(QuestionDetailActivity.this, Login.class);
                    MyApplication.mApplication.setBack(13);
                    startActivity(intent);
                    return;
                } else if (post.isPraise) {
                    Util.Toast.makeText(null, "你已经赞过了，亲！", Util.Toast.LENGTH_SHORT).show();
                } else {
					// post.id must hold a decimal integer here, or parseInt throws
					// NumberFormatException.
					Internet.praisePost(Integer.parseInt(post.id));
                    post.isPraise = true;
                    post.praiseCount++;
                    zanLayout.setBackgroundResource(R.drawable.round_pl_pressed);
                    praiseCountTv.setTextColor(0xffffffff);
                    praiseCountTv.setText(post.praiseCount + "");
                    praiseImgV.setImageResource(R.drawable.zan_pressed);
        			// Confirmation dialog with its default image and text. It closes itself after
        			// 1.5 seconds (see MyDialog.fade).
        			MyDialog d=new MyDialog(QuestionDetailActivity.this, R.style.selectorDialog);
        			d.setCanceledOnTouchOutside(false);
        			d.show();
                    return;

                }
            }
        });
        useful = questionV.findViewById(R.id.useful);
        // "Useful" works like praise but is tracked with IsOnclick and usefulCount. Before it is
        // marked, commentTv shows usefulCount in grey. Once marked, the style switches to white on
        // the pressed background.
        if (post.IsOnclick) {
            useful.setBackgroundResource(R.drawable.round_pl_pressed);
            commentTv.setTextColor(0xffffffff);
            pinglun.setImageResource(R.drawable.ok2);
        } else {
            useful.setBackgroundResource(R.drawable.round_pl_unpressed);
            commentTv.setTextColor(0xff999999);
            pinglun.setImageResource(R.drawable.ok1);
        }
        useful.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				MainActivity.mActivity.daojishi(zanLayout);
                if (!MyApplication.mApplication.isIslogin()) {
                    Util.Toast.makeText(null, "请先登陆", Util.Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(QuestionDetailActivity.this, Login.class);
                    MyApplication.mApplication.setBack(13);
                    startActivity(intent);
                    return;
                } else if (post.IsOnclick) {
                   Util.Toast.makeText(null, "这个帖子很有用！", Util.Toast.LENGTH_SHORT).show();
                } else {
					// Same numeric-id rule as praisePost. The count is raised before the dialog is
					// built, so a post at 4 shows "you are person number 5".
					Internet.usefulPost(Integer.parseInt(post.id));
                    post.IsOnclick = true;
                    post.usefulCount++;
                    useful.setBackgroundResource(R.drawable.round_pl_pressed);
                    commentTv.setTextColor(0xffffffff);
                    commentTv.setText(post.usefulCount + "");
                    pinglun.setImageResource(R.drawable.ok2);
        			MyDialog d=new MyDialog(QuestionDetailActivity.this, R.style.selectorDialog,"你是第 "+post.usefulCount+" 个觉得有用的人！",R.drawable.ok3);
        			d.setCanceledOnTouchOutside(false);
        			d.show();
                    return;

                }
            }
        });
        listenCountTv.setText(post.listenCount + "");
        commentTv.setText(post.usefulCount + "");
		// The back arrow asks for confirmation only while there is an unsent draft: a recorded
		// clip still held by recordUtil, or text in replyEt. onKeyDown uses the same check.
		backV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Editable e = replyEt.getText();
				if ((recordUtil != null && recordUtil.audio != null) || (e != null && e.toString().length() != 0)) {
					backDialog();
				} else {
					finish();
				}
			}
		});
        // `recording` is true while voice input is shown and starts true, so the first tap
        // switches to text input.
        changeInputImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A recording in progress is thrown away. A finished clip is kept, and its stored
                // duration is shown again as "N''/max''".
                if (recording) {
                    // 切换到文本输入模式
                    if (recordState == STATE_RECORDING) {
                        // 正在录音
                        recordUtil.stop();
                        recordUtil.reset();
                        recordState = STATE_INIT;
                        micPromptTv.setText("点击录音");
                        recordImgV.setBackgroundResource(R.drawable.record_init);
                    } else if (recordUtil != null) {
                        if (recordUtil.audio != null) {
                            micPromptTv.setText(recordUtil.audio.duration + "''/" + RecordUtil.maxDuration + "''");
                        } else {
                            micPromptTv.setText("点击录音");
                        }
                        recordUtil.stop();
                    }
                    changeInputHandler.sendEmptyMessage(2);
                    recording = false;
                } else {
                    // 切换到语音输入模式
                    changeInputHandler.sendEmptyMessage(1);
                    recording = true;
                }
            }
        });

        // Shows or hides only the voice panel: 3 hides it, and 1 re-enters voice mode, which also
        // hides the keyboard.
        showOrHideMicImgV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int isShow = replyRecordV.getVisibility();
                if (isShow == View.VISIBLE) {
                    changeInputHandler.sendEmptyMessage(3);
                } else {
                    changeInputHandler.sendEmptyMessage(1);
                }
            }
        });

        // Passing null bitmaps makes GridAdapter load the post's image URLs. A tap opens the
        // full-screen pager at that index.
        if (post.images.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            GridAdapter questionAdapter = new GridAdapter(this, null, post.images);
            gridView.setAdapter(questionAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    imageBrower(arg2, post.images);
                }
            });
        }

        // Only the first audio of the post is shown. The `true` flag is passed through to
        // AudioViewLayout.
        if (post.audios.size() > 0) {
            audioView.setVisibility(View.VISIBLE);
            audioView.setAudios(post.audios.get(0),true);
            audioView.setListener(new AudioViewLayout.OnClickListener() {
                @Override
                public void clickAudio(AudioViewLayout.AudioInfo audio) {
                    changeInputHandler.sendEmptyMessage(3);
                    changeInputHandler.sendEmptyMessage(4);
                    if (recordUtil != null) {
                        recordUtil.stop();
                        recordUtil.reset();
                        if (recordState == STATE_RECORDING) {
                            recordState = STATE_INIT;
                            micPromptTv.setText("点击录音");
                            resetRecordTv.setVisibility(View.INVISIBLE);
                            recordImgV.setBackgroundResource(R.drawable.record_init);
                        }
                        if (recordState == STATE_PLAYING) {
                            micPromptTv.setText(recordUtil.audio.duration + "''/" + RecordUtil.maxDuration + "''");
                            recordState = STATE_RECORDED;
                            resetRecordTv.setVisibility(View.VISIBLE);
                            recordImgV.setBackgroundResource(R.drawable.record_play);
                        }
                    }
                    // Util.audioPath holds the URL that is playing now, so a match means this clip
                    // is playing and the tap stops it. Any other value starts it and counts one
                    // listen, both locally and on the server.
                    if (Util.audioPath != null && Util.audioPath.equals(audio.audioUrl)) {
                        // stop
                        audioView.stopPlay(-1);
                        Util.stopPlaying();
                    } else {
                        // start
                        post.listenCount++;
                        listenCountTv.setText(post.listenCount + "");
						Internet.listenPost(Integer.parseInt(post.id));
                        audioView.stopPlay(-1);
                        Util.stopPlaying();
                        // Refreshes the reply rows so none of them still shows a playing state
                        // after Util.stopPlaying.
                        replyAdapter.notifyDataSetChanged();
                        Util.playAudioPath(audio, audioView);
                    }
                }
            });
        }
        // Starts the draft over: playback and the recorder stop, every saved clip is dropped from
        // audioList, and micHandler 0 restores the initial UI.
        resetRecordTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AudioPlayUtil.stop();
                recordUtil.stop();
                audioList.clear();
                recordUtil.reset();
                micHandler.sendEmptyMessage(0);

            }
        });
        // The recorder is created on the first tap and reports to micHandler. Each tap moves
        // recordState one step: INIT starts recording, RECORDING saves, RECORDED plays the
        // preview, PLAYING stops it.
        recordImgV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("", "state = " + recordState);
                if (recordUtil == null) {
                    recordUtil = new RecordUtil(QuestionDetailActivity.this);
                    recordUtil.setHandler(micHandler);
                }
                if (recordState == STATE_INIT) {
                    // 录音
                    recordUtil.reset();
                    recordUtil.record(proHandler);
                    micHandler.sendEmptyMessage(3);
                } else if (recordState == STATE_RECORDING) {
                    // 保存
                    if (recordUtil.duration < 1) {
						MainActivity.mActivity.daojishi(recordImgV);
                        Util.Toast.makeText(QuestionDetailActivity.this, "录音时间太短", Util.Toast.LENGTH_SHORT).show();
                        micHandler.sendEmptyMessage(0);
                        recordUtil.stop();
                        recordUtil.reset();
                        return;
                    }
                    // While the clip is saved, micHandler 2 holds the state at STATE_PLAYING.
                    // saveHandler's success message then moves it to STATE_RECORDED.
                    dialog = new ProgressDialog(QuestionDetailActivity.this);
                    dialog.show();
                    recordUtil.stop();
                    recordUtil.saveFile(saveHandler);
                    micHandler.sendEmptyMessage(2);
                } else if (recordState == STATE_RECORDED) {
                    // 播放
                    AudioPlayUtil.stop();
                    // The preview handler receives the elapsed playback value in msg.what and
                    // shows it over a fixed 120, e.g. "7''/120''".
                    recordUtil.play(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            micPromptTv.setText(msg.what+"''/120''");
                        }
                    });
                    micHandler.sendEmptyMessage(2);
                } else if (recordState == STATE_PLAYING) {
                    // 停止播放
                    recordUtil.stop();
                    micHandler.sendEmptyMessage(1);
                    micPromptTv.setText(recordUtil.audio.duration+"''/120''");

                }
            }
        });
        // Sending requires login and a non-empty Nickname in the first user-data entry. The reply
        // may be text only, audio only or both, but not empty.
        replyV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!MyApplication.mApplication.isIslogin()) {
                    Util.Toast.makeText(QuestionDetailActivity.this, "请先登陆", Util.Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(QuestionDetailActivity.this, Login.class);
                    MyApplication.mApplication.setBack(13);

                    startActivity(intent);
                    return;
                }
                if (TextUtils.isEmpty(MyApplication.mApplication.getData_user().get(0).get("Nickname").toString())) {
                    Util.Toast.makeText(QuestionDetailActivity.this, "请先到个人中心完善资料", Util.Toast.LENGTH_SHORT).show();
                    return;
                }
                    Editable e = replyEt.getText();
                    if (e != null) {
                        mReply.content = e.toString();
                    }
                    // Assigns the same list object, not a copy. Clearing audioList or
                    // mReply.audios empties both.
                    mReply.audios = audioList;
                    if (mReply.audios.size() == 0 && (mReply.content == null || mReply.content.length() == 0)) {
                        Util.Toast.makeText(QuestionDetailActivity.this, "请填写回复内容。", Util.Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog can be cancelled with the back key, but not by touching
                    // outside it. Cancelling does not stop the request; releaseHandler dismisses
                    // the dialog when the result arrives.
                    pDialog = new ProgressDialog(QuestionDetailActivity.this);
                    pDialog.setCancelable(true);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.show();
					Internet.releaseReply(mReply, releaseHandler );
                }
        });
    }
    /**
     * Asks before leaving with an unsent draft. BackDialog closes the activity only when the user
     * confirms.
     */
    private void backDialog() {
    	BackDialog b = new BackDialog(this);
    	b.setCancelable(true);
    	b.setCanceledOnTouchOutside(true);
    	b.show();
    }
    /**
     * Before leaving for the image pager, resets recording to STATE_INIT and hides the voice panel
     * and keyboard. The path list is copied into an array for the "image_urls" extra, and
     * "image_index" sets the first page shown.
     */
    private void imageBrower(int position, List<String> imgPath) {
        micHandler.sendEmptyMessage(0);
        changeInputHandler.sendEmptyMessage(3);
        changeInputHandler.sendEmptyMessage(4);
        recordState = STATE_INIT;
        if (recordUtil != null) {
            recordUtil.stop();
            recordUtil.reset();
        }
        String[] urls = new String[imgPath.size()];
        imgPath.toArray(urls);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);

    }

    /**
     * An inner class, so its confirm button can finish the enclosing activity.
     */
    class BackDialog extends Dialog {

        public BackDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    		setContentView(R.layout.prompt_back);
        	// A color value of 0 is fully transparent, so only the prompt layout's own shape is
        	// visible.
        	getWindow().setBackgroundDrawable(new ColorDrawable(0));
    		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dismiss();
    			}
    		});
    		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dismiss();
    				QuestionDetailActivity.this.finish();
    			}
    		});
        }

        
        
    }
    
    /**
     * The hardware back key is taken over only while a draft exists. Returning true consumes the
     * event, so the activity stays open until the dialog is confirmed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Editable e = replyEt.getText();
			if ((recordUtil != null && recordUtil.audio != null) || (e != null && e.toString().length() != 0)) {
				backDialog();
				return true;
			}
        }
        return super.onKeyDown(keyCode, event);
    }

    ProgressDialog pDialog;

    /**
     * Clears the shared state this screen used: the playing path, the selected bitmaps and
     * MyApplication.replyList. The next detail screen therefore starts from an empty reply list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.audioPath = null;
        Util.stopPlaying();
        AudioPlayUtil.stop();
        Util.selectBitmap.clear();
        Util.tempSelectBitmap.clear();
        MyApplication.replyList.clear();
        if (recordUtil != null) {
            recordUtil.stop();
        }
    }

    /**
     * Leaving the screen stops all audio. A recording in progress is dropped to STATE_INIT, while
     * a preview stops and goes back to STATE_RECORDED with the clip's duration shown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Util.audioPath = null;
        Util.stopPlaying();
        AudioPlayUtil.stop();
        if (recordUtil != null) {
            recordUtil.stop();
        if (recordState == STATE_RECORDING) {
            micPromptTv.setText("点击录音");
            recordState = STATE_INIT;
        } else if (recordState == STATE_PLAYING) {
            micPromptTv.setText(recordUtil.audio.duration + "''/" + RecordUtil.maxDuration + "''");
            recordState = STATE_RECORDED;
            micHandler.sendEmptyMessage(1);
        }
        }
    }

    @Override
    public void onRefresh() {
        getComments(true);
    }

    /**
     * Runs after every fetch result. It copies the has-more flag into the list, ends both loading
     * indicators and stamps the refresh time.
     */
    private void onLoad() {
        commentLv.isloadmore = MyApplication.hasMoreReply;
        commentLv.onRefreshComplete();
        commentLv.stopRefresh();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so 5 March at
        // 09:05 shows as "3-5 9:5".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        commentLv.setRefreshTime(month + "-" + day + " " + hour + ":" + minute);
    }

    @Override
    public void onLoadMore() {
        getComments(false);
    }


    /**
     * Receives the result of releaseReply: 0 means sent and -1 means failed. On failure the draft
     * is left as it was, so the user can try again.
     */
    Handler releaseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            onLoad();
            switch (msg.what) {
                case 0:
                	// Must be checked before audioList is cleared below, otherwise the size would
                	// always be 0. refreshRank is set only for replies that carried audio.
                	if (audioList != null && audioList.size() > 0) {
                		MyApplication.refreshRank = true;
					}
                    micHandler.sendEmptyMessage(0);
                    recordState = STATE_INIT;
                    if (recordUtil != null) {
                        recordUtil.stop();
                        // Dropping the clip reference means the back-key and back-arrow checks no
                        // longer see a pending draft.
                        recordUtil.audio=null;
                    }
                    imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
					// The count is raised locally for an immediate update. The getComments(true)
					// call below then reloads the first page with the new reply.
					post.commentCount++;
					commentTv.setText(post.commentCount+"");
					commentCountTv.setText("跟读 ("+post.commentCount+")");
                    replyEt.setText("");
                    audioList.clear();
                    getComments(true);
                    mReply.audios.clear();
                    mReply.content = "";
                    changeInputHandler.sendEmptyMessage(3);
                    changeInputHandler.sendEmptyMessage(4);
                    Util.Toast.makeText(QuestionDetailActivity.this, "回复成功。", Util.Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Util.Toast.makeText(QuestionDetailActivity.this, "回复失败，请稍候重试。", Util.Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /** 0:初始状态 1:录音中 2:录音结束，准备试听 3:正在试听  */
    int recordState = 0;
    final int STATE_INIT = 0;
    final int STATE_RECORDING = 1;
    final int STATE_RECORDED = 2;
    final int STATE_PLAYING = 3;

    /**
     * msg.what is the elapsed recording value. When it reaches RecordUtil.maxDuration, the clip is
     * saved the same way as a manual stop on recordImgV.
     */
    Handler proHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RecordUtil.maxDuration) {
                Util.Toast.makeText(QuestionDetailActivity.this, "录音最长120s", Util.Toast.LENGTH_SHORT).show();
                dialog = new ProgressDialog(QuestionDetailActivity.this);
                dialog.show();
                recordUtil.stop();
                recordUtil.saveFile(saveHandler);
                micHandler.sendEmptyMessage(2);
            }
			micPromptTv.setText(msg.what + "''/" + RecordUtil.maxDuration + "''");

        }
    };
    /**
     * Clips saved for the current draft, in recording order. saveHandler adds to it, and the reset
     * button and a successful send empty it.
     */
    List<AudioViewLayout.AudioInfo> audioList = new ArrayList<AudioViewLayout.AudioInfo>();

    /**
     * Gets the result of RecordUtil.saveFile. It always dismisses the saving dialog first, so the
     * dialog never stays open, whatever the outcome.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // A success code with no clip object still counts as a failed save, and
                    // nothing is added to the draft.
                    if (recordUtil.audio == null) {
                        Util.Toast.makeText(QuestionDetailActivity.this, "保存失败，请重试。", Util.Toast.LENGTH_SHORT).show();
                    } else {
                        micPromptTv.setText(recordUtil.audio.duration + "''/" + RecordUtil.maxDuration + "''");
                        audioList.add(recordUtil.audio);
                        micHandler.sendEmptyMessage(1);
			            // Re-runs the reply-list binding so the rows redraw after the local audio
			            // has stopped.
			            handler.sendEmptyMessage(0);
                        recordState = STATE_RECORDED;
                        findViewById(R.id.bottomLayout).invalidate();
                    }
                    break;
                case -1:
                    // save fail;
                    Util.Toast.makeText(QuestionDetailActivity.this, "保存失败，请重试。", Util.Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Progress dialog shown while a clip is saved, kept apart from pDialog, which covers sending.
     */
    ProgressDialog dialog;

    /**
     * Every message first stops shared playback and the post's audio and refreshes the reply rows,
     * so a recorder state change always silences other audio. Codes: 0 init, 1 recorded, 2
     * playing, 3 recording.
     */
    private Handler micHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Util.stopPlaying();
            replyAdapter.notifyDataSetChanged();
            audioView.stopLoading();
            audioView.stopPlay(-1);
            switch (msg.what) {
                case 0:
                    recordState = STATE_INIT;
                    micPromptTv.setText("点击录音");
                    resetRecordTv.setVisibility(View.INVISIBLE);
                    recordImgV.setBackgroundResource(R.drawable.record_init);
                    // reset
                    break;
                case 1:
                    recordState = STATE_RECORDED;
                    resetRecordTv.setVisibility(View.VISIBLE);
                    recordImgV.setBackgroundResource(R.drawable.record_play);
                    // stopPlay
                    break;
                case 2:
                    recordState = STATE_PLAYING;
                    resetRecordTv.setVisibility(View.VISIBLE);
                    recordImgV.setBackgroundResource(R.drawable.record_stop);
                    // on Playing
                    break;
                case 3:
                    recordState = STATE_RECORDING;
                    // Recording always starts its counter display at 0, e.g. "0''/max''".
                    micPromptTv.setText("0''/" + RecordUtil.maxDuration + "''");
                    resetRecordTv.setVisibility(View.INVISIBLE);
                    recordImgV.setBackgroundResource(R.drawable.record_stop);
                    break;
            }
        }
    };

    /**
     * Null until the record button is first tapped, which is why most callers check it first.
     */
    RecordUtil recordUtil;
    private boolean recording = true;

    /**
     * Switches the bottom input area. 1 shows voice input, 2 shows text input with the keyboard, 3
     * hides the voice panel, 4 hides the keyboard, and 5 applies the praise state from the iszan
     * response.
     */
    private Handler changeInputHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            /** 1:语音输入状态 */
            case 1:
                findViewById(R.id.bottomLayout).invalidate();
                changeInputImgV.setBackgroundResource(R.drawable.xiaojianpan);
				replyEt.setVisibility(View.GONE);
                replyRecordV.setVisibility(View.VISIBLE);
                showOrHideMicImgV.setVisibility(View.VISIBLE);
                

                imm.hideSoftInputFromWindow(
                        replyEt.getWindowToken(), 0);
                showOrHideMicImgV.setBackgroundResource(R.drawable.hide_mic);
                break;
            /** 2:文本输入状态 */
            case 2:
               findViewById(R.id.bottomLayout).invalidate();
               replyRecordV.setVisibility(View.GONE);
                replyEt.setVisibility(View.VISIBLE);
                replyEt.requestFocus();
               showOrHideMicImgV.setVisibility(View.GONE);
                // 请求键盘
                imm.showSoftInput(replyEt, 0);
                changeInputImgV.setBackgroundResource(R.drawable.yuyin_2x);
                break;
            /** 3:隐藏回复语音 */
            case 3:
                findViewById(R.id.bottomLayout).invalidate();
                replyRecordV.setVisibility(View.GONE);
                showOrHideMicImgV.setBackgroundResource(R.drawable.show_mic);
                break;
            /** 4:隐藏回复键盘 */
            case 4:
            	imm.hideSoftInputFromWindow(
                        replyEt.getWindowToken(), 0);
                findViewById(R.id.bottomLayout).invalidate();
                break;
            case 5:
            	// The response from iszan. When IsDiggTop is 1, the post is shown as praised and
            	// replies are refetched. Any other value only clears the local isPraise flag.
            	String json=msg.obj.toString();
            	if (json!=null) {
					int IsDiggTop=Myjson.jsonIsDiggTop(json);
					
					if (IsDiggTop==1) {
                        zanLayout.setBackgroundResource(R.drawable.round_pl_pressed);
                        praiseCountTv.setTextColor(0xffffffff);
                        praiseImgV.setImageResource(R.drawable.zan_pressed);
                        post.isPraise = true;
                        onRefresh();
					}else
                    post.isPraise = false;
				}
            default:
                break;
            }
        }
    };

    /**
     * Self-dismissing confirmation dialog. id -1 and text null mean the layout's default image and
     * text are kept.
     */
    public static class MyDialog extends Dialog{
    	int id=-1;
    	String text=null;
    	public MyDialog(Context context) {
    		super(context);
    	}
    	public MyDialog(Context context,int theme) {
    		super(context,theme);
    	}
    	public MyDialog(Context context,int theme,String text,int id) {
    		super(context,theme);
    		this.id=id;
    		this.text=text;
    	}
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.dialog_praise);
            if (id!=-1) {
            	ImageView img=(ImageView) findViewById(R.id.img);
            	img.setImageResource(id);
            }
            if (text!=null) {
            	TextView tv=(TextView) findViewById(R.id.tv);
            	tv.setText(text);
            }
    		
    		getWindow().setWindowAnimations(R.style.dialog);
    		fade();
    	}
    	
    	/**
    	 * Waits 1.5 seconds on a background thread and then posts to `h`, so the dismissal runs on
    	 * the thread that created the dialog, not on the sleeping thread.
    	 */
    	private void fade(){
    		new Thread(){
    			public void run() {
    				try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				h.sendEmptyMessage(0);
    			};
    		}.start();
    	}
    	Handler h=new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			MyDialog.this.dismiss();
    		};
    	};
    }
    
    /**
     * Image grid with two sources: bitmaps in `list`, which win when non-null, or URLs in
     * `urlList`, loaded through ImageLoader. At least one of them must be non-null for getCount.
     */
    public static class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        List<ImageItem> list;
        List<String> urlList;
        public GridAdapter(Context context,List<ImageItem> list,List<String> urlList) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.urlList=urlList;
        }

        public int getCount() {
            return list!=null?list.size():urlList.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses recycled rows through ViewHolder, so the image view is looked up only when a row
         * is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (list!=null) {
				holder.image.setImageBitmap(list.get(position).getBitmap());
			}else {
				ImageLoader.getInstance().displayImage(urlList.get(position), holder.image);
			}
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }
	View replyV;
    /**
     * Requests the post's details with post.id and the user's token, sending the reply to
     * changeInputHandler as message 5. It then sets the application's back code to 0.
     */
    public void iszan(){
		Internet.internet("http://service.example/e/extend/android/?t=ShowInfo&Id="+post.id+"&Line=10&Page=0&Token="+MyApplication.mApplication.getTokenuser(),changeInputHandler,5);
		MyApplication.mApplication.setBack(0);
    	
    }
}
