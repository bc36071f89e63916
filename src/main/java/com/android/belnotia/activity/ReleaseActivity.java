/*
 * Runs a screen for composing and sending a question made of text, up to three photos and up to
 * five recorded audio clips. Panel and keyboard visibility are driven by stateHandler message
 * codes. The recorder button cycles through four states that micHandler stores in recordState.
 * Photos live in the shared static list Util.selectBitmap, which GridAdapter renders and other
 * activities also change. Pressing send copies the text, audio clips and image paths into one
 * Question and passes it to BelnotiaApplication.releaseQuestion, and releaseHandler closes the
 * screen on success; a user who is not logged in first gets a login dialog whose reply is handled
 * by netHandler.
 */
package com.android.belnotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.AudioPlayUtil;
import com.garrozo.belnotia.util.AudioPlayUtil.Listener;
import com.garrozo.belnotia.util.FileUtils;
import com.garrozo.belnotia.util.RecordUtil;
import com.garrozo.belnotia.util.Roundbitmap;
import com.garrozo.belnotia.util.Util;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.AudioViewLayout;
import com.android.belnotia.activity.view.AudioViewLayout.AudioInfo;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;
import com.android.belnotia.model.ImageItem;
import com.android.belnotia.model.Question;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReleaseActivity extends Activity {
	public static Bitmap bimap;

	/**
	 * 选择问题类型
	 */
	TextView chooseSortV;
	/**
	 * Dropdown shown under chooseSortV with two fixed rows; picking a row sets question.ttid and
	 * the label, then closes the popup.
	 */
	PopupWindow sortPopup;

	/**
	 * 问题主体
	 */
	EditText contentEt;

	/**
	 * 相册
	 */
	private GridAdapter adapter;
	/**
	 * Grid of selected photos plus a trailing add cell; its item clicks either open the photo
	 * source popup or open GalleryActivity.
	 */
	private GridView noScrollgridview;

	/**
	 * 语音按钮、录音的提示
	 */
	ImageView changeInputImgV;
	TextView micPromptTv;

	/**
	 * 关闭录音、键盘 按钮
	 */
	ImageView showOrHideV;

	/**
	 * 录音layout
	 */
	View recordLayout;

	/**
	 * 录音
	 */
	RecordUtil recordUtil;
	/**
	 * Single Question reused for every send press; its audio and image lists are cleared and
	 * refilled on each press, so pressing twice never duplicates entries.
	 */
	Question question = new Question();

	/**
	 * 是否显示了录音
	 */
	private boolean isShowRecordV = true;
	/**
	 * 是否显示了底部的layout
	 */
	private boolean isShowBottomLayout = true;

	/**
	 * 拍照
	 */
	private PopupWindow photoPopup = null;
	/**
	 * Inner layout of photoPopup that gets the slide-up animation; every dismiss path clears the
	 * animation so it is not left attached.
	 */
	private LinearLayout ll_popup;

	/**
	 * 用来添加录音
	 */
	AudioViewLayout audioLayout;

	/**
	 * 录音的音频
	 */
	List<AudioInfo> audioList = new ArrayList<AudioInfo>();

	/**
	 * 保存录音
	 */
	TextView saveRecordTv;

	/**
	 * 重录
	 */
	TextView resetRecordTv;

	/**
	 * 整个ACTIVITY
	 */
	View contentView;

	/**
	 * Refreshes the grid because AlbumActivity and GalleryActivity can change Util.selectBitmap
	 * while this activity is in the background.
	 */
	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Only logs the key code; default handling still runs, so Back still closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ket) {
		Log.i(getClass().getName(), "keycode = " + keyCode);
		return super.onKeyDown(keyCode, ket);
	}

	/**
	 * Obtained in onCreate before init runs; the init code and stateHandler cases that show, hide
	 * or toggle the keyboard depend on it.
	 */
	InputMethodManager imm;

	/**
	 * The inflated root is kept in contentView because photoPopup is shown anchored to it. init
	 * must finish before message 6 is handled, since that case touches views found in init.
	 * Message 6 opens the screen with the record panel shown and the keyboard hidden, which
	 * matches the initial isShowRecordV = true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_release, null);
		setContentView(contentView);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		init();
		stateHandler.sendEmptyMessage(6);
	}

	/**
	 * Builds both popups, wires every click listener and sets up the photo grid. The listeners
	 * only read fields when clicked, so the order of the lookups inside this method only matters
	 * for calls made directly here.
	 */
	private void init() {

		sortPopup = new PopupWindow(ReleaseActivity.this);
		ListView lv = new ListView(ReleaseActivity.this);
		lv.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(ReleaseActivity.this).inflate(
						R.layout.simple_list_item, null);
				TextView tv = (TextView) view.findViewById(R.id.text1);
				// Row 0 and row 1 use the same two labels that onItemClick writes to chooseSortV,
				// so the list and the chosen label always agree.
				tv.setText((position == 0) ? "英语" : "作文");
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Ids and items are unused; the click listener works only from the row position.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The category id is derived from the row, so row 0 gives ttid 5 and row 1 gives
				// ttid 6.
				question.ttid = 5 + position;
				chooseSortV.setText((position == 0) ? "英语" : "作文");
				sortPopup.dismiss();
			}
		});
		// Focusable plus outside-touchable lets a tap anywhere else close the dropdown.
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(true);
		sortPopup.setContentView(lv);

		audioLayout = (AudioViewLayout) findViewById(R.id.release_audiosV);

		recordV = (ImageView) findViewById(R.id.release_record);
		micPromptTv = (TextView) findViewById(R.id.release_micPromptTv);
		saveRecordTv = (TextView) findViewById(R.id.release_saveRecordTv);
		resetRecordTv = (TextView) findViewById(R.id.release_resetTv);
		// 录音的layout
		recordLayout = findViewById(R.id.release_recordLayout);

		showOrHideV = (ImageView) findViewById(R.id.release_showOrHideImgV);
		showOrHideV.setBackgroundResource(R.drawable.show_mic);
		contentEt = (EditText) findViewById(R.id.release_contentEt);
		changeInputImgV = (ImageView) findViewById(R.id.release_audioOrTextImgV);
		imm.showSoftInputFromInputMethod(contentEt.getWindowToken(), 0);
		chooseSortV = (TextView) findViewById(R.id.release_chooseSortTv);
		chooseSortV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The size is set on the first click rather than in init because chooseSortV only
				// has a real width after layout; isFirst keeps this sizing one-time.
				if (isFirst) {
					sortPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					sortPopup.setWidth(chooseSortV.getWidth());
					isFirst = false;
				}
				if (sortPopup.isShowing()) {
					sortPopup.dismiss();
				} else {
					sortPopup.showAsDropDown(chooseSortV);
				}
			}
		});

		/**
		 * 如果再点击输入框的时候，录音框处于显示的状态，则将录音框关闭
		 */
		contentEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both branches hide the record panel through message 1 and clear isShowRecordV;
				// the else branch also marks the bottom layout as shown again.
				if (isShowBottomLayout) {
					isShowRecordV = false;
					stateHandler.sendEmptyMessage(1);
				} else {
					isShowRecordV = false;
					isShowBottomLayout = true;
					stateHandler.sendEmptyMessage(1);
				}
			}
		});

		showOrHideV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (getWindow().getAttributes().softInputMode == 0) {
					Log.i("", "软键盘已弹出");
				}
				// Toggles the record panel: when shown, message 1 hides it with the show_mic icon;
				// when hidden, message 3 shows it with the hide_mic icon.
				if (isShowBottomLayout) {
					isShowBottomLayout = false;
					stateHandler.sendEmptyMessage(1);
				} else {
					isShowBottomLayout = true;
					stateHandler.sendEmptyMessage(3);
				}
			}
		});

		changeInputImgV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Forces the bottom layout flag on, then alternates between the keyboard (message
				// 5) and the record panel (message 6) while flipping isShowRecordV.
				isShowBottomLayout = true;
				if (isShowRecordV) {
					isShowRecordV = false;
					stateHandler.sendEmptyMessage(5);
				} else {
					isShowRecordV = true;
					stateHandler.sendEmptyMessage(6);
				}
			}
		});

		/**
		 * 返回
		 */
		findViewById(R.id.release_backV).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		/**
		 * 语音的监听
		 */
		audioLayout.setListener(new AudioViewLayout.OnClickListener() {

			@Override
			public void clickAudio(AudioInfo audio) {
				// The completion listener is static on AudioPlayUtil, so it is set again before
				// every play; completion goes through audioHandler so audioLayout is reset on the
				// main thread.
				AudioPlayUtil.setListener(new Listener() {

					@Override
					public void playComplete() {
						audioHandler.sendEmptyMessage(0);
					}
				});
				AudioPlayUtil.play(audio);
			}
		});

		/**
		 * 保存录音
		 */
		saveRecordTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The progress dialog stays up until saveHandler gets the save result, and
				// saveHandler dismisses it for either outcome.
				dialog = new ProgressDialog(ReleaseActivity.this);
				dialog.show();
				// The save button is only visible in the RECORDED and PLAYING states, and those
				// are reached only after recordV has created recordUtil.
				recordUtil.saveFile(saveHandler);
			}
		});

		/**
		 * 重置录音
		 */
		resetRecordTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Discards the current take; message 0 puts the button back to its initial state
				// and hides save and reset.
				recordUtil.reset();
				micHandler.sendEmptyMessage(0);
			}
		});
		recordV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cap of five saved clips, checked before anything else so no recorder is created
				// once the list is full.
				if (audioList.size() == 5) {
					Toast.makeText(ReleaseActivity.this, "最多上传5个音频",
							Toast.LENGTH_SHORT).show();
				} else {
					// The recorder is created lazily and again after every successful save,
					// because saveHandler sets it to null. micHandler is registered so RecordUtil
					// can post state messages itself.
					if (recordUtil == null) {
						recordUtil = new RecordUtil(ReleaseActivity.this);
						recordUtil.setHandler(micHandler);
					}
					// The cycle runs INIT → record, message 3 → RECORDING → stop, message 1 →
					// RECORDED → play, message 2 → PLAYING → stop, message 1 → RECORDED.
					// progressHandler receives the elapsed seconds while recording.
					if (recordState == STATE_INIT) {// 开始录音
						recordUtil.record(progressHandler);
						micHandler.sendEmptyMessage(3);
					} else if (recordState == STATE_RECORDING) { // 录音结束
						recordUtil.stop();
						micHandler.sendEmptyMessage(1);
					} else if (recordState == STATE_RECORDED) { // 播放录音
						recordUtil.play();
						micHandler.sendEmptyMessage(2);
					} else if (recordState == STATE_PLAYING) { // 停止播放
						recordUtil.stop();
						micHandler.sendEmptyMessage(1);
					}
				}
			}
		});

		photoPopup = new PopupWindow(ReleaseActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		// A full-width bottom sheet; a background drawable is set so outside touches can dismiss
		// the popup on platform versions that need one.
		photoPopup.setWidth(LayoutParams.FILL_PARENT);
		photoPopup.setHeight(LayoutParams.WRAP_CONTENT);
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		photoPopup.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the buttons closes the sheet.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// The camera result comes back in onActivityResult with request code 1.
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo();
				photoPopup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// AlbumActivity works on the shared selection list; when the user returns, the grid is
		// refreshed by onResume.
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ReleaseActivity.this,
						AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_zoomin,
						R.anim.activity_zoomout);
				photoPopup.dismiss();
				ll_popup.clearAnimation();
			}

		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoPopup.dismiss();
				ll_popup.clearAnimation();
			}
		});

		noScrollgridview = (GridView) findViewById(R.id.release_photosV);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() starts the background loop in loading(), which posts refreshes to the grid.
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell whose index equals the number of selected images is the add cell. For
				// example, with 2 photos, position 2 opens the picker popup and positions 0 and 1
				// open GalleryActivity. The keyboard is hidden first so it does not cover the
				// popup.
				if (position == Util.selectBitmap.size()) {
					imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ReleaseActivity.this, R.anim.dialog_frombottom));
					photoPopup.showAtLocation(contentView, Gravity.BOTTOM, 0,
							0);
				} else {
					Intent intent = new Intent(ReleaseActivity.this,
							GalleryActivity.class);
					// GalleryActivity gets the string "1" under "position" and the tapped image
					// index under "ID".
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.release_send).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Sending requires a login; otherwise the login dialog opens, and the user
						// must press send again after logging in.
						if (BelnotiaApplication.mApplication.isIslogin()) {
							question.content = contentEt.getText().toString();

							question.questionAudio.clear();
							if (audioLayout.list != null
									&& audioLayout.list.size() > 0) {
								for (AudioInfo audioInfo : audioLayout.list) {
									question.questionAudio.add(audioInfo);
								}
							}

							question.questionImageUrl.clear();
							for (ImageItem item : Util.selectBitmap) {
								question.questionImageUrl.add(item.imagePath);
							}

							// Rejects the question only when the trimmed text is empty and there
							// are no images and no audio; any one of the three is enough. For
							// example, "  " with one photo is still sent.
							if ((question.content == null || question.content
									.trim().length() == 0)
									&& (question.questionImageUrl == null || question.questionImageUrl
											.size() == 0)
									&& (question.questionAudio == null || question.questionAudio
											.size() == 0)) {
								Toast.makeText(ReleaseActivity.this, "请填写问题内容。",
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								// releaseHandler dismisses this dialog when the result arrives.
								releaseDialog = new ProgressDialog(
										ReleaseActivity.this);
								releaseDialog.show();
								BelnotiaApplication.releaseQuestion(question,
										releaseHandler);
							}

						} else {
							promptLogin();
						}
					}
				});
	}

	/************************************** 登录模块 *******************************************/
	AlertDialog loginDialog;
	/**
	 * Created once and reused each time the login dialog opens.
	 */
	ProgressDialog progressDialog;
	/**
	 * Kept as a field rather than a local because netHandler reads it again after a successful
	 * login to write the saved file.
	 */
	EditText phone;// 手机号码
	EditText pwd;// 密码

	/**
	 * Inflates a new dialog view on every call, so phone and pwd always point at the current
	 * dialog's fields.
	 */
	public void promptLogin() {// 显示登录对话框

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ReleaseActivity.this);
			progressDialog.setMessage("登陆中......");
		}
		View v = LayoutInflater.from(ReleaseActivity.this).inflate(
				R.layout.dialog_login, null);
		phone = (EditText) v.findViewById(R.id.dialog_login_phoneNumEt);
		pwd = (EditText) v.findViewById(R.id.dialog_login_pwdEt);
		v.findViewById(R.id.dialog_login_forgetPwdV);
		final View login = v.findViewById(R.id.dialog_loginV);
		login.setClickable(false);
		final View register = v.findViewById(R.id.dialog_registerV);
		View cancel = v.findViewById(R.id.dialog_cancelV);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				loginDialog.dismiss();
			}
		});
		register.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				loginDialog.dismiss();
				// Returns result code 2 to the calling activity and closes this screen; what
				// happens next is up to the caller.
				setResult(2, new Intent(ReleaseActivity.this, MainActivity.class));
				finish();
			}
		});
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String uname = phone.getText().toString().trim();// 重新获取输入的帐号
				String pword = pwd.getText().toString().trim();// 重新获取输入的密码

				String regs = "";
				if (!TextUtils.isEmpty(uname)) {
					// The number must be exactly 11 digits, starting with 1 and then one of 3, 4,
					// 8, 7 or 5. For example, 13800000000 passes and 12800000000 fails.
					regs = "^[1][34875]\\d{9}$";
					if (!uname.matches(regs)) {
						Toast.makeText(ReleaseActivity.this,
								"您输入的手机号有误，请重新输入", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (!TextUtils.isEmpty(pword)) {
						// matches() needs the whole string to be 6 to 18 letters, digits or
						// underscores.
						regs = "\\w{6,18}";
						if (!pword.matches(regs)) {
							Toast.makeText(ReleaseActivity.this,
									"您输入的密码有误，请重新输入6-18位的密码", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						String httppath = "http://api.example/e/extend/android?phone="
								+ uname + "&password=" + pword + "&t=login";// 获取检查登录的URI
						// The reply is posted to netHandler with what = 200.
						Internet.internet(httppath, netHandler, 200);

						progressDialog.show();
						// Hiding the keyboard is best-effort; any exception, for example from a
						// missing focused view, is swallowed.
						try {
							InputMethodManager inManager = (InputMethodManager) ReleaseActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inManager.hideSoftInputFromWindow(ReleaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							// 隐藏软键盘
						} catch (Exception e) {
						}
					} else {
						Toast.makeText(ReleaseActivity.this, "您还没有输入密码，请输入",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ReleaseActivity.this, "您还没有输入手机号，请输入",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ReleaseActivity.this);
		loginDialog = builder.create();
		loginDialog.setView(v, 0, 0, 0, 0);
		builder.setCancelable(true);
		loginDialog.show();
	}

	/**
	 * 网络
	 */
	Handler netHandler = new Handler() {
		// Both dialogs are dismissed for every message, before the message code is checked. Code
		// 200 carries the login JSON and code 201 carries the avatar bitmap.
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			if (msg.what == 200) {// 登录完成
				String json = msg.obj.toString();
				if (json != null) {
					String message = Myjson.jsonMessage(json);
					
					// The token is stored before the success text is checked, so it is stored even
					// for a failed login.
					String tokenuser = Myjson.jsonToken(json);
					BelnotiaApplication.mApplication
							.setTokenuser(tokenuser);
					// Only the exact success message fills the user data. The first record
					// supplies groupid for setIndex, userpic is fetched separately and comes back
					// as message 201, and a non-empty nickname sets the input flag.
					if ("登录成功".equals(message)) {
						List<Map<String, Object>> data = Myjson.jsondata(json);
						BelnotiaApplication.mApplication
								.setData_user(data);// 存入全局变量数据库数组
						BelnotiaApplication.mApplication
								.setIndex(Integer.valueOf(data.get(0)
										.get("groupid").toString()));
						String img = data.get(0).get("userpic")
								.toString();
	
						Internet.internetpic(netHandler, 201, img);
						BelnotiaApplication.mApplication.setIslogin(true);
						if (!TextUtils.isEmpty(data.get(0).get("nickname")
								.toString())) {
							BelnotiaApplication.mApplication.setInput(true);
						} else {
							BelnotiaApplication.mApplication.setInput(false);
						}
	
						// mkdir creates only this one folder, so cachepath itself must already
						// exist.
						File file = new File(BelnotiaApplication.cachepath
								+ "/user");
						if (!file.exists()) {// 判断存放用户信息路径
							file.mkdir();
						}
						File file1 = new File(file.getAbsoluteFile(),
								"u.belnotia");
	
						// 写入到文件
						try {
							ObjectOutputStream outputStream = new ObjectOutputStream(
									new FileOutputStream(file1));
							// Joins phone and password with "/", Base64-encodes the bytes and
							// writes them as a serialized byte array to u.belnotia.
							byte[] en = new String(phone.getText().toString()
									+ "/" + pwd.getText().toString()).getBytes();
							en = Base64.encode(en, Base64.DEFAULT);
							outputStream.writeObject(en);
							outputStream.flush();
							outputStream.close();
						}
	
						catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
	
					}
				}
			}else if (msg.what == 201) {
				
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					// Crops the avatar to a circle, using the bitmap width as the diameter.
					Bitmap pic_login = Roundbitmap.createCircleImage(bitmap,
							bitmap.getWidth());
					BelnotiaApplication.mApplication.setBitmap(pic_login);
				}
			}
		}
	};

	/**
	 * Request code 1 ties the result to the camera branch of onActivityResult, which reads the
	 * thumbnail from the "data" extra.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, 1);
	}

	/**
	 * The static selection lists are cleared so the next screen that uses them starts empty. The
	 * recorder is stopped and its cache deleted.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayUtil.stop();
		Util.selectBitmap.clear();
		Util.tempSelectBitmap.clear();
		if (recordUtil != null) {
			recordUtil.stop();
			recordUtil.deleteCache();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recordUtil != null) {
			recordUtil.stop();
			// Resets the state so the next tap on the record button starts a fresh recording
			// instead of stopping or playing.
			recordState = STATE_INIT;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A photo is added only when fewer than 3 are selected and the camera returned
			// RESULT_OK; the extras are read only after this check. The file is named after the
			// current time in milliseconds.
			if (Util.selectBitmap.size() < 3 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");// 拍照截图
				FileUtils.saveBitmap(bm, fileName);// 保存图片文件
				ImageItem takePhoto = new ImageItem();// 载入图片
				takePhoto.setBitmap(bm);
				takePhoto.imagePath = FileUtils.SDPATH + fileName + ".JPEG";// 设置路径
				Util.selectBitmap.add(takePhoto);
			}
			break;
		case 2:
			Toast.makeText(getApplicationContext(), "2", Toast.LENGTH_SHORT)
					.show();
		}
		// Refreshes the grid on every result, including the ones that change nothing.
		adapter.notifyDataSetChanged();
	}

	/**
	 * GridAdapter renders every image in Util.selectBitmap plus one trailing add cell, reusing
	 * cell views through ViewHolder.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * The count is the number of selected images plus the add cell, except that at exactly 3
		 * the add cell is dropped. For example, 0 gives 1, 2 gives 3 and 3 gives 3. This matches
		 * the three-photo limit in onActivityResult.
		 */
		public int getCount() {
			if (Util.selectBitmap.size() == 3) {
				return 3;
			}
			return (Util.selectBitmap.size() + 1);
		}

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
		 * Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when a
		 * cell is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The index equal to the image count is the add cell and shows the jiahao drawable.
			if (position == Util.selectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.jiahao));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Util.selectBitmap
						.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Posts grid refreshes from the loading thread to the main thread.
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
		 * Steps Util.max up by one until it equals Util.selectBitmap.size(), posting a refresh for
		 * each step and once more when they match. For example, max 0 with size 2 posts three
		 * refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Util.max == Util.selectBitmap
								.size()) {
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

	boolean isFirst = true;

	// 录音的状态、开始、暂停等
	ImageView recordV;
	/**
	 * Holds one of the four STATE_ constants; it is written by micHandler, onPause and
	 * stateHandler case 0.
	 */
	int recordState = 0;
	final int STATE_INIT = 0;// 开始
	final int STATE_RECORDING = 1;// 正在录音
	final int STATE_RECORDED = 2;// 停止录音
	final int STATE_PLAYING = 3;// 正在播放
	/**
	 * Every message first stops all playback, so no state change leaves audio playing. Case 1 is
	 * used both when a recording ends and when playback ends.
	 */
	Handler micHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.stopPlaying();
			audioLayout.stopLoading();
			audioLayout.stopPlay(-1);
			switch (msg.what) {
			case 0:
				recordState = STATE_INIT;
				micPromptTv.setText("点击录音");
				saveRecordTv.setVisibility(View.GONE);
				resetRecordTv.setVisibility(View.GONE);
				recordV.setBackgroundResource(R.drawable.record_init);
				break;
			case 1:
				recordState = STATE_RECORDED;
				saveRecordTv.setVisibility(View.VISIBLE);
				resetRecordTv.setVisibility(View.VISIBLE);
				recordV.setBackgroundResource(R.drawable.record_play);
				break;
			case 2:
				recordState = STATE_PLAYING;
				saveRecordTv.setVisibility(View.VISIBLE);
				resetRecordTv.setVisibility(View.VISIBLE);
				recordV.setBackgroundResource(R.drawable.record_stop);
				break;
			case 3:
				recordState = STATE_RECORDING;
				// Shows zero elapsed seconds out of the RecordUtil.maxDuration limit.
				micPromptTv.setText("0''" + "/" + RecordUtil.maxDuration
						+ "''");
				saveRecordTv.setVisibility(View.GONE);
				resetRecordTv.setVisibility(View.GONE);
				recordV.setBackgroundResource(R.drawable.record_stop);
				break;
			}
		}
	};

	Handler audioHandler = new Handler() {
		public void handleMessage(Message msg) {
			audioLayout.reset();
		}
	};
	ProgressDialog dialog;

	/**
	 * On 0 with a clip present, the clip is added to the list, the button is reset with message 0,
	 * the clip list is shown with stateHandler message 0, and recordUtil is set to null so the
	 * next take gets a new recorder. A missing clip or code -1 shows a failure toast.
	 */
	Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 0:
				if (recordUtil.audio == null) {
					Toast.makeText(ReleaseActivity.this, "保存失败，请重试。",
							Toast.LENGTH_SHORT).show();
				} else {
					audioList.add(recordUtil.audio);
					audioLayout.setAudios(audioList);
					micHandler.sendEmptyMessage(0);
					stateHandler.sendEmptyMessage(0);
					recordUtil = null;

				}
				break;
			case -1:
				Toast.makeText(ReleaseActivity.this, "保存失败，请重试。",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * On -1 the screen stays open so the user can retry; any other code sets result 0 and closes
	 * the screen.
	 */
	Handler releaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			releaseDialog.dismiss();
			if (msg.what == -1) {
				Toast.makeText(ReleaseActivity.this, "发布失败。", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(ReleaseActivity.this, "," + "发布成功！",
						Toast.LENGTH_SHORT).show();
				setResult(0);
				finish();
			}
		}
	};

	ProgressDialog releaseDialog;

	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the elapsed seconds; for example, 12 shows 12'' followed by a slash
			// and the limit.
			micPromptTv.setText(msg.what + "''" + "/" + RecordUtil.maxDuration
					+ "''");
		};
	};

	Handler stateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(getClass().getName(), "MSG what = " + msg.what);
			switch (msg.what) {
			// The clip list is shown only when it holds at least one clip and is hidden otherwise.
			case 0:
				recordState = STATE_INIT;
				if (audioList.size() > 0) {
					audioLayout.setVisibility(View.VISIBLE);
					audioLayout.setAudios(audioList);
				} else {
					audioLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				showOrHideV.setBackgroundResource(R.drawable.show_mic);
				recordLayout.setVisibility(View.GONE);
				break;
			case 2:
				showOrHideV.setBackgroundResource(R.drawable.show_mic);
				imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				break;
			case 3:
				showOrHideV.setBackgroundResource(R.drawable.hide_mic);
				recordLayout.setVisibility(View.VISIBLE);
				break;
			case 4:
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// toggleSoftInput flips the keyboard rather than forcing it open; this relies on the
			// keyboard being hidden while the record panel is up.
			case 5://显示键盘
				changeInputImgV.setBackgroundResource(R.drawable.yuyin_2x);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				recordLayout.setVisibility(View.GONE);
				showOrHideV.setBackgroundResource(R.drawable.show_mic);
				break;
			// Shows the record panel with the keyboard icon and hides the keyboard; this is the
			// opposite of case 5.
			case 6:
				showOrHideV.setVisibility(View.VISIBLE);
				changeInputImgV.setBackgroundResource(R.drawable.xiaojianpan);
				recordLayout.setVisibility(View.VISIBLE);
				showOrHideV.setBackgroundResource(R.drawable.hide_mic);
				imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				break;
			}
		}
	};
}
