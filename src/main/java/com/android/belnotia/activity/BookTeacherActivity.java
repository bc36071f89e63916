/*
 * Lets a student book lessons with one teacher and submit the booking to a web endpoint. onCreate
 * reads the teacher's picture, name and id from the launching intent, builds a pull-to-zoom
 * layout, then asks BelnotiaApplication for the teacher's booking info. When handler is called, it
 * builds the pick-lists and the first price. Until then subjectAdapter stays null, and every
 * control checks it before using the shared bookInfo. The fields time, subject and type together
 * always set the shown price: hours times the per-hour price of the chosen subject and lesson
 * type. Booking runs on a worker thread and reports back through bookHandler.
 */
package com.android.belnotia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.Util;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.PullToZoomScrollViewEx;
import com.android.belnotia.json.Myjson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookTeacherActivity extends BaseActivity {
	TextView teacherName;
	ImageView teacherImage;
	RadioButton self;
	private PullToZoomScrollViewEx scrollView;
	SimpleAdapter subjectAdapter;
	SimpleAdapter typeAdapter;
	SimpleAdapter timeAdapter;
	TextView subjectTv;
	TextView classTypeTv;
	EditText classTimeTv;
	EditText stuMessageEt;
	EditText stuNameEt;
	EditText stuPhoneNumEt;
	View plusTimeV;
	View reduceTimeV;
	TextView priceTv;
	/**
	 * Number of lesson hours. The plus and minus buttons keep it within 1 to 100, and the text
	 * watcher caps typed values at 100.
	 */
	int time = 1;
	/**
	 * Index into BelnotiaApplication.bookInfo for the chosen subject.
	 */
	int subject = 0;
	/**
	 * Lesson type code: 0 reads t_price, 1 reads stu_price, any other value reads con_price. The
	 * same code picks the style parameter sent with the booking.
	 */
	int type = 0;
	String t_img = "";
	String t_name = "";
	int tid = 0;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookteacher);
		t_img = getIntent().getStringExtra("userpic");
		t_name = getIntent().getStringExtra("name");
		tid = getIntent().getIntExtra("tid", 0);
		// initView must run first: it reads t_img and t_name and finds the views that initData
		// attaches listeners to.
		initView();
		initData();
	}

	/**
	 * Passed to getBookInfo. It does nothing unless the static bookInfo holds at least one
	 * subject, so subjectAdapter stays null and the screen keeps showing "please wait" toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (BelnotiaApplication.bookInfo != null
					&& BelnotiaApplication.bookInfo.size() > 0) {
				// A price of -1 means the teacher does not offer that lesson type, so its label is
				// left out. The list can therefore hold fewer than three entries, and a position
				// in it does not always match the type code.
				List<String> list = new ArrayList<String>();
				if (BelnotiaApplication.bookInfo.get(0).t_price != -1) {
					list.add("老师上门");
				}
				if (BelnotiaApplication.bookInfo.get(0).stu_price != -1) {
					list.add("学生上门");
				}
				if (BelnotiaApplication.bookInfo.get(0).con_price != -1) {
					list.add("协商决定");
				}
				typeAdapter = new SimpleAdapter(list);
				// classTime
				list = new ArrayList<String>();
				// Offers 1 to 30 hours. This adapter is built but nothing in this file reads it.
				for (int i = 0; i < 30; i++) {
					list.add(i + 1 + "");
				}
				timeAdapter = new SimpleAdapter(list);
				// subject
				list = new ArrayList<String>();
				for (Util.Subject subject : BelnotiaApplication.bookInfo) {
					list.add(subject.name);
				}
				subjectAdapter = new SimpleAdapter(list);
				subjectTv.setText(BelnotiaApplication.bookInfo.get(0).name);

				// The default type is the first one the first subject offers. The price shown is a
				// single hour's price, which matches the starting time of 1.
				if (BelnotiaApplication.bookInfo.get(0).t_price != -1) {
					type = 0;
					classTypeTv.setText("老师上门");
					priceTv.setText(BelnotiaApplication.bookInfo.get(0).t_price
							+ "");
				} else if (BelnotiaApplication.bookInfo.get(0).stu_price != -1) {
					type = 1;
					classTypeTv.setText("学生上门");
					priceTv.setText(BelnotiaApplication.bookInfo.get(0).stu_price
							+ "");
				} else if (BelnotiaApplication.bookInfo.get(0).con_price != -1) {
					type = 2;
					classTypeTv.setText("协商解决");
					priceTv.setText(BelnotiaApplication.bookInfo.get(0).con_price
							+ "");
				}
			}
		}
	};

	private void initData() {
		BelnotiaApplication.getBookInfo(tid, handler);

		subjectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A one-item list gets a toast instead of a dialog, because there is nothing to
				// choose.
				if (subjectAdapter == null) {
					Toast.makeText(BookTeacherActivity.this, "获取约课信息中，请稍候。",
							Toast.LENGTH_SHORT).show();
				} else if (subjectAdapter.getCount() == 1) {
					Toast.makeText(BookTeacherActivity.this, "老师教授一门课程。",
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BookTeacherActivity.this);
					builder.setAdapter(subjectAdapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int position) {
									dialog.dismiss();
									subject = position;
									subjectTv.setText(BelnotiaApplication.bookInfo
											.get(subject).name);
									// Recomputes with the type already chosen. For example, with
									// type 1, time 3 and a stu_price of 50, the label reads 150.
									int price;
									if (type == 0) {
										price = time
												* BelnotiaApplication.bookInfo
														.get(subject).t_price;
									} else if (type == 1) {
										price = time
												* BelnotiaApplication.bookInfo
														.get(subject).stu_price;
									} else {
										price = time
												* BelnotiaApplication.bookInfo
														.get(subject).con_price;
									}
									priceTv.setText(price + "");
								}
							});
					builder.show();
				}
			}
		});
		classTypeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (subjectAdapter == null) {
					Toast.makeText(BookTeacherActivity.this, "获取约课信息中，请稍候。",
							Toast.LENGTH_SHORT).show();
				} else if (typeAdapter.getCount() == 1) {
					Toast.makeText(BookTeacherActivity.this, "老师只支持一种上课方式。",
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BookTeacherActivity.this);
					builder.setAdapter(typeAdapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int position) {
									dialog.dismiss();
									// Turns the tapped label back into its type code. The adapter
									// may skip types, so the list position alone would give the
									// wrong code. For example, with only the second and third
									// labels present, position 0 maps to type 1.
									type = Arrays.asList("老师上门", "学生上门", "协商决定")
											.indexOf(typeAdapter.list.get(position));
									if (type == 0) {
										classTypeTv.setText("老师上门");
										int price = time
												* BelnotiaApplication.bookInfo
														.get(subject).t_price;
										priceTv.setText(price + "");
									} else if (type == 1) {
										classTypeTv.setText("学生上门");
										int price = time
												* BelnotiaApplication.bookInfo
														.get(subject).stu_price;
										priceTv.setText(price + "");
									} else if (type == 2) {
										int price = time
												* BelnotiaApplication.bookInfo
														.get(subject).con_price;
										priceTv.setText(price + "");
										classTypeTv.setText("协商解决");
									}
								}
							});
					builder.show();
				}
			}
		});
		classTimeTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so clearing the field keeps the last valid time and
				// price.
				if (s != null) {
					String text = s.toString();
					if (text != null && text.length() != 0) {
						try {
							int m = Integer.parseInt(text);
							// Values over 100 are replaced with 100. setText fires this watcher
							// again with "100"; that nested call updates the price. When the outer
							// call resumes, it repeats the same work with m = 100. If time is
							// already 100, the early return skips a redundant setText and price
							// update.
							if (m > 100) {
								Toast.makeText(BookTeacherActivity.this,
										"请输入1-100的整数", Toast.LENGTH_SHORT).show();
								m = 100;
								if (time == m) {
									return;
								} else {
									time = m;
									classTimeTv.setText(time + "");
								}
							}
							time = m;
							int price;
							if (type == 0) {
								price = time
										* BelnotiaApplication.bookInfo
												.get(subject).t_price;
							} else if (type == 1) {
								price = time
										* BelnotiaApplication.bookInfo
												.get(subject).stu_price;
							} else {
								price = time
										* BelnotiaApplication.bookInfo
												.get(subject).con_price;
							}
							priceTv.setText(price + "");
							// Puts the cursor after the digits, so rewriting the text does not
							// leave it mid-number.
							classTimeTv.setSelection((time + "").length());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
	}

	private void initView() {
		View book = this.findViewById(R.id.book);
		BelnotiaApplication myApplication = (BelnotiaApplication) getApplicationContext();
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.bookteacher_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.teacher_profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.bookteacher_content_view, null, false);
		plusTimeV = contentView.findViewById(R.id.book_classTime2V);
		reduceTimeV = contentView.findViewById(R.id.book_classTime1V);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		subjectTv = (TextView) contentView.findViewById(R.id.book_subjectTv);
		classTypeTv = (TextView) contentView
				.findViewById(R.id.book_classTypeTv);
		classTimeTv = (EditText) contentView
				.findViewById(R.id.book_classTimeTv);
		priceTv = (TextView) contentView.findViewById(R.id.book_priceTv);

		teacherName = (TextView) headView
				.findViewById(R.id.bookteacher_teacherNameTv);
		stuMessageEt = (EditText) contentView.findViewById(R.id.book_messageEt);
		// Each text field scrolls the page to the bottom when touched, so the field stays visible.
		// Returning false lets the touch still reach the EditText to give it focus.
		stuMessageEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				scrollView.getScrollView().fullScroll(View.FOCUS_DOWN);
				return false;
			}
		});
		teacherImage = (ImageView) headView
				.findViewById(R.id.bookteacher_teacherImgV);
		ImageLoader.getInstance().displayImage(t_img, teacherImage);
		teacherName.setText(t_name);
		stuNameEt = (EditText) contentView.findViewById(R.id.studentNameEt);
		stuNameEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				scrollView.getScrollView().fullScroll(View.FOCUS_DOWN);
				return false;
			}
		});
		stuPhoneNumEt = (EditText) contentView.findViewById(R.id.phoneNumEt);
		stuPhoneNumEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				scrollView.getScrollView().fullScroll(View.FOCUS_DOWN);
				return false;
			}
		});
		// Pre-fills the student's name and phone from the logged-in user's data. If that data is
		// missing, the exception is caught and the fields stay empty.
		try {
			stuNameEt.setText(myApplication.getData_user().get(0).get("nickname")
					.toString());
			stuPhoneNumEt.setText(myApplication.getData_user().get(0).get("phone")
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		self = (RadioButton) contentView.findViewById(R.id.yes);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// Gives the header a 17:9 aspect from the screen width. For example, a width of 1080 gives
		// 1080 / 17 * 9 = 571.76, cast to 571 pixels.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth,
				(int) (9.0F * (mScreenWidth / 17.0F)));
		scrollView.setHeaderLayoutParams(headerParams);
		scrollView.getScrollView().fullScroll(View.FOCUS_UP);

		plusTimeV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (subjectAdapter == null) {
					Toast.makeText(BookTeacherActivity.this, "获取约课信息中，请稍候。",
							Toast.LENGTH_SHORT).show();
				} else if (time < 100) {
					time++;
					classTimeTv.setText(time + "");
					int price;
					if (type == 0) {
						price = time
								* BelnotiaApplication.bookInfo.get(subject).t_price;
					} else if (type == 1) {
						price = time
								* BelnotiaApplication.bookInfo
										.get(subject).stu_price;
					} else {
						price = time
								* BelnotiaApplication.bookInfo
										.get(subject).con_price;
					}
					priceTv.setText(price + "");
				}
			}
		});
		reduceTimeV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (subjectAdapter == null) {
					Toast.makeText(BookTeacherActivity.this, "获取约课信息中，请稍候。",
							Toast.LENGTH_SHORT).show();
				} else if (time > 1) {
					time--;
					classTimeTv.setText(time + "");
					int price;
					if (type == 0) {
						price = time
								* BelnotiaApplication.bookInfo.get(subject).t_price;
					} else if (type == 1) {
						price = time
								* BelnotiaApplication.bookInfo
										.get(subject).stu_price;
					} else {
						price = time
								* BelnotiaApplication.bookInfo
										.get(subject).con_price;
					}
					priceTv.setText(price + "");
				}
			}
		});
		this.findViewById(R.id.bookteacher_backV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					if (subjectAdapter == null) {
						Toast.makeText(BookTeacherActivity.this, "请等待获取约课信息。", Toast.LENGTH_SHORT).show();
					} else {
						String name = stuNameEt.getText().toString();
						String phone = stuPhoneNumEt.getText().toString();
						boolean isSelf = self.isChecked();
						Editable e = stuMessageEt.getText();
						String message = "";
						if (e != null) {
							message = e.toString();
						}
						// An empty name or phone is routed to the catch block below, which shows
						// the "fill in all fields" toast. An encoding failure or a null token ends
						// up there too.
						if (name.length() == 0 || phone.length() == 0) {
							throw new Exception();
						}
						BelnotiaApplication mApplication = (BelnotiaApplication) getApplicationContext();

						String token = mApplication.getTokenuser();
						int infoId = BelnotiaApplication.bookInfo.get(subject).infoId;
						String style;
						// Maps the type code to the style value the server expects. Any code other
						// than 0 or 1 is sent as the third style.
						if (type == 0) {
							style = "lssm";
						} else if (type == 1) {
							style = "xssm";
						} else {
							style = "xsdd";
						}
						int hour = time;
						// Every free-text value (token, phone, name, message) is URL-encoded as
						// UTF-8. The numeric ids, the hours and the 1/0 self flag are added as
						// they are.
						String url = "http://www.tutor-service.example/e/extend/android/?"
								+ "token=" + URLEncoder.encode(token, "UTF-8") + "&t=actorder"
								+ "&infoid=" + infoId
								+ "&style=" + style
								+ "&hour=" + hour
								+ "&phone=" + URLEncoder.encode(phone, "UTF-8")
								+ "&xingming=" + URLEncoder.encode(name, "UTF-8")
								+ "&benren=" + (isSelf ? 1 : 0)
								+ "&smalltext=" + URLEncoder.encode(message, "UTF-8")
								+ "&tid=" + tid;

						book(url);
					}
				} catch (Exception e) {
					Toast.makeText(BookTeacherActivity.this, "请填写完整信息。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Created on the UI thread, so the toast and dialog run there even though book() sends from a
	 * worker thread. what -1 means failure and 0 means success.
	 */
	Handler bookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(BookTeacherActivity.this, "约课失败，请重试。",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// The success dialog cannot be dismissed by a tap outside or by back. Its own text
				// view is the only way out, and it also closes the activity.
				dialog = new Dialog(BookTeacherActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				break;
			}
		}
	};

	/**
	 * Does the network call off the main thread. Every outcome, including any exception, ends in
	 * exactly one message to bookHandler.
	 */
	private void book(final String path) {
		// 开启一个子线程来发送请求
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					InputStream ins = conn.getInputStream();
					String strs = "";
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(ins));
					String line = "";
					// Reads the whole body, joining lines with "\n". A body with no lines leaves
					// strs empty.
					do {
						line = reader.readLine();
						if (line == null)
							break;
						else {
							strs += line + "\n";
						}
					} while (true);
					ins.close();
					conn.disconnect();
					Message msg = new Message();
					// Only a Boolean TRUE result counts as success. A false or null result from
					// jsonSccues is reported as failure.
					msg.what = Boolean.TRUE.equals(Myjson.jsonSccues(strs)) ? 0 : -1;
					msg.obj = strs;
					bookHandler.sendMessage(msg);
				} catch (Exception e) {
					bookHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The success dialog. Tapping its text closes the dialog and then finishes the enclosing
	 * activity.
	 */
	class Dialog extends AlertDialog {
		View v;

		protected Dialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_book);
			v = findViewById(R.id.dialog_book_tv);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * A text-only adapter over its own copy of the given labels, so later changes to the caller's
	 * list do not affect it. getItem returns null, so callers read entries through the list field
	 * instead.
	 */
	class SimpleAdapter extends BaseAdapter {

		List<String> list = new ArrayList<String>();

		public SimpleAdapter(List<String> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// Reuses recycled rows. The TextView is stored as the row's tag, so a reused row skips
			// a second findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(BookTeacherActivity.this)
						.inflate(R.layout.simple_list_item, null);
				tv = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(list.get(position));
			return convertView;
		}

	}
}
