/*
 * Shows one question as the header of a pull-to-refresh reply list and lets a logged-in user
 * compose a reply from text, up to three photos and up to five recorded clips. Work moves through
 * main-thread Handlers: Internet calls report to handler (reply pages) and releaseHandler
 * (posting), RecordUtil reports to micHandler and proHandler, and changeInputHandler switches the
 * bottom bar between keyboard and voice panels. State is shared through statics: question,
 * Util.selectBitmap for chosen photos, BelnotiaApplication.replyList and Util.audioPath.
 * recordState tracks the recorder and is reset to STATE_INIT whenever other audio or another
 * screen takes over. onCreate runs initView before init, because init wires listeners onto the
 * views that initView finds.
 */
package com.android.belnotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.AudioPlayUtil;
import com.garrozo.belnotia.util.FileUtils;
import com.garrozo.belnotia.util.RecordUtil;
import com.garrozo.belnotia.util.Util;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.AudioViewLayout;
import com.android.belnotia.activity.view.NoScrollGridView;
import com.android.belnotia.activity.view.XListView;
import com.android.belnotia.adapter.ReplyAdapter;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.model.ImageItem;
import com.android.belnotia.model.Question;
import com.android.belnotia.model.Reply;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Handlers below are anonymous inner classes on the main looper, and the lint warning about
 * them holding the activity is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak") 
