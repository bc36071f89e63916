package com.belnotia.engilsh.audit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Reply;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.pingfen.Mypingfen;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AuditActivity extends Activity implements OnClickListener {

	TextView titleTv;

	TextView scoreTv1;
	TextView userNameTv1, timeTv1, contentTv1;
	ImageView userImgV1;
	AudioViewLayout audioV1;

	TextView scoreTv2;
	TextView userNameTv2, timeTv2, contentTv2;
	ImageView userImgV2;
	AudioViewLayout audioV2;

	View scoreLayout, detail2View;

	TextView score;
	boolean listened = false;

	// 数字按键
	TextView one, two, three, four, five, six, seven, eight, nine, zero;
	TextView clear;
	TextView grade, skip, report;

	Reply reply;
	PDialog scoreDialog;
	ProgressDialog dialog;

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped here, so audio does not go on once the screen leaves the foreground.
		Util.stopPlaying();
		MobclickAgent.onPause(this); // 友盟统计时长
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计时长
	}

	int mScore = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		initView();
		int position = getIntent().getIntExtra("position", -1);

		// The position must index into replyList_grade. -1 is the default when no extra was
		// passed, and then a reply is loaded from the server instead.
		if (position != -1 && MyApplication.replyList_grade.size() >= (position + 1)) {
			reply = MyApplication.replyList_grade.get(position);
			// The top and lower cards both start with the same reply, so the first swipe shows
			// that reply moving away.
			init();
			initV2();
		} else {
			Internet.getReply(nextHandler);
		}
	}

	AnimationSet scoreEnterAnimation, scoreLeaveAnimation;

	private void initView() {

		// Runs from 22% of the parent width left and 20% of its height down, at double size, back
		// to the view's own place and size. This undoes scoreLeaveAnimation.
		TranslateAnimation ta1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -0.22f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		ScaleAnimation sa1 = new ScaleAnimation(2f, 1.0f, 2f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scoreEnterAnimation = new AnimationSet(true);
		scoreEnterAnimation.setDuration(500);
		scoreEnterAnimation.addAnimation(ta1);
		scoreEnterAnimation.addAnimation(sa1);
		// fillAfter keeps the end state, so the score stays where the animation left it.
		scoreEnterAnimation.setFillAfter(true);

		// Grows the score to double size and moves it to the offset point over one second.
		TranslateAnimation ta2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -0.22f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.2f);
		ScaleAnimation sa2 = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scoreLeaveAnimation = new AnimationSet(true);
		scoreLeaveAnimation.setDuration(1000);
		scoreLeaveAnimation.addAnimation(ta2);
		scoreLeaveAnimation.addAnimation(sa2);
		scoreLeaveAnimation.setFillAfter(true);

		scoreLayout = findViewById(R.id.vv);

		// 上方的
		scoreTv0 = (TextView) findViewById(R.id.scoreTv0);
		View v1 = findViewById(R.id.detail1);
		v1.findViewById(R.id.v1).setVisibility(View.GONE);
		v1.findViewById(R.id.v2).setVisibility(View.GONE);
		v1.findViewById(R.id.v3).setVisibility(View.GONE);
		scoreTv1 = (TextView) v1.findViewById(R.id.replyFloorTv);
		scoreTv0.setTextSize(9);
		scoreTv1.setTextSize(9);
		userNameTv1 = (TextView) v1.findViewById(R.id.userNameTv);
		userImgV1 = (ImageView) v1.findViewById(R.id.reply_userImgV);
		timeTv1 = (TextView) v1.findViewById(R.id.reply_timeTv);
		contentTv1 = (TextView) v1.findViewById(R.id.reply_contentTv);
		audioV1 = (AudioViewLayout) v1.findViewById(R.id.reply_audiosV);

		// 下方的
		detail2View = findViewById(R.id.detail2);
		detail2View.findViewById(R.id.v1).setVisibility(View.GONE);
		detail2View.findViewById(R.id.v2).setVisibility(View.GONE);
		detail2View.findViewById(R.id.v3).setVisibility(View.GONE);
		scoreTv2 = (TextView) detail2View.findViewById(R.id.replyFloorTv);
		scoreTv2.setTextSize(9);
		userNameTv2 = (TextView) detail2View.findViewById(R.id.userNameTv);
		userImgV2 = (ImageView) detail2View.findViewById(R.id.reply_userImgV);
		timeTv2 = (TextView) detail2View.findViewById(R.id.reply_timeTv);
		contentTv2 = (TextView) detail2View.findViewById(R.id.reply_contentTv);
		audioV2 = (AudioViewLayout) detail2View.findViewById(R.id.reply_audiosV);

		titleTv = (TextView) findViewById(R.id.titles);
		titleTv.setText("审语音");
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.title_bar_left_menu);
		back.setImageResource(R.drawable.fanhui_2x);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Mypingfen.pingfenm.update();

				finish();
			}
		});

		one = (TextView) findViewById(R.id.one);
		two = (TextView) findViewById(R.id.two);
		three = (TextView) findViewById(R.id.three);
		four = (TextView) findViewById(R.id.four);
		five = (TextView) findViewById(R.id.five);
		six = (TextView) findViewById(R.id.six);
		seven = (TextView) findViewById(R.id.seven);
		eight = (TextView) findViewById(R.id.eight);
		nine = (TextView) findViewById(R.id.nine);
		zero = (TextView) findViewById(R.id.zero);

		clear = (TextView) findViewById(R.id.clear);
		grade = (TextView) findViewById(R.id.grade);

		score = (TextView) findViewById(R.id.scoreTv);
		skip = (TextView) findViewById(R.id.skip);
		report = (TextView) findViewById(R.id.report);
	}

	private void initV2() {
		scoreTv2.setText(reply.score + "分");
		scoreTv2.setTextSize(20);
		userNameTv2.setText(reply.userName);
		ImageLoader.getInstance().displayImage(reply.userImagePath, userImgV2);
		timeTv2.setText(reply.time);

		if (reply.content != null && reply.content.length() > 0) {
			contentTv2.setVisibility(View.VISIBLE);
			contentTv2.setText(reply.content);
		} else {
			contentTv2.setVisibility(View.GONE);
		}
		if (reply.audios.size() > 0) {
			audioV2.setVisibility(View.VISIBLE);
			audioV2.setAudios(reply.audios.get(0), false);
			audioV2.setListener(new AudioViewLayout.OnClickListener() {

				@Override
				public void clickAudio(AudioViewLayout.AudioInfo audio) {
					if (Util.getPlayer() != null && Util.getPlayer().isPlaying()) {
						Util.stopPlaying();
					} else {
						Util.playAudioPath(audio, audioV1);
					}
				}
			});
		} else {
			audioV2.setVisibility(View.GONE);
		}
	}

	private void init() {
		mScore = 0;
		score.setText("0");

		scoreTv1.setText(reply.score + "分");
		scoreTv1.setTextSize(20);
		userNameTv1.setText(reply.userName);
		ImageLoader.getInstance().displayImage(reply.userImagePath, userImgV1);
		timeTv1.setText(reply.time);

		if (reply.content != null && reply.content.length() > 0) {
			contentTv1.setVisibility(View.VISIBLE);
			contentTv1.setText(reply.content);
		} else {
			contentTv1.setVisibility(View.GONE);
		}
		if (reply.audios.size() > 0) {
			audioV1.setVisibility(View.VISIBLE);
			audioV1.setAudios(reply.audios.get(0), false);
			audioV1.setListener(new AudioViewLayout.OnClickListener() {

				@Override
				public void clickAudio(AudioViewLayout.AudioInfo audio) {
					if (Util.getPlayer() != null && Util.getPlayer().isPlaying()) {
						Util.stopPlaying();
					} else {
						Util.playAudioPath(audio, audioV1);
					}
				}
			});
		} else {
			audioV1.setVisibility(View.GONE);
		}

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		zero.setOnClickListener(this);

		clear.setOnClickListener(this);
		grade.setOnClickListener(this);
		skip.setOnClickListener(this);
		report.setOnClickListener(this);
	}

	/**
	 * state records whether the last request was the first load, a skip or a grade, and picks the
	 * swipe direction.
	 */
	int state = 0;
	int state_init = 0;
	int state_skip = 1;
	int state_next = 2;

	/**
	 * Answers reply requests from the first load, skip, report and the end of grading. Any open
	 * score or progress dialog is closed first.
	 */
	Handler nextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (scoreDialog != null && scoreDialog.isShowing()) {
				scoreDialog.dismiss();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// -1 means the server has nothing left to review, so the screen closes.
			case -1:
				Util.Toast.makeText(AuditActivity.this, "没有更多评论。",
						Util.Toast.LENGTH_SHORT).show();
				finish();
				break;

			case 0:
				reply = (Reply) msg.obj;
				// init() fills the top card with the new reply. The lower card still shows the
				// previous one while it swipes away.
				if (reply != null) {
					init();
				}
				// No swipe on the first load. A grade swipes left and a skip swipes right.
				if (state != state_init) {
					detail2View.setVisibility(View.VISIBLE);
					Animation animation;
					if (state == state_next) {
						animation = AnimationUtils.loadAnimation(AuditActivity.this, R.anim.swipe_left);
					} else {
						animation = AnimationUtils.loadAnimation(AuditActivity.this, R.anim.swipe_right);
					}
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							grade.setEnabled(false);
							skip.setEnabled(false);
							report.setEnabled(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							detail2View.setVisibility(View.INVISIBLE);
							grade.setEnabled(true);
							skip.setEnabled(true);
							report.setEnabled(true);
							// The lower card is hidden again and refilled with the current reply,
							// so it is ready to swipe away on the next change.
							initV2();
						}
					});
					detail2View.startAnimation(animation);
				}
				break;

			default:
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		isCancel = true;
		super.onDestroy();
	}

	boolean isCancel = false;

	int currentScore = -1;
	int newScore;
	TextView scoreTv0;

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -5: // 右上角的旧散开
				scoreTv0.startAnimation(scoreEnterAnimation);
				break;

			case -4: // 上面的旧
				scoreTv0.setText(msg.arg1 + "分");
				break;

			// Last step: the animated score layout is hidden, the final score is shown in place on
			// the top card, and only then is the next reply fetched.
			case -3: // 最上面的新
				scoreLayout.setVisibility(View.INVISIBLE);
				scoreTv1.setVisibility(View.VISIBLE);
				scoreTv1.setText(newScore + "分");
				Internet.getReply(nextHandler);
				break;

			// First step: the score dialog opened after grading is closed, and the score
			// grows into the spot that scoreEnterAnimation starts from.
			case -2:// 分数
				if (scoreDialog != null && scoreDialog.isShowing()) {
					scoreDialog.dismiss();
				}
				scoreTv0.setText(newScore + "");
				scoreLayout.setVisibility(View.VISIBLE);
				scoreTv1.setVisibility(View.INVISIBLE);
				scoreTv0.startAnimation(scoreLeaveAnimation);
				break;

			case -1:
				Util.Toast.makeText(AuditActivity.this, "网络异常。",
						Util.Toast.LENGTH_SHORT).show();
				break;

			default:
				newScore = msg.what;
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// 第一步，改变位置
						refreshHandler.sendEmptyMessage(-2);
						currentScore = reply.score;

						int time = 0;
						// Spreads about one second over the whole count. For example, going from
						// 60 to 85 is 25 steps of 1000 / 25 = 40 ms each. A gap of more than 1000
						// gives 0 ms steps.
						if (currentScore != newScore)
							time = 1000 / Math.abs(currentScore - newScore);

						while (currentScore != newScore) {
							// isCancel is set in onDestroy, so the count stops once the screen is
							// gone.
							if (isCancel) {
								return;
							}
							// 第二步——数字变动
							currentScore += currentScore > newScore ? -1 : 1;
							Message msg = new Message();
							msg.arg1 = currentScore;
							msg.what = -4;
							refreshHandler.sendMessage(msg);
							try {
								sleep(time);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 第三步——缩小
						refreshHandler.sendEmptyMessage(-5);
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 第四步——再変大
						refreshHandler.sendEmptyMessage(-3);
					}
				}.start();
				break;

			}
		}
	};

	Handler gradeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case -1: // 网络异常
				Util.Toast.makeText(AuditActivity.this, "网络异常。",
						Util.Toast.LENGTH_SHORT).show();
				break;

			// The dialog shows the score just entered. Fetching the score then drives the counting
			// animation, and that animation closes this dialog.
			case 0:// 打分成功，滚动动画
				scoreDialog = new PDialog(AuditActivity.this,
						R.style.selectorDialog1, mScore);
				scoreDialog.setCanceledOnTouchOutside(false);
				scoreDialog.show();

				Internet.getScore(reply.id, refreshHandler);
				break;

			}
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// After a report succeeds, the reported reply is left and the next one is loaded.
			case 0:// 发送成功
				Util.Toast.makeText(AuditActivity.this, "已举报。",
						Util.Toast.LENGTH_SHORT).show();
				Internet.getReply(nextHandler);
				break;

			case -1:// 失败

				// A failure with no message object shows a generic network error. Otherwise the
				// server's text is shown.
				if (msg.obj == null) {
					Util.Toast.makeText(AuditActivity.this, "网络错误",
							Util.Toast.LENGTH_SHORT).show();
				} else {
					Util.Toast.makeText(AuditActivity.this, msg.obj.toString(),
							Util.Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	// 举报的dialog
	class MyDialog extends AlertDialog {

		Context context;

		public MyDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		public MyDialog(Context context) {
			super(context);
			this.context = context;
		}

		private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

		List<CheckBox> checkbox = new ArrayList<CheckBox>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// AlertDialog blocks the soft keyboard by default. Clearing this flag lets it appear
			// for the custom layout.
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			setContentView(R.layout.report);
			checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
			checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
			checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
			checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
			checkbox.add(checkBox1);
			checkbox.add(checkBox2);
			checkbox.add(checkBox3);
			checkbox.add(checkBox4);
			// 取消
			View quxiao_dailog = findViewById(R.id.report_cancel);
			quxiao_dailog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			// 确定
			View queding_dailog = findViewById(R.id.report_send);
			queding_dailog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each checked label is added with a trailing comma. For example, two checks
					// give "A,B,".
					StringBuilder sBuilder = new StringBuilder();
					for (int i = 0; i < checkbox.size(); i++) {
						if (checkbox.get(i).isChecked()) {
							sBuilder.append(checkbox.get(i).getText() + ",");
						}

					}
					// If nothing is checked, the builder stays empty and the dialog stays open
					// with a prompt.
					if (!TextUtils.isEmpty(sBuilder.toString())) {
						Internet.report(sBuilder.toString(), handler,
								reply.id);
						dismiss();
					} else {
						Util.Toast.makeText(AuditActivity.this, "请选择要举报的内容",
								Util.Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.skip: // 跳过
			// The state is set before the request, because nextHandler reads it when the reply
			// comes back.
			state = state_skip;
			try {
				dialog = new ProgressDialog(AuditActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				Internet.getReply(nextHandler);
			} catch (Exception e) {

			}

			break;

		// Digit keys append only while the score has one digit or is zero. This caps input at two
		// digits, so 9 then 9 gives 99, and later digits are ignored.
		case R.id.one:
			if (mScore < 10) {
				mScore = mScore * 10 + 1;
				score.setText(mScore + "");
			}
			break;

		case R.id.two:
			if (mScore < 10) {
				mScore = mScore * 10 + 2;
				score.setText(mScore + "");
			}
			break;

		case R.id.three:
			if (mScore < 10) {
				mScore = mScore * 10 + 3;
				score.setText(mScore + "");
			}
			break;

		case R.id.four:
			if (mScore < 10) {
				mScore = mScore * 10 + 4;
				score.setText(mScore + "");
			}
			break;

		case R.id.five:
			if (mScore < 10) {
				mScore = mScore * 10 + 5;
				score.setText(mScore + "");
			}
			break;

		case R.id.six:
			if (mScore < 10) {
				mScore = mScore * 10 + 6;
				score.setText(mScore + "");
			}
			break;

		case R.id.seven:
			if (mScore < 10) {
				mScore = mScore * 10 + 7;
				score.setText(mScore + "");
			}
			break;

		case R.id.eight:
			if (mScore < 10) {
				mScore = mScore * 10 + 8;
				score.setText(mScore + "");
			}
			break;

		case R.id.nine:
			if (mScore < 10) {
				mScore = mScore * 10 + 9;
				score.setText(mScore + "");
			}
			break;

		case R.id.clear:
			mScore = 0;
			score.setText(mScore + "");
			break;

		case R.id.zero:
			// Zero only appends to 1..10. There are no leading zeros, and 100 is the only
			// three-digit value: 1, 0, 0 gives 10 and then 100.
			if (mScore <= 10 && mScore > 0) {
				mScore = mScore * 10;
				score.setText(mScore + "");
			}
			break;

		case R.id.grade:
			// 0 means nothing was entered, since the keys can never build 0 from digits.
			if (mScore == 0) {
				Util.Toast.makeText(this, "请输入1-100内的有效数字", Util.Toast.LENGTH_SHORT).show();
				MainActivity.mActivity.daojishi(grade);
			} else {
				state = state_next;
				dialog = new ProgressDialog(AuditActivity.this);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// reply.id must be decimal text here, or parseInt throws.
				Internet.grade(Integer.parseInt(reply.id), mScore, gradeHandler);
			}
			break;

		case R.id.report:
			MyDialog reportDialog = new MyDialog(AuditActivity.this);
			reportDialog.show();

			break;

		default:
			break;
		}
	}

	class PDialog extends Dialog {

		String text;

		public PDialog(Context context) {
			super(context);
		}

		public PDialog(Context context, int theme, String text) {
			super(context, theme);
			this.text = text;
		}

		public PDialog(Context context, int theme) {
			super(context, theme);
		}

		int[] score_h = { R.drawable.h0, R.drawable.h1, R.drawable.h2,
				R.drawable.h3, R.drawable.h4, R.drawable.h5, R.drawable.h6,
				R.drawable.h7, R.drawable.h8, R.drawable.h9, };
		int[] score_l = { R.drawable.l0, R.drawable.l1, R.drawable.l2,
				R.drawable.l3, R.drawable.l4, R.drawable.l5, R.drawable.l6,
				R.drawable.l7, R.drawable.l8, R.drawable.l9, };

		int score = -1;

		public PDialog(Context context, int theme, int score) {
			super(context, theme);
			this.score = score;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_audit);

			TextView tv = (TextView) findViewById(R.id.tv);
			if (text != null) {
				tv.setText(text);
			}

			if (score != -1) {
				// 0 and 100 have their own views. Every other score is drawn as two digit images.
				if (score == 0) {
					findViewById(R.id.h100).setVisibility(View.GONE);
					findViewById(R.id.hother).setVisibility(View.GONE);
					findViewById(R.id.h0).setVisibility(View.VISIBLE);
				} else if (score == 100) {
					findViewById(R.id.h0).setVisibility(View.GONE);
					findViewById(R.id.hother).setVisibility(View.GONE);
					findViewById(R.id.h100).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.h0).setVisibility(View.GONE);
					findViewById(R.id.hother).setVisibility(View.VISIBLE);
					findViewById(R.id.h100).setVisibility(View.GONE);
					ImageView img1 = (ImageView) findViewById(R.id.img1);
					ImageView img2 = (ImageView) findViewById(R.id.img2);
					// Scores of 60 and up use the l images, and lower scores use the h images. For
					// example, 75 shows l7 and l5, and 42 shows h4 and h2.
					if (score >= 60) {
						img1.setImageResource(score_l[score / 10]);
						img2.setImageResource(score_l[score % 10]);
					} else {
						img1.setImageResource(score_h[score / 10]);
						img2.setImageResource(score_h[score % 10]);
						// A single-digit score would show a leading h0, so the tens image is
						// hidden but still holds its space.
						if (score < 10) {
							img1.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			getWindow().setWindowAnimations(R.style.dialog);
		}
	}
}
