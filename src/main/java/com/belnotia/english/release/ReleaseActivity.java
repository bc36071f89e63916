/*
 * Drives a screen for composing a post made of text, at most one voice recording and up to three
 * pictures, then sends it through Internet.releasePost once the user is logged in. Click listeners
 * built in init() do no view work themselves: they post numbered messages to several Handlers.
 * handler switches between the voice panel and the keyboard, micHandler moves the recorder through
 * its four states, and saveHandler, releaseHandler and h take results back from RecordUtil and
 * Internet. The chosen pictures live in the shared static Util.selectBitmap list, which
 * GridAdapter reads, onActivityResult appends to and onDestroy clears.
 */
package com.belnotia.english.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.android.belnotia.model.ImageItem;
import com.belnotia.english.constant.Post;
import com.belnotia.english.home.MainActivity;
import com.android.belnotia.activity.AlbumActivity;
import com.belnotia.english.utils.AudioPlayUtil;
import com.garrozo.belnotia.util.FileUtils;
import com.android.belnotia.activity.GalleryActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.RecordUtil;
import com.garrozo.belnotia.util.Roundbitmap;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.belnotia.english.view.AudioViewLayout.AudioInfo;
import com.belnotia.english.view.MRelativeLayout;
import com.belnotia.english.view.MRelativeLayout.Listener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ReleaseActivity extends Activity {
	/**
	 * Reused for every send: its content, audios and images are rebuilt from the current inputs on
	 * each tap of the send button.
	 */
	Post post = new Post();
	AudioViewLayout audioLayout;
	ImageView recordV, showOrHideV, changeInputImgV;
	TextView micPromptTv, resetRecordTv;
	EditText contentEt;
	MRelativeLayout layout;
	InputMethodManager imm;
	View recordLayout;
	/**
	 * isShowRecordV is true while the voice panel, not the keyboard, is the chosen input.
	 * isShowBottomLayout records whether the bottom area counts as shown; the show/hide button
	 * reads it to pick which handler message to post.
	 */
	private boolean isShowRecordV = true, isShowBottomLayout = true;

	/**
	 * Receives layout size changes from MRelativeLayout. A larger layout (0) marks the bottom area
	 * hidden. A smaller one (1) marks text input active, hides the record panel and focuses the
	 * text field.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isShowBottomLayout = false;
				showOrHideV.setImageResource(R.drawable.show_mic);
				break;

			case 1:
				isShowBottomLayout = true;
				isShowRecordV = false;
				showOrHideV.setImageResource(R.drawable.hide_mic);
				recordLayout.setVisibility(View.GONE);
				contentEt.requestFocus();
				break;
			}
		}
	};

	/**
	 * The picture list is static and shared, so the grid is refreshed whenever this screen comes
	 * back to the front.
	 */
	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Inflates the layout once and keeps it in contentView, because the picture popup later
	 * anchors to that view. Message 6 to handler opens the screen with the voice panel shown and
	 * the keyboard hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.english_activity_release, null);
		setContentView(contentView);
		layout = (MRelativeLayout) findViewById(R.id.contentView);
		layout.setListener(new Listener() {

			@Override
			public void change(boolean larger) {
				mHandler.sendEmptyMessage(larger ? 0 : 1);
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
		init();

		handler.sendEmptyMessage(6);
	}

	/**
	 * 初始化
	 * */
	private void init() {
		// Every view must be looked up before the listeners below run, since they and the handlers
		// use these fields without null checks.
		audioLayout = (AudioViewLayout) findViewById(R.id.release_audiosV);
		recordV = (ImageView) findViewById(R.id.release_record);
		micPromptTv = (TextView) findViewById(R.id.release_micPromptTv);
		resetRecordTv = (TextView) findViewById(R.id.release_resetTv);
		recordLayout = findViewById(R.id.release_recordLayout);
		showOrHideV = (ImageView) findViewById(R.id.release_showOrHideImgV);
		showOrHideV.setImageResource(R.drawable.show_mic);
		contentEt = (EditText) findViewById(R.id.release_contentEt);
		changeInputImgV = (ImageView) findViewById(R.id.release_audioOrTextImgV);

		imm.showSoftInputFromInputMethod(contentEt.getWindowToken(), 0);

		// A tap on the text field brings up the keyboard and swaps the toggle icon to the voice
		// image, so the icon always offers the input that is not in use.
		contentEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imm.showSoftInput(contentEt, 0);
				changeInputImgV.setBackgroundResource(R.drawable.yuyin_2x);
			}
		});

		// Flips isShowBottomLayout, then picks one of four handler messages. With the voice panel
		// chosen it sends 1 (hide) or 3 (show) the record panel; with text chosen it sends 2
		// (hide) or 4 (show) the keyboard.
		showOrHideV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (isShowBottomLayout) {
					isShowBottomLayout = false;
					if (isShowRecordV) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					isShowBottomLayout = true;
					if (isShowRecordV) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		});

		// Switches input mode. It always marks the bottom area shown, flips isShowRecordV, and
		// sends 5 to move to text or 6 to move to voice.
		changeInputImgV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isShowBottomLayout = true;
				if (isShowRecordV) {
					isShowRecordV = false;
					handler.sendEmptyMessage(5);
				} else {
					isShowRecordV = true;
					handler.sendEmptyMessage(6);
				}
			}
		});

		findViewById(R.id.release_backV).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Editable e = contentEt.getText();
						// Because && binds tighter than ||, this reads as (a recording exists) or
						// (text is non-empty) or (any picture chosen). Any one of them asks for
						// confirmation before leaving; otherwise the screen closes at once.
						if (recordUtil != null && recordUtil.audio != null
								|| e != null
								&& e.toString().length() != 0
								|| Util.selectBitmap.size() > 0) {
							backDialog();
						} else {
							finish();
						}
					}
				});

		// Playing the attached clip first stops the recorder's own playback if it is running and
		// puts the panel back into the recorded state. The completion listener then makes
		// audioHandler reset the clip view.
		audioLayout.setListener(new AudioViewLayout.OnClickListener() {
			@Override
			public void clickAudio(AudioInfo audio) {

				AudioPlayUtil.setListener(new AudioPlayUtil.Listener() {
					@Override
					public void playComplete() {
						audioHandler.sendEmptyMessage(0);
					}
				});
				if (recordUtil.isPlaying) {
					recordUtil.stop();
					micHandler.sendEmptyMessage(1);
					micPromptTv.setText(recordUtil.audio.duration + "''/"
							+ RecordUtil.maxDuration + "''");
				}
				AudioPlayUtil.play(audio);
			}
		});
		// Drops the current recording: clears both audio references, stops any playback, resets
		// the recorder and returns the panel to STATE_INIT through micHandler message 0.
		resetRecordTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				audio = null;
				AudioPlayUtil.stop();
				recordUtil.stop();
				recordUtil.reset();
				recordUtil.audio = null;
				audioLayout.refresh();
				micHandler.sendEmptyMessage(0);
			}
		});
		// The record button is a four-state machine keyed on recordState, and the RecordUtil is
		// created lazily on the first tap. Init starts recording. Recording stops and saves.
		// Recorded plays back. Playing stops.
		recordV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (recordUtil == null) {
					recordUtil = new RecordUtil(ReleaseActivity.this);
					recordUtil.setHandler(micHandler);
				}
				// Starting a take resets the recorder and passes proHandler, which receives the
				// elapsed seconds; micHandler 3 then switches the state to STATE_RECORDING.
				if (recordState == STATE_INIT) {
					recordUtil.reset();
					recordUtil.record(proHandler);
					micHandler.sendEmptyMessage(3);
				} else if (recordState == STATE_RECORDING) {
					// A take shorter than one second is discarded. The state goes straight back to
					// STATE_INIT and nothing is saved, so no audio is attached.
					if (recordUtil.duration < 1) {
						MainActivity.mActivity.daojishi(recordV);
						Util.Toast.makeText(ReleaseActivity.this, "录音时间太短",
								Util.Toast.LENGTH_SHORT).show();
						recordState = STATE_INIT;
						recordV.setBackgroundResource(R.drawable.record_init);
						micPromptTv.setText("点击录音");
						recordUtil.stop();
					} else {
						// Stops, shows the recorded state at once, then blocks with a progress
						// dialog until saveFile reports to saveHandler.
						recordUtil.stop();
						micHandler.sendEmptyMessage(1);
						dialog = new ProgressDialog(ReleaseActivity.this);
						dialog.show();
						recordUtil.saveFile(saveHandler);
					}
				} else if (recordState == STATE_RECORDED) {
					// Other players are stopped first so only the recorder's playback is heard;
					// its handler receives the elapsed seconds as msg.what.
					AudioPlayUtil.stop();
					recordUtil.play(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							micPromptTv.setText(msg.what + "''/120''");
						}
					});
					micHandler.sendEmptyMessage(2);
				} else if (recordState == STATE_PLAYING) {
					// Stopping playback returns to STATE_RECORDED through micHandler 1, not to
					// STATE_INIT, so the take stays attached.
					recordUtil.stop();
					micHandler.sendEmptyMessage(1);
				}
			}
		});

		// 菜单弹窗初始化
		pop = new PopupWindow(this);

		// Builds the bottom popup offering the camera, the album or cancel. A non-null background
		// drawable together with focusable and outside-touchable lets a tap outside dismiss it.
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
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
				Intent intent = new Intent(ReleaseActivity.this,
						AlbumActivity.class);
				ReleaseActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.activity_zoomin,
						R.anim.activity_zoomout);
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

		// The grid shows the chosen pictures plus an add tile. GridAdapter.update starts the
		// background loop that refreshes it.
		noScrollgridview = (GridView) findViewById(R.id.release_photosV);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The add tile sits at index selectBitmap.size(). For example, with two pictures,
				// index 2 hides the keyboard and slides in the popup, while index 0 or 1 opens
				// GalleryActivity on that picture.
				if (arg2 == Util.selectBitmap.size()) {
					imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ReleaseActivity.this, R.anim.dialog_frombottom));
					pop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

				} else {
					Intent intent = new Intent(ReleaseActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

		// Sending needs a login. Without one the login dialog opens instead and nothing is sent.
		findViewById(R.id.release_send).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (MyApplication.mApplication.isIslogin()) {
							post.content = contentEt.getText().toString();

							// Audio and image lists are cleared before refilling, so repeated taps
							// never add duplicates. The clip is attached only when audioLayout
							// holds one with a non-null URL.
							post.audios.clear();
							if (audioLayout.audio != null
									&& audioLayout.audio.audioUrl != null) {
								post.audios.add(audioLayout.audio);
							}
							post.images.clear();
							for (ImageItem item : Util.selectBitmap) {
								post.images.add(item.imagePath);
							}
							// The post is refused only when all three parts are empty;
							// whitespace-only text counts as empty. Any single part is enough to
							// send.
							if ((post.content == null || post.content.trim()
									.length() == 0)
									&& (post.images == null || post.images
											.size() == 0)
									&& (post.audios == null || post.audios
											.size() == 0)) {
								Util.Toast.makeText(ReleaseActivity.this,
										"请填写问题内容。", Util.Toast.LENGTH_SHORT)
										.show();
								return;
							}
							try {
								releaseDialog = new ProgressDialog(
										ReleaseActivity.this);
								releaseDialog.show();
							} catch (Exception e) {

							}
							// The upload runs through Internet.releasePost, and releaseHandler
							// later dismisses releaseDialog, so the dialog must be created before
							// this call.
							Internet.releasePost(post, releaseHandler);
						} else {
							promptLogin();
						}
					}
				});
	}

	/**
	 * Shows the leave-confirmation dialog. It is cancelable by back and by a touch outside, and
	 * either way the screen stays open.
	 */
	private void backDialog() {
		BackDialog b = new BackDialog(this);
		b.setCancelable(true);
		b.setCanceledOnTouchOutside(true);
		b.show();
	}

	/**
	 * Confirmation dialog with a transparent window background. Cancel only dismisses it; OK
	 * dismisses it and then finishes the activity.
	 */
	class BackDialog extends Dialog {

		public BackDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.prompt_back);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
							finish();
						}
					});
		}
	}

	/**
	 * 录音相关
	 * */
	RecordUtil recordUtil;
	/**
	 * The saved clip shown in audioLayout. saveHandler replaces it with recordUtil.audio and the
	 * reset button sets it to null; handler case 0 hides the clip view when it is null or has no
	 * URL.
	 */
	AudioViewLayout.AudioInfo audio = new AudioViewLayout.AudioInfo();
	/**
	 * Holds one of the four STATE_ constants below. It is changed by the record button,
	 * micHandler, saveHandler and onPause.
	 */
	int recordState = 0;
	final int STATE_INIT = 0, STATE_RECORDING = 1, STATE_RECORDED = 2,
			STATE_PLAYING = 3;

	/**
	 * Applies a recorder state to the panel: prompt text, reset-button visibility and the record
	 * icon. 0 is init, 1 recorded, 2 playing, 3 recording.
	 */
	private Handler micHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every state change, so any clip playing in the app or in audioLayout stops
			// before the panel changes.
			Util.stopPlaying();
			audioLayout.stopLoading();
			audioLayout.stopPlay(-1);
			switch (msg.what) {
			case 0:
				recordState = STATE_INIT;
				micPromptTv.setText("点击录音");
				resetRecordTv.setVisibility(View.INVISIBLE);
				recordV.setBackgroundResource(R.drawable.record_init);
				break;
			case 1:
				// Needs recordUtil.audio to be set, because it reads that clip's duration for the
				// prompt. The record button and proHandler send this right after stopping.
				micPromptTv.setText(recordUtil.audio.duration + "''/"
						+ RecordUtil.maxDuration + "''");
				recordState = STATE_RECORDED;
				resetRecordTv.setVisibility(View.VISIBLE);
				recordV.setBackgroundResource(R.drawable.record_play);
				break;
			case 2:
				recordState = STATE_PLAYING;
				resetRecordTv.setVisibility(View.VISIBLE);
				recordV.setBackgroundResource(R.drawable.record_stop);
				break;
			case 3:
				recordState = STATE_RECORDING;
				micPromptTv.setText("0''/120''");
				resetRecordTv.setVisibility(View.INVISIBLE);
				recordV.setBackgroundResource(R.drawable.record_stop);
				break;
			}
		}
	};

	/**
	 * Called when AudioPlayUtil finishes a clip, so the clip view drops its playing look.
	 */
	private Handler audioHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			audioLayout.reset();
		}
	};

	// 录音保存完成Handler
	ProgressDialog dialog;
	/**
	 * Gets the result of recordUtil.saveFile and always closes the progress dialog first. 0 means
	 * saved, -1 means failed.
	 */
	private Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 0:
				// A success message with no audio is treated like a failure. The toast shows, the
				// panel returns to init and the recorder is reset.
				if (recordUtil.audio == null) {
					Util.Toast.makeText(ReleaseActivity.this, "保存失败，请重试。",
							Util.Toast.LENGTH_SHORT).show();
					micHandler.sendEmptyMessage(0);
					recordUtil.reset();
					recordState = STATE_INIT;
					return;
				}
				// On success the clip is copied into audio, and handler message 0 makes
				// audioLayout show it.
				micPromptTv.setText(recordUtil.audio.duration + "''/"
						+ RecordUtil.maxDuration + "''");
				audio = recordUtil.audio;
				micHandler.sendEmptyMessage(1);
				handler.sendEmptyMessage(0);
				break;
			case -1:
				Util.Toast.makeText(ReleaseActivity.this, "保存失败，请重试。",
						Util.Toast.LENGTH_SHORT).show();
				micHandler.sendEmptyMessage(0);
				recordUtil.reset();
				recordState = STATE_INIT;
				break;
			}
		}
	};

	// 发布帖子问题Handler
	ProgressDialog releaseDialog;
	/**
	 * Result of the post upload: -1 means failure and keeps the screen open for another try. Any
	 * other value clears MyApplication.postList_me and closes the screen with RESULT_CANCELED.
	 */
	private Handler releaseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			releaseDialog.dismiss();
			if (msg.what == -1) {
				Util.Toast.makeText(ReleaseActivity.this, "发布失败。",
						Util.Toast.LENGTH_SHORT).show();
			} else {
				Util.Toast.makeText(ReleaseActivity.this, "发布成功！",
						Util.Toast.LENGTH_SHORT).show();
				MyApplication.postList_me.clear();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	/**
	 * 相机
	 * */
	public void photo() {
		// Request code 1 ties the camera result to the first case in onActivityResult.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, 1);
	}

	/**
	 * Gets login results. 200 carries the server JSON text and 201 the downloaded user photo.
	 * Either way the progress and login dialogs are closed first.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}

			if (msg.what == 200) {
				String json = msg.obj.toString();
				if (json != null) {
					String message = Myjson.jsonMessage(json);
					String tokenuser = Myjson.jsonToken(json);
					MyApplication.mApplication.setTokenuser(tokenuser);
					// Only when the message equals the expected success text is the user stored.
					// The token is set before this check, whatever the outcome.
					if ("登录成功".equals(message)) {
						List<Map<String, Object>> data = Myjson.jsondata(json);
						MyApplication.mApplication.setData_user(data);
						// The group index and the photo address both come from the first element
						// of the parsed data, and the photo is fetched back into this same handler
						// as message 201.
						MyApplication.mApplication.setIndex(Integer.valueOf(data
								.get(0).get("groupid").toString()));
						String img = data.get(0).get("Photo").toString();
						Internet.internetpic(h, 201, img);
						MyApplication.mApplication.setIslogin(true);

						// Writes the entered phone and password to a u.belnotia file under the
						// cache user folder. They are joined with a slash, Base64-encoded and
						// written as one serialized byte array; I/O errors are only printed.
						File file = new File(MyApplication.cachepath + "/user");
						if (!file.exists()) {
							file.mkdir();
						}
						File file1 = new File(file.getAbsoluteFile(),
								"u.belnotia");
						try {
							ObjectOutputStream outputStream = new ObjectOutputStream(
									new FileOutputStream(file1));
							byte[] by = Base64
									.encode(new String(phone.getText()
											.toString()
											+ "/"
											+ pwd.getText().toString())
											.getBytes(), Base64.DEFAULT);
							outputStream.writeObject(by);

							outputStream.flush();
							outputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				}
			} else if (msg.what == 201) {

				// The downloaded photo is cropped to a circle whose size is the bitmap's width,
				// then kept on the application object.
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					Bitmap bitmap1 = Roundbitmap.createCircleImage(bitmap,
							bitmap.getWidth());

					MyApplication.mApplication.setBitmap(bitmap1);
				}

			}
		}
	};
	// 界面
	private LinearLayout ll_popup;
	View contentView;
	private PopupWindow pop = null;
	ProgressDialog progressDialog;
	// 登陆框
	EditText phone, pwd;
	AlertDialog loginDialog;

	/**
	 * Receives the elapsed recording seconds in msg.what and shows them against
	 * RecordUtil.maxDuration.
	 */
	private Handler proHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Reaching the limit stops and saves the take the same way a manual stop does:
			// progress dialog, recorded state, then saveFile to saveHandler.
			if (msg.what == RecordUtil.maxDuration) {
				Util.Toast.makeText(ReleaseActivity.this, "录音最长120s",
						Util.Toast.LENGTH_SHORT).show();
				dialog = new ProgressDialog(ReleaseActivity.this);
				dialog.show();
				recordUtil.stop();
				micHandler.sendEmptyMessage(1);
				recordUtil.saveFile(saveHandler);
			}
			micPromptTv.setText(msg.what + "''/" + RecordUtil.maxDuration + "''");
		}
	};

	/**
	 * Builds a fresh login dialog on each call. The progress dialog is created once and reused,
	 * and phone and pwd point at the newest dialog's fields, which h reads when saving
	 * credentials.
	 */
	public void promptLogin() {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ReleaseActivity.this);
			progressDialog.setMessage("登陆中......");
		}

		View v = LayoutInflater.from(ReleaseActivity.this).inflate(
				R.layout.dialog_login, null);
		phone = (EditText) v.findViewById(R.id.dialog_login_phoneNumEt);
		pwd = (EditText) v.findViewById(R.id.dialog_login_pwdEt);
		View login = v.findViewById(R.id.dialog_loginV);
		login.setClickable(false);
		View register = v.findViewById(R.id.dialog_registerV);

		// 取消监听
		v.findViewById(R.id.dialog_cancelV).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						loginDialog.dismiss();
					}
				});
		// Registering leaves this screen with result code 2, so the calling activity handles it.
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginDialog.dismiss();
				setResult(2, new Intent(ReleaseActivity.this,
						com.belnotia.english.home.MainActivity.class));
				finish();
			}
		});
		// 登陆监听
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String uname = phone.getText().toString().trim();
				String pword = pwd.getText().toString().trim();

				// Checks run in order: empty phone, phone pattern, empty password, password
				// pattern. Empty fields stop here with a toast.
				if (!TextUtils.isEmpty(uname)) {
					String regs = "^[1][34875]\\d{9}$";
					if (!uname.matches(regs)) {
						Util.Toast.makeText(ReleaseActivity.this, "您输入的手机号有误，请重新输入",
								Util.Toast.LENGTH_SHORT).show();
					}
					if (!TextUtils.isEmpty(pword)) {
						regs = "\\w{6,18}";
						if (!pword.matches(regs)) {
							Util.Toast.makeText(ReleaseActivity.this,
									"您输入的密码有误，请重新输入6-18位的密码", Util.Toast.LENGTH_SHORT)
									.show();
						}
						String httppath = "http://www.example-host.example/e/extend/android?phone="
								+ Util.encode(uname) + "&password=" + Util.encode(pword) + "&t=login";
						Internet.internet(httppath, h, 200);
						progressDialog.show();
						try {
							InputMethodManager inManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inManager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
						}
					} else {
						Util.Toast.makeText(ReleaseActivity.this, "您还没有输入密码，请输入",
								Util.Toast.LENGTH_SHORT).show();
					}
				} else {
					Util.Toast.makeText(ReleaseActivity.this, "您还没有输入手机号，请输入",
							Util.Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The dialog is created before it is given the custom view, with zero spacing so the
		// inflated layout fills it.
		Builder builder = new Builder(ReleaseActivity.this);
		loginDialog = builder.create();
		loginDialog.setView(v, 0, 0, 0, 0);
		builder.setCancelable(true);
		loginDialog.show();

	}

	private GridAdapter adapter;
	private GridView noScrollgridview;

	/**
	 * Adapter for the picture grid. It reads Util.selectBitmap directly, so it has no list of its
	 * own and getItem and getItemId return constants.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One extra cell for the add tile while fewer than three pictures are chosen. For
			// example, 0 gives 1 cell, 2 gives 3, and exactly 3 gives 3 with no add tile.
			return (Util.selectBitmap.size() != 3) ? Util.selectBitmap.size() + 1
					: 3;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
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
		 * Reuses each cell's ViewHolder through the view tag. The cell at index size() shows the
		 * plus image, and every other cell shows the bitmap at its position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Util.selectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.jiahao));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Util.selectBitmap.get(position)
						.getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Runs on the main thread and refreshes the outer adapter for every message 1 that the
		 * loading thread posts.
		 */
		private Handler handler = new Handler() {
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
		 * Starts a background thread that moves the shared counter Util.max toward
		 * selectBitmap.size() one step at a time, posting a refresh each step. It posts a final
		 * refresh and ends once the two are equal.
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

	public static Bitmap bimap;

	/**
	 * Clears both shared picture lists and removes the recorder's cache, so the next screen starts
	 * with no pictures.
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

	/**
	 * Leaving the screen stops all audio. A take in progress goes back to STATE_INIT with nothing
	 * saved, and playback goes back to STATE_RECORDED.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Util.stopPlaying();
		AudioPlayUtil.stop();
		if (recordUtil != null) {
			recordUtil.stop();
			if (recordState == STATE_RECORDING) {
				micPromptTv.setText("点击录音");
				recordState = STATE_INIT;
			} else if (recordState == STATE_PLAYING) {
				recordState = STATE_RECORDED;
				micHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Runs the input-panel and clip-view changes asked for by the listeners. 0 shows the saved
	 * clip; 1 to 4 hide or show the record panel or keyboard; 5 switches to text input; 6 switches
	 * to voice input.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Log.i(getClass().getName(), "MSG what = " + msg.what);
			switch (msg.what) {
			// Sent by saveHandler after a successful save; the clip view is shown only when audio
			// has a URL.
			case 0:
				recordState = STATE_RECORDED;
				if (audio == null || audio.audioUrl == null) {
					audioLayout.setVisibility(View.GONE);
				} else {
					audioLayout.setVisibility(View.VISIBLE);
					audioLayout.setAudios(audio, false);
				}
				break;
			case 1:
				showOrHideV.setImageResource(R.drawable.show_mic);
				recordLayout.setVisibility(View.GONE);
				break;
			case 2:
				showOrHideV.setImageResource(R.drawable.show_mic);
				imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				break;
			case 3:
				showOrHideV.setImageResource(R.drawable.hide_mic);
				recordLayout.setVisibility(View.VISIBLE);
				break;
			case 4:
				imm.showSoftInput(contentEt, 0);
				contentEt.requestFocus();
				break;
			case 5:
				changeInputImgV.setBackgroundResource(R.drawable.yuyin_2x);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				recordLayout.setVisibility(View.GONE);
				showOrHideV.setImageResource(R.drawable.hide_mic);
				break;
			case 6:
				showOrHideV.setVisibility(View.VISIBLE);
				changeInputImgV.setBackgroundResource(R.drawable.xiaojianpan);
				recordLayout.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				showOrHideV.setImageResource(R.drawable.hide_mic);
				break;
			}
		}
	};

	/**
	 * Request 1 is the camera. A photo is added only when the result is OK and fewer than three
	 * pictures are chosen, and the grid is refreshed for any request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The camera returns a small bitmap in the "data" extra. It is saved under the current
			// millisecond time as its name and then added to the shared list.
			if (Util.selectBitmap.size() < 3 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				// This path must match where FileUtils.saveBitmap writes, because send uses
				// imagePath for the upload.
				takePhoto.imagePath = FileUtils.SDPATH + fileName + ".JPEG";
				Util.selectBitmap.add(takePhoto);
			}
			break;
		case 2:
			Util.Toast.makeText(getApplicationContext(), "2",
					Util.Toast.LENGTH_SHORT).show();
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The back key uses the same unsaved-content test as the back button. Only when content exists
	 * is the key consumed and the confirmation shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Editable e = contentEt.getText();
			if (recordUtil != null && recordUtil.audio != null
					|| e != null
					&& e.toString().length() != 0
					|| Util.selectBitmap.size() > 0) {
				backDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
