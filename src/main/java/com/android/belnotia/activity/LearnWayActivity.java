/*
 * Lets the user pick one or more ways lessons can be held, and hands the choice back to the caller
 * as text. getControl binds the four option views and labels them from learnWayStr. Each tap goes
 * through MyPopOclick to reSetLearnWayTag, which updates the static LearnWayTag flags and repaints
 * every option via reSetpop_select. The submit button turns the flags into a label with getStr and
 * finishes with result code 101.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DTextView;

/**
 * 筛选
 */
public class LearnWayActivity extends BaseActivity {
	DTextView pop_select_1;
	DTextView pop_select_2;
	DTextView pop_select_3;
	DTextView pop_select_4;
	DTextView pop_title;
	/**
	 * The named fields are still null when this initializer runs; getControl fills the array slots
	 * from the layout, and the option views are reached only through this array.
	 */
	DTextView pop_select[] = { pop_select_1, pop_select_2, pop_select_3,
			pop_select_4 };
	int pop_selectID[] = { R.id.pop_select_1, R.id.pop_select_2,
			R.id.pop_select_3, R.id.pop_select_4 };
	DButton submitBtn;
	/**
	 * Static, so the choice survives between openings of this screen. Index 0 is "all", and the
	 * indices match learnWayStr and pop_selectID.
	 */
	public static boolean[] LearnWayTag = { true, false, false, false };
	public String[] learnWayStr = { "全部", "老师上门", "学生上门", "协商地点" };
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leanway);
		setTitleStr("上课方式");
		getControl();
	}

	public void getControl() {
		// Relies on pop_select, pop_selectID and learnWayStr all having the same length.
		for (int i = 0; i < pop_select.length; i++) {
			pop_select[i] = (DTextView) findViewById(pop_selectID[i]);
			pop_select[i].setText(learnWayStr[i]);
			pop_select[i].setOnClickListener(new MyPopOclick());
		}
		// The submit button is looked up under the cancelBtn id, and MyPopOclick matches that same
		// id to return the result.
		submitBtn = (DButton) findViewById(R.id.cancelBtn);
		submitBtn.setOnClickListener(new MyPopOclick());
		reSetpop_select();
	}

	public void reSetpop_select() {
		// setCompoundDrawables draws nothing without bounds, so the check image is sized once to
		// its minimum size and shared by every selected option.
		Drawable img_off = this.getApplicationContext().getResources()
				.getDrawable(R.drawable.pop_select_image);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		for (int i = 0; i < LearnWayTag.length; i++) {
			if (LearnWayTag[i]) {
				pop_select[i]
						.setTextColor(this.getApplicationContext()
								.getResources().getColor(R.color.tab_select));
				pop_select[i].setCompoundDrawables(null, null, img_off, null);
			} else {
				pop_select[i].setTextColor(this.getApplicationContext()
						.getResources().getColor(R.color.text_lightblack));
				pop_select[i].setCompoundDrawables(null, null, null, null);
			}
		}
	}

	/**
	 * Tapping "all" toggles it and clears every specific option; tapping a specific option clears
	 * "all" and toggles only itself. Example: from {true,false,false,false}, tapping index 2 gives
	 * {false,false,true,false}, and tapping it again leaves every flag false.
	 */
	public void reSetLearnWayTag(int index) {
		if (index == 0) {
			LearnWayTag[index] = LearnWayTag[index] ? false : true;
			for (int i = 1; i < LearnWayTag.length; i++) {
				LearnWayTag[i] = false;
			}
		} else {
			LearnWayTag[0] = false;
			LearnWayTag[index] = LearnWayTag[index] ? false : true;
		}
		reSetpop_select();
	}

	public class MyPopOclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent in = new Intent();
			switch (v.getId()) {
			case R.id.pop_select_1:// 全部
				index = 0;
				reSetLearnWayTag(index);
				break;
			case R.id.pop_select_2:
				index = 1;
				reSetLearnWayTag(index);
				break;
			case R.id.pop_select_3:
				index = 2;
				reSetLearnWayTag(index);
				break;
			case R.id.pop_select_4:
				index = 3;
				reSetLearnWayTag(index);
				break;
			case R.id.cancelBtn:
				String str3=getStr(LearnWayTag);
				Log.d("--------", "str3="+str3);
				in.putExtra("LearnWayStr", str3);
				setResult(101, in);
				finish();
				break;
			}
		}
	}
	public String getStr(boolean[] tag){
		// All three specific options selected together count as "all".
		if(tag[0]||(tag[1]&&tag[2]&&tag[3])){
			return "上课方式："+"全部";
		}else{
			StringBuffer buffer=new StringBuffer("上课方式：");
			for (int i = 1; i < tag.length; i++) {
				if(tag[i]){
					buffer.append(learnWayStr[i]+"/");
				}
			}
			String str=buffer.toString();
			// Drops the trailing slash, so flags 1 and 3 give "上课方式：老师上门/协商地点"; with no flag set,
			// the colon is cut instead, leaving "上课方式".
			return str.substring(0, str.length()-1);
		}
		
		
	}
}