public class QuestionDetailActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Static, so every instance of this activity shares it and it outlives the activity. init sets
	 * it, and releaseHandler raises its commentCount.
	 */
	public static Question question;
	/**
	 * Draft sent by the send buttons. questionId is set once in init. replyTo, content, audios and
	 * imgs are refilled on each tap and cleared after a successful post.
	 */
	private Reply mReply = new Reply();
	/**
	 * Receives the outcome of Internet.getReply. Any message ends both list spinners. what 0 means
	 * BelnotiaApplication.replyList holds the entries to show.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			onLoad();
			commentLv.stopRefresh();
			switch (msg.what) {
			case 0: // 获取评论成功

				// Creates and binds an adapter if none exists. Otherwise the existing adapter is
				// pointed at the list again and redrawn, so the same listener logic is installed
				// in both branches.
				if(replyAdapter == null) {
					int count = BelnotiaApplication.replyList != null ? BelnotiaApplication.replyList.size() : 0;
					replyAdapter = new ReplyAdapter(QuestionDetailActivity.this);
					replyAdapter.setContent(BelnotiaApplication.replyList);
					// Choosing an item to reply to moves input back to the keyboard and discards
					// any recording in progress.
					replyAdapter.setListener(new ReplyAdapter.Listener() {
						
						@Override
						public void reply(int position) {
							changeInputHandler.sendEmptyMessage(2);
							recordState = STATE_INIT;
							if (recordUtil != null){
								recordUtil.stop();
								recordUtil.reset();
							}
						}
						
						@Override
						public void onPlay() {
							// An unsaved recording is stopped and the recorder panel gets its
							// initial look back before a reply clip plays. The question's own clip
							// is also stopped, so two sounds never overlap.
							if(recordState != STATE_INIT) {
								recordUtil.stop();
								recordUtil.reset();
								recordState = STATE_INIT;
								micPromptTv.setText("点击录音");
								saveRecordTv.setVisibility(View.GONE);
								resetRecordTv.setVisibility(View.GONE);
								recordImgV.setBackgroundResource(R.drawable.record_init);
							}
							changeInputHandler.sendEmptyMessage(2);
							audioView.stopPlay(-1);
						}
					});
					commentLv.setAdapter(replyAdapter);
				}
				else {
					replyAdapter.setContent(BelnotiaApplication.replyList);
					replyAdapter.setListener(new ReplyAdapter.Listener() {
						
						@Override
						public void reply(int position) {
							changeInputHandler.sendEmptyMessage(2);
							recordState = STATE_INIT;
							if (recordUtil != null){
								recordUtil.stop();
								recordUtil.reset();
							}
						}
						
						@Override
						public void onPlay() {
							if(recordState != STATE_INIT) {
								recordUtil.stop();
								recordUtil.reset();
								recordState = STATE_INIT;
								micPromptTv.setText("点击录音");
								saveRecordTv.setVisibility(View.GONE);
								resetRecordTv.setVisibility(View.GONE);
								recordImgV.setBackgroundResource(R.drawable.record_init);
							}
							changeInputHandler.sendEmptyMessage(2);
							audioView.stopPlay(-1);
						}
					});
					// Needed because the contents behind the adapter changed in place.
					replyAdapter.notifyDataSetChanged();
				}
				
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Receives the outcome of Internet.releaseReply. The dialog opened by the send buttons is
	 * dismissed on every outcome.
	 */
	Handler releaseHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if(pDialog != null) {
				pDialog.dismiss();
			}
			onLoad();
			switch (msg.what) {
			case 0: // 回复成功
				imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
				// The count is raised locally instead of being fetched again, e.g. 4 becomes 5 and
				// the header label shows "5".
				question.commentCount += 1;
				commentTv.setText(question.commentCount+"");
				replyEt.setText("");
				// mReply.audios refers to this same list after a send, so the clear at the later
				// line acts on the same object.
				audioList.clear();
				replyAudioView.refresh();
				// Chosen photos live in the shared Util.selectBitmap, so they are cleared there
				// and the draft grid is redrawn.
				Util.selectBitmap.clear();
				adapter.notifyDataSetChanged();
				// Reloads from the first page so the new reply appears.
				getComments(true);
				mReply.audios.clear();
				mReply.content = "";
				mReply.imgs.clear();
				Toast.makeText(QuestionDetailActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
				break;
			case -1: // 回复失败
				Toast.makeText(QuestionDetailActivity.this, "回复失败，请稍候重试。", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Progress dialog for posting. It is recreated on each send and dismissed in releaseHandler.
	 */
	ProgressDialog pDialog;
	
	/**
	 * 处理进度，sendEmptyMessage参数为当前进度
	 */
	Handler proHandler = new Handler() {

		// msg.what carries elapsed seconds from RecordUtil, e.g. what 7 with a maxDuration of 120
		// shows 7''/120''.
		public void handleMessage(android.os.Message msg) {
			micPromptTv.setText(msg.what+"''/"+RecordUtil.maxDuration+"''");
		};
		
	};
	
	/**
	 * Saved clips for the draft. The record button refuses new recordings once it holds 5.
	 */
	List<AudioViewLayout.AudioInfo> audioList = new ArrayList<AudioViewLayout.AudioInfo>();
	
	/**
	 * Holds one of the four constants below and decides what the next tap on the record button
	 * does.
	 */
	int recordState = 0;  
	final int STATE_INIT = 0;  
	final int STATE_RECORDING = 1;  
	final int STATE_RECORDED = 2;  
	final int STATE_PLAYING = 3;
	
	/**
	 * Updates the recorder panel from codes 0 to 3, sent by this activity and by RecordUtil
	 * through setHandler. Only code 0 equals its STATE_ constant: 1 sets STATE_RECORDED, 2
	 * STATE_PLAYING and 3 STATE_RECORDING. Every message first stops other playback, so recording
	 * or preview never overlaps it.
	 */
	private Handler micHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Util.stopPlaying();
			replyAdapter.notifyDataSetChanged();
			audioView.stopLoading();
			audioView.stopPlay(-1);
			switch(msg.what){
				case 0: // 默认状态
					recordState = STATE_INIT;
					micPromptTv.setText("点击录音");
					saveRecordTv.setVisibility(View.GONE);
					resetRecordTv.setVisibility(View.GONE);
					recordImgV.setBackgroundResource(R.drawable.record_init);
					break;
				case 1: // 录音完成
					recordState = STATE_RECORDED;
					saveRecordTv.setVisibility(View.VISIBLE);
					resetRecordTv.setVisibility(View.VISIBLE);
					recordImgV.setBackgroundResource(R.drawable.record_play);
					break;
				case 2: // 播放录音
					recordState = STATE_PLAYING;
					micPromptTv.setText("点击停止");
					saveRecordTv.setVisibility(View.VISIBLE);
					resetRecordTv.setVisibility(View.VISIBLE);
					recordImgV.setBackgroundResource(R.drawable.record_stop);
					break;
				case 3: // 正在录音
					recordState = STATE_RECORDING;
					// Resets the counter text before proHandler starts updating it.
					micPromptTv.setText("0''/120''");
					saveRecordTv.setVisibility(View.GONE);
					resetRecordTv.setVisibility(View.GONE);
					recordImgV.setBackgroundResource(R.drawable.record_stop);
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * Backs both image grids. A non-null list shows local bitmaps (the reply draft). A null list
	 * loads urlList entries by URL (the question's images).
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		List<ImageItem> list;
		List<String> urlList;
		/**
		 * Only stored and returned, and getView never reads it.
		 */
		private int selectedPosition = -1;

		public GridAdapter(Context context,List<ImageItem> list, List<String> urlList) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.urlList = urlList;
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Requires urlList whenever list is null.
			return list != null ? list.size() : urlList.size();
		}

		/**
		 * The grids' click listeners use position only, so items and ids are not needed.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their ImageView in the tag, so inflation and lookup happen once
			// per row view.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(list != null) {
				holder.image.setImageBitmap(list.get(position).getBitmap());
			}
			else {
				// displayImage loads off the main thread and sets the image when it has come.
				ImageLoader.getInstance().displayImage(urlList.get(position), holder.image);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Runs on the main thread for posts from the loading thread. what 1 redraws the activity's
		 * draft grid adapter field, which is not necessarily this instance.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A background thread raises Util.max by one per pass, posting a redraw each time, until
		 * it equals Util.selectBitmap.size(). E.g. max 0 with 2 photos posts three redraws: after
		 * 1, after 2, and the final equal check.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Util.max == Util.selectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Util.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Draft photo grid adapter, replaced with a fresh one by refreshGridViewHandler.
	 */
	private GridAdapter adapter;
    /**
     * Question image grid in the header. replyGridView below shows the draft photos, and audioView
     * the question's clips.
     */
    NoScrollGridView gridView;
    NoScrollGridView replyGridView;
    AudioViewLayout audioView;

	TextView titleTv;

	TextView userNameTv;

	TextView sortTv;

	TextView timeTv;
	
	TextView commentTv;
	
	TextView contentTv;
	
	ImageView backV;

	XListView commentLv;

	View questionV;
	
	ReplyAdapter replyAdapter;

	View replyRecordV;

	AudioViewLayout replyAudioView;

	View addImgV1,addImgV2;

	ImageView changeInputImgV1,changeInputImgV2;
	
	ImageView showOrHideMicImgV;
	
	View replyV1,replyV2;
	
	EditText replyEt;
	
	TextView micPromptTv;

	TextView resetRecordTv;

	ImageView recordImgV;

	TextView saveRecordTv;

	ImageView userImgV;
	
	ImageView shareImgV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the photo popup anchors to it.
		parentView = LayoutInflater.from(this).inflate(R.layout.activity_questiondetail, null);
		setContentView(parentView);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView must run first because init reads the fields it assigns.
		initView();
		init();
	}
	
	/**
	 * Views from questionV belong to the inflated header layout, not the activity layout, so they
	 * are found through questionV.
	 */
	private void initView() {
		commentLv = (XListView)findViewById(R.id.replysLv);
		commentLv.setPullLoadEnable(true);
		commentLv.setPullRefreshEnable(true);
		commentLv.setXListViewListener(this);
		questionV = LayoutInflater.from(this).inflate(R.layout.question_detail_question, null);
		// Passing null still marks the header clickable.
		questionV.setOnClickListener(null);
		// The header is added before init sets any adapter.
		commentLv.addHeaderView(questionV);
		replyV1 = findViewById(R.id.reply_releaseV1);
		replyV2 = findViewById(R.id.reply_releaseV2);
		replyEt = (EditText)findViewById(R.id.replyEt);
		shareImgV = (ImageView)findViewById(R.id.home_menu);
		shareImgV.setImageResource(R.drawable.fenxiang_2x);
		// The icon is set but kept hidden.
		shareImgV.setVisibility(View.GONE);
		userImgV = (ImageView)questionV.findViewById(R.id.findask_list_item_userImgV);
		attentionImgV = (ImageView)questionV.findViewById(R.id.findask_list_item_attention);
		backV = (ImageView)findViewById(R.id.main_leftImgV);
		backV.setImageResource(R.drawable.fanhui_2x);
		changeInputImgV1 = (ImageView)findViewById(R.id.reply_changeInputImgV1);
		changeInputImgV2 = (ImageView)findViewById(R.id.reply_changeInputImgV2);
		showOrHideMicImgV = (ImageView)findViewById(R.id.reply_showOrHideMicImgV);
		titleTv = (TextView)findViewById(R.id.main_titleTv);
		titleTv.setText("口语跟读");
		micPromptTv = (TextView)findViewById(R.id.reply_micPromptTv);
		userNameTv = (TextView)questionV.findViewById(R.id.findask_list_item_userNameTv);
		sortTv = (TextView)questionV.findViewById(R.id.findask_list_item_sortTv);
		timeTv = (TextView)questionV.findViewById(R.id.findask_list_item_timeTv);
		commentTv = (TextView)questionV.findViewById(R.id.findask_list_item_commentCountTv);
		contentTv = (TextView)questionV.findViewById(R.id.findask_list_item_content);
		gridView = (NoScrollGridView)questionV.findViewById(R.id.imgsV);
		replyGridView = (NoScrollGridView)findViewById(R.id.reply_gridV);
		// The draft grid and clip list stay hidden until they have content. refreshGridViewHandler
		// and saveHandler show them.
		replyGridView.setVisibility(View.GONE);
		replyAudioView = (AudioViewLayout)findViewById(R.id.reply_audiosV);
		replyAudioView.setVisibility(View.GONE);
		audioView = (AudioViewLayout)questionV.findViewById(R.id.findask_audioV);
		replyRecordV = findViewById(R.id.reply_recordLayout);
		
		addImgV1 = findViewById(R.id.reply_addImgV1);
		addImgV2 = findViewById(R.id.reply_addImgV2);
		
		saveRecordTv = (TextView)findViewById(R.id.reply_saveRecordTv);
		recordImgV = (ImageView)findViewById(R.id.reply_record);
		resetRecordTv = (TextView)findViewById(R.id.reply_resetTv);
	}

	
    InputMethodManager imm;
    
    /**
     * 获取评论
     * @param isRefresh true为刷新列表，false为加载更多
     */
    private void getComments(boolean isRefresh) {
    	// The page result arrives on handler, which also stops the list spinners.
    	Internet.getReply(isRefresh, question, handler);
    }
    
    /** 屏幕父布局View对象 */
 	View parentView;
    
    /** 选择图片的popupWindow **/
 	PopupWindow pop;

 	/** popupWindow的弹出布局 **/
 	LinearLayout ll_popup;
 	/**
 	 * Follow icon in the header. init picks its image from question.isAttention.
 	 */
 	ImageView attentionImgV;
 	
	/**
	 * Reads extras position and type. Type 1 selects e_questionList, 2 c_questionList, and any
	 * other value com_questionList. A missing type defaults to 1, and a missing position closes
	 * the screen with a toast. E.g. type 2, position 3 shows the fourth entry of c_questionList.
	 */
	private void init() {
		//参数传递
		int position = getIntent().getIntExtra("position", -1);
		int type = getIntent().getIntExtra("type", 1);
		if(position == -1 || type == -1){
			Toast.makeText(this, "应用出现问题，请重试。", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if(type==1) {
		    question = BelnotiaApplication.e_questionList.get(position);
		} else if(type==2){
			question =  BelnotiaApplication.c_questionList.get(position);
		}else {
			question =  BelnotiaApplication.com_questionList.get(position);
		}
		ImageLoader.getInstance().displayImage(question.userImage,userImgV);
		mReply.questionId = question.id;
		// Bound to an empty list at once, so the list has an adapter before the first page
		// arrives. handler later points it at BelnotiaApplication.replyList.
		replyAdapter = new ReplyAdapter(this);
		replyAdapter.setContent(new ArrayList<Reply>());
		commentLv.setAdapter(replyAdapter);
		getComments(true);
		
		
		// Photo-source sheet with camera, album and cancel. A focusable popup with a background
		// drawable closes when touched outside, and tapping its parent area also closes it.
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(QuestionDetailActivity.this, AlbumActivity.class);
				// Uses request code 1, the same as the camera. onActivityResult redraws the draft
				// grid after either returns.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		userNameTv.setText(question.userName);
		sortTv.setText(question.sort);
		contentTv.setText(question.content);
		attentionImgV.setBackgroundResource(question.isAttention ? R.drawable.guanzhuhou_2x : R.drawable.guanzhuqian_2x);
		timeTv.setText(question.time);
		commentTv.setText(question.commentCount+"");
		backV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		changeInputImgV1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 1 opens the voice panel. The second toggle sends 2 to return to keyboard
				// input.
				changeInputHandler.sendEmptyMessage(1);
			}
		});
		
		changeInputImgV2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeInputHandler.sendEmptyMessage(2);
			}
		});
		
		showOrHideMicImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles by the recorder panel's visibility: 3 hides it, 4 shows it.
				int isShow = replyRecordV.getVisibility();
				if(isShow == View.VISIBLE) {
					changeInputHandler.sendEmptyMessage(3);
				}
				else {
					changeInputHandler.sendEmptyMessage(4);
				}
			}
		});
		
		addImgV1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first, then the sheet animates up from the bottom of
				// parentView. addImgV2 below does the same.
				imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(QuestionDetailActivity.this, R.anim.dialog_frombottom));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		addImgV2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(QuestionDetailActivity.this, R.anim.dialog_frombottom));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		// Opens the tapped draft photo in GalleryActivity with request code 2 and passes the index
		// as ID.
		replyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(QuestionDetailActivity.this, GalleryActivity.class);
				intent.putExtra("position", "1");
				intent.putExtra("ID", position);
				startActivityForResult(intent, 2);
				// recordState is also set directly, because micHandler applies code 0 only later,
				// when the message is handled.
				micHandler.sendEmptyMessage(STATE_INIT);
				changeInputHandler.sendEmptyMessage(2);
				recordState = STATE_INIT;
				if (recordUtil != null){
					recordUtil.stop();
					recordUtil.reset();
				}
			};
		});
		
		// The draft grid reads the shared Util.selectBitmap, which may already hold photos. update
		// starts the Util.max catch-up thread.
		adapter = new GridAdapter(this, Util.selectBitmap, null);
		adapter.update();
		replyGridView.setAdapter(adapter);
		
		// Question images get their own local adapter, separate from the draft adapter field.
		if(question.questionImageUrl.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			GridAdapter adapter = new GridAdapter(this, null, question.questionImageUrl);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					imageBrower(position, question.questionImageUrl);
				}
			});
		}
		
		if(question.questionAudio.size() > 0) {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudios(question.questionAudio);
			audioView.setListener(new AudioViewLayout.OnClickListener() {
				
				@Override
				public void clickAudio(AudioViewLayout.AudioInfo audio) {
					// Tapping a question clip switches to keyboard input and discards any unsaved
					// recording.
					changeInputHandler.sendEmptyMessage(2);
					if (recordUtil != null){
						recordUtil.stop();
						recordUtil.reset();
						if(recordState != STATE_INIT) {
							recordState = STATE_INIT;
							micPromptTv.setText("点击录音");
							saveRecordTv.setVisibility(View.GONE);
							resetRecordTv.setVisibility(View.GONE);
							recordImgV.setBackgroundResource(R.drawable.record_init);
						}
					}
					
					// Util.audioPath holds the clip playing now. Tapping that clip again only
					// stops it. Any other clip stops the current one and starts the tapped one.
					if(Util.audioPath != null && Util.audioPath.equals(audio.audioUrl)) {
						audioView.stopPlay(-1);
						Util.stopPlaying();
					}
					else {
						audioView.stopPlay(-1);
						Util.stopPlaying();
						replyAdapter.notifyDataSetChanged();
						Util.playAudioPath(audio, audioView);
					}
				}
			});
		}
		
		// Shown only once micHandler has reached code 1 or 2, after the record button created
		// recordUtil. The modal dialog blocks input until saveHandler dismisses it.
		saveRecordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new ProgressDialog(QuestionDetailActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				recordUtil.saveFile(saveHandler);
			}
		});

		resetRecordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the recording, and code 0 restores the panel.
				recordUtil.reset();
				micHandler.sendEmptyMessage(STATE_INIT);
			}
		});
		
		// Steps the recorder: INIT starts recording, RECORDING stops, RECORDED plays back, PLAYING
		// stops. E.g. with 5 saved clips a tap only shows the limit toast.
		recordImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(audioList.size() == 5) {
					Toast.makeText(QuestionDetailActivity.this, "最多上传5个音频", Toast.LENGTH_SHORT).show();
				}
				else {
					// Created lazily. saveHandler sets it to null after each save, so every clip
					// gets a fresh recorder.
					if(recordUtil == null) {
						recordUtil = new RecordUtil(QuestionDetailActivity.this);
						recordUtil.setHandler(micHandler);
					}
					if(recordState == STATE_INIT){
						recordUtil.record(proHandler);
						micHandler.sendEmptyMessage(3);
					}
					else if(recordState == STATE_RECORDING){
						recordUtil.stop();
						micHandler.sendEmptyMessage(1);
					}
					else if(recordState == STATE_RECORDED){
						recordUtil.play();
						micHandler.sendEmptyMessage(2);
					}
					else if(recordState == STATE_PLAYING){
						recordUtil.stop();
						micHandler.sendEmptyMessage(1);
					}
				}
			}
		});
		
		// Posts only for logged-in users. Otherwise it returns result code 0 with extra login set
		// to true and closes.
		replyV1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BelnotiaApplication.mApplication.isIslogin()) {
					// replyPosition -1 means the reply goes to the question itself. Otherwise it
					// targets that entry's id in BelnotiaApplication.replyList.
					if(replyAdapter == null || replyAdapter.replyPosition == -1) {
						mReply.replyTo = null;
					}
					else {
						mReply.replyTo = BelnotiaApplication.replyList.get(replyAdapter.replyPosition).id;
					}
					Editable e = replyEt.getText();
					if(e != null) {
						mReply.content = e.toString();
					}
					// Shares the audioList reference instead of copying it.
					mReply.audios = audioList;
					mReply.imgs.clear();
					// The draft sends photo file paths, not bitmaps.
					for(ImageItem item : Util.selectBitmap) {
						mReply.imgs.add(item.imagePath);
					}
					// A reply needs text, a photo or a clip, e.g. blank text with one clip passes.
					if(mReply.audios.size() == 0 && mReply.imgs.size() == 0 && (mReply.content == null || mReply.content.length() == 0)) {
						Toast.makeText(QuestionDetailActivity.this, "请填写回复内容。", Toast.LENGTH_SHORT).show();
						return;
					}
					pDialog = new ProgressDialog(QuestionDetailActivity.this);
					// Back can cancel the dialog but a touch outside cannot. releaseHandler
					// dismisses it either way.
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
					Internet.releaseReply(mReply, releaseHandler);
				}
				else {
					Toast.makeText(QuestionDetailActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();  
					intent.putExtra("login", true);
			        setResult(0, intent);  
					finish();
				}
			}
		});
		
		// Same send logic as replyV1.
		replyV2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BelnotiaApplication.mApplication.isIslogin()) {
					if(replyAdapter == null || replyAdapter.replyPosition == -1) {
						mReply.replyTo = null;
					}
					else {
						mReply.replyTo = BelnotiaApplication.replyList.get(replyAdapter.replyPosition).id;
					}
					Editable e = replyEt.getText();
					if(e != null) {
						mReply.content = e.toString();
					}
					mReply.audios = audioList;
					mReply.imgs.clear();
					for(ImageItem item : Util.selectBitmap) {
						mReply.imgs.add(item.imagePath);
					}
					if(mReply.audios.size() == 0 && mReply.imgs.size() == 0 && (mReply.content == null || mReply.content.length() == 0)) {
						Toast.makeText(QuestionDetailActivity.this, "请填写回复内容。", Toast.LENGTH_SHORT).show();
						return;
					}
					pDialog = new ProgressDialog(QuestionDetailActivity.this);
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
					Internet.releaseReply(mReply, releaseHandler);
				}
				else {
					Toast.makeText(QuestionDetailActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();  
					intent.putExtra("login", true);
			        setResult(0, intent);  
					finish();
				}
			}
		});
		
		// Tapping the header's reply area sets the question itself as the target again.
		questionV.findViewById(R.id.find_replyLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(replyAdapter != null) {
					replyAdapter.replyPosition = -1;
				}
			}
		});
		// The screen opens with the voice panel shown.
		changeInputHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Save-progress dialog, dismissed first thing in saveHandler.
	 */
	ProgressDialog dialog;
	/**
	 * what 0 with a non-null recordUtil.audio counts as saved. The clip joins audioList, the panel
	 * is reset, and recordUtil is dropped so the next tap builds a new recorder.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
				case 0 : 
					if(recordUtil.audio == null) {
						Toast.makeText(QuestionDetailActivity.this, "保存失败，请重试。", Toast.LENGTH_SHORT).show();
						break;
					}
					replyAudioView.setVisibility(View.VISIBLE);
					audioList.add(recordUtil.audio);
					replyAudioView.setAudios(audioList);
					replyAudioView.setListener(new AudioViewLayout.OnClickListener() {

						@Override
						public void clickAudio(AudioViewLayout.AudioInfo audio) {
							// The completion listener is replaced on each tap, and completion
							// resets the clip views through audioHandler.
							AudioPlayUtil.setListener(new AudioPlayUtil.Listener() {

								@Override
								public void playComplete() {
									audioHandler.sendEmptyMessage(0);
								}
							});
							AudioPlayUtil.play(audio);
						}
					});
					micHandler.sendEmptyMessage(STATE_INIT);
					// Rebinds the reply list from BelnotiaApplication.replyList, the same path a
					// fetched page takes.
					handler.sendEmptyMessage(0);
					recordUtil = null;
					findViewById(R.id.bottomLayout).invalidate();
					break;
				case -1 : 
					Toast.makeText(QuestionDetailActivity.this, "保存失败，请重试。", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * Reached through a Handler so the reset runs on the main thread whatever thread reports
	 * completion.
	 */
	private Handler audioHandler = new Handler() {
		public void handleMessage(Message msg) {
			replyAudioView.reset();
		}
	};
	
	/**
	 * Rebuilds the draft grid adapter from Util.selectBitmap and shows the grid once it has at
	 * least one photo.
	 */
	Handler refreshGridViewHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			replyGridView.setAdapter(adapter = new GridAdapter(QuestionDetailActivity.this, Util.selectBitmap, null));
			findViewById(R.id.bottomLayout).invalidate();
			if(Util.selectBitmap.size()>0) {
				replyGridView.setVisibility(View.VISIBLE);
			}
		};
	};
	
	/**
	 * Switches the bottom bar. Codes 1 and 4 show the recorder panel and hide reply_bottomV, and 1
	 * also hides the keyboard. Codes 2 and 3 do the reverse.
	 */
	private Handler changeInputHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1: // 显示语音回复
					findViewById(R.id.bottomLayout).invalidate();
					replyRecordV.setVisibility(View.VISIBLE);
					findViewById(R.id.reply_bottomV).setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
					showOrHideMicImgV.setBackgroundResource(R.drawable.hide_mic);
					break;
				case 2: // 显示键盘输入
					findViewById(R.id.bottomLayout).invalidate();
					changeInputImgV1.setBackgroundResource(R.drawable.yuyin_2x);
					replyRecordV.setVisibility(View.GONE);
					findViewById(R.id.reply_bottomV).setVisibility(View.VISIBLE);
					break;
				case 3: // 隐藏语音
					findViewById(R.id.bottomLayout).invalidate();
					replyRecordV.setVisibility(View.GONE);
					findViewById(R.id.reply_bottomV).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomLayout).invalidate();
					break;
				case 4: // 显示语音
					showOrHideMicImgV.setBackgroundResource(R.drawable.hide_mic);
					replyRecordV.setVisibility(View.VISIBLE);
					findViewById(R.id.reply_bottomV).setVisibility(View.GONE);
					findViewById(R.id.bottomLayout).invalidate();
					break;
			}
		}
	};
	
	RecordUtil recordUtil;
	
	/**
	 * Resets the recorder, then opens the pager with all URLs and the tapped index.
	 */
	private void imageBrower(int position, List<String> imgPath) {
		micHandler.sendEmptyMessage(STATE_INIT);
		changeInputHandler.sendEmptyMessage(2);
		recordState = STATE_INIT;
		if (recordUtil != null){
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
	 * Request 1 adds a captured photo only while fewer than 3 are chosen, e.g. with 2 chosen a
	 * third is added, and at 3 the result is ignored. Any request redraws the draft grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (Util.selectBitmap.size() < 3 && resultCode == Activity.RESULT_OK) {
				// The current time in milliseconds serves as the file name, and imagePath repeats
				// the path that saveBitmap is given.
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.imagePath = FileUtils.SDPATH + fileName + ".JPEG";
				Util.selectBitmap.add(takePhoto);
			}
			break;
		}
		refreshGridViewHandler.sendEmptyMessage(0);
	}

	/**
	 * The result arrives in onActivityResult under request code 1.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, 1);
	}
	
	/**
	 * Clears shared photo selections so the next screen starts empty, and stops every player and
	 * the recorder.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.audioPath = null;
		Util.stopPlaying();
		AudioPlayUtil.stop();
		Util.selectBitmap.clear();
		Util.tempSelectBitmap.clear();
		if (recordUtil != null){
			recordUtil.stop();
		}
	}
	
	/**
	 * Stops all playback and recording. recordState returns to INIT so the next tap starts a new
	 * recording.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Util.audioPath = null;
		Util.stopPlaying();
		AudioPlayUtil.stop();
		if (recordUtil != null){
			recordUtil.stop();
			recordState = STATE_INIT;
		}
	}
	
	@Override
	public void onRefresh() {
		getComments(true);
	}

	/**
	 * Ends both spinners and stamps the refresh time as month-day hour:minute. Calendar.MONTH
	 * counts from 0, so +1 is needed. E.g. month index 2 prints 3, and minute 7 prints 7 without
	 * padding.
	 */
	private void onLoad() {
		commentLv.stopLoadMore();
		commentLv.stopRefresh();
		Calendar ca2 = Calendar.getInstance();
        int mMonth2 = ca2.get(Calendar.MONTH) + 1;
        int mDay2 = ca2.get(Calendar.DATE);
        int mHour2 = ca2.get(Calendar.HOUR_OF_DAY);
        int mMinute2 = ca2.get(Calendar.MINUTE);
        commentLv.setRefreshTime(mMonth2 + "-" + mDay2 + " " + mHour2 + ":" + mMinute2);
		
	}

	@Override
	public void onLoadMore() {
		getComments(false);
	}
	

	
}
