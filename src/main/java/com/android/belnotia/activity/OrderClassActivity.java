/*
 * Shows a booking form for one discipline of one teacher and sends the booking to the server.
 * onCreate reads the discipline, style index, tid, picture path and name from the launching
 * Intent, and getControl fills the header and wires the controls. The hour count in myDEdit drives
 * the total in priceDText, which is recomputed from getPrice(style) after each plus or minus
 * click. The submit button starts the progress bar and calls sendClassOrder, and handler receives
 * the reply and reads the classOrderRequest field stored just before the request is queued.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garrozo.belnotia.util.RemoteImageHelper;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DEditText;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.entity.Discipline;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.ClassOrderRequest;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request.Method;

public class OrderClassActivity extends BaseActivity implements
		OnClickListener {
	Discipline discipline = null;
	/**
	 * Style index from 0 to 3, or -1 when the Intent has no "style", in which case getPrice
	 * returns 0, getStyleString returns "" and getStyle returns "xxsm".
	 */
	int style = -1;
	int tid = -1;
	String userpic = "";
	String name = "";
	DTextView priceDText = null;
	DTextView myDEdit = null;
	RadioGroup myRadioGroup;
	DEditText nameEdit;
	DEditText phoneNumEdit;
	DEditText smalltextEdit;
	/**
	 * Set by the radio group to 0 for yesRadioButton and 1 for noRadioButton; it starts at 0 and
	 * is sent unchanged with the booking.
	 */
	int benren = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderclass);
		mQueue = getRequestQueue();
		discipline = (Discipline) getIntent().getSerializableExtra("Discipline");
		style = getIntent().getIntExtra("style", -1);
		tid = getIntent().getIntExtra("tid", -1);
		userpic = getIntent().getStringExtra("userpic");
		name = getIntent().getStringExtra("name");
		getControl();
	}

	private void getControl() {
		ImageView teacherImage = (ImageView) findViewById(R.id.teacherImage);
		// An empty picture path skips loading, so the layout's own image stays in place.
		if (!userpic.equals("")) {
			RemoteImageHelper.loadImageToRound(teacherImage, userpic, null);
		}
		DTextView teacherName = (DTextView) findViewById(R.id.teacherName);
		teacherName.setText(name);
		DTextView selectClass = (DTextView) findViewById(R.id.selectClass);
		selectClass.setText("教学科目及上课方式:" + discipline.title);
		DTextView selectPrice = (DTextView) findViewById(R.id.selectPrice);
		selectPrice.setText("上课方式:" + getStyleString(style));
		myDEdit = (DTextView) findViewById(R.id.myDEdit);
		priceDText = (DTextView) findViewById(R.id.priceDText);
		// The first total uses the hour text the layout puts in myDEdit, which must parse as an
		// integer; for example, a unit price of 80 and 2 hours shows 160.
		priceDText.setText(getBuilder(getPrice(style), Integer.valueOf(myDEdit.getText().toString().trim())));
		DTextView addView = (DTextView) findViewById(R.id.addView);
		addView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no upper limit: each click adds one hour, and the total is recomputed
				// from the new text.
				int num = Integer.valueOf(myDEdit.getText().toString().trim());
				num++;
				myDEdit.setText(num + "");
				priceDText.setText(getBuilder(getPrice(style),
						Integer.valueOf(myDEdit.getText().toString().trim())));
			}
		});

		DTextView minusView = (DTextView) findViewById(R.id.minusView);
		minusView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(myDEdit.getText().toString().trim());

				// at least one lesson hour
				if (num > 1) {
					num--;
					myDEdit.setText(num + "");
					priceDText.setText(getBuilder(getPrice(style),
							Integer.valueOf(myDEdit.getText().toString().trim())));
				}
			}
		});
		nameEdit = (DEditText) findViewById(R.id.nameEdit);
		nameEdit.setText("");
		phoneNumEdit = (DEditText) findViewById(R.id.phoneNumEdit);
		phoneNumEdit.setText("");
		smalltextEdit = (DEditText) findViewById(R.id.smalltextEdit);
		myRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		myRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the group's checked id rather than checkedId, and any id other
						// than the two buttons leaves benren unchanged.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.yesRadioButton:
							benren = 0;
							break;
						case R.id.noRadioButton:
							benren = 1;
							break;
						default:
							break;
						}
					}
				});
		DButton loginBtn = (DButton) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress bar stays up until handler receives one of its two known codes.
				startProgressBar();
				sendClassOrder();
			}
		});

		findViewById(R.id.return_dt).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @param index
	 *            教师上门=0/学生上门=1/协商地点=2/在线授课=3
	 */
	private String getStyle(int index) {
		// Maps the style index to the code sent to the server, and any index outside 0 to 3, such
		// as the default -1, keeps "xxsm".
		String str = "xxsm";

		switch (index) {
		case 0:
			// 教师上门
			str = "lssm";

			break;
		case 1:
			// 学生上门
			str = "xssm";

			break;
		case 2:
			// 协商地点
			str = "xsdd";

			break;
		case 3:
			// 在线授课
			str = "zxjx";

			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Required by the implemented interface; no view in this class registers the activity itself,
	 * so this body never does anything.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 教师约课接口
	 */
	private ClassOrderRequest classOrderRequest;

	private void sendClassOrder() {
		// Every value is read when submit is pressed, and the hour count is sent as the counter's
		// text rather than as a number.
		String infoid = discipline.InfoId;// 教学科目动态ID
		String style = getStyle(this.style);// 上门方式
		String hour = myDEdit.getText().toString().trim(); // 总课时
		String phone = phoneNumEdit.getText().toString().trim(); // 联系电话
		String xingming = nameEdit.getText().toString().trim();// 真实姓名
		String smalltext = smalltextEdit.getText().toString().trim();// 留言

		// Kept in a field because handler shows its message when the server reports no data; a tid
		// of -1 from a missing extra is sent as "-1".
		classOrderRequest = new ClassOrderRequest(infoid, style,hour, phone, xingming,
				benren, smalltext, tid+"");

		try {

			ArgsJsonObjectRequest mJSONObjectRequest = new ArgsJsonObjectRequest(
					Method.GET, classOrderRequest, handler);
			mQueue.add(mJSONObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// These two codes are the only ones that close the progress bar started by the submit
			// click.
			case RequestArgs.GET_DATA_NONE:

				Toast.makeText(getApplicationContext(), classOrderRequest.message,
						Toast.LENGTH_SHORT).show();
				closeProgressBar();
				break;
			case RequestArgs.GET_DATA_SUCCESS:

				Toast.makeText(getApplicationContext(), "约课成功！", Toast.LENGTH_SHORT)
						.show();
				closeProgressBar();
				break;

			}
		}
	};

	/**
	 * 课程总价 = 单价 * 课时
	 */
	private SpannableStringBuilder getBuilder(int price, int bs) {
		// The product sits inside an HTML font tag, so only the number takes color #82b34d between
		// the plain label and the currency sign; for example, price 120 and bs 3 show 360.
		SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
		priceBuilder.append("课程总价:");
		priceBuilder.append(Html.fromHtml("<font color=#82b34d>" + (price * bs)
				+ "</font>"));
		priceBuilder.append("元");
		return priceBuilder;
	}

	/**
	 * 所选上课方式的单价，未填写时为0
	 */
	private int getPrice(int style) {
		// Each style reads its own price string from the discipline, where an empty string leaves
		// 0 and any other text goes through Integer.valueOf, so it must be a whole number.
		int price = 0;
		switch (style) {
		case 0:
			if (!discipline.lssm.equals(""))
				price = Integer.valueOf(discipline.lssm);
			break;
		case 1:
			if (!discipline.xssm.equals(""))
				price = Integer.valueOf(discipline.xssm);
			break;
		case 2:
			if (!discipline.xsdd.equals(""))
				price = Integer.valueOf(discipline.xsdd);
			break;
		case 3:
			if (!discipline.zxjx.equals(""))
				price = Integer.valueOf(discipline.zxjx);
			break;

		default:
			break;
		}
		return price;
	}

	private String getStyleString(int index) {
		// Appends the raw price string to the style label, so an empty price shows the label
		// alone, and an unknown index gives an empty string.
		String str = "";
		switch (index) {
		case 0:
			str = "教师上门" + discipline.lssm;
			break;
		case 1:
			str = "学生上门" + discipline.xssm;
			break;
		case 2:
			str = "协商地点" + discipline.xsdd;
			break;
		case 3:
			str = "在线授课" + discipline.zxjx;
			break;

		default:
			break;
		}
		return str;
	}

}
