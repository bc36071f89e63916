/*
 * Offers three teacher-gender choices and returns the tapped one to the caller. getControl binds
 * each option's view, label and click listener, and reSetpop_select paints the options from the
 * static SelectGenderTag flags. A tap updates those flags through reSetGenderTag, then finishes
 * with result code 100 carrying a label and the option index. The flags are static, so the last
 * choice stays marked when this screen is opened again in the same process.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DTextView;

public class SelectGenderActivity extends BaseActivity
{
	public SelectGenderActivity()
	{

	}

	DTextView pop_select_1, pop_select_2, pop_select_3;
	/**
	 * The array starts with three null slots, because the named fields are still null when it is
	 * built; getControl fills each slot.
	 */
	DTextView pop_title, pop_select[] =
	{ pop_select_1, pop_select_2, pop_select_3 };
	DButton submitBtn, cancelBtn;

	/**
	 * Index i in pop_selectID, SelectGenderTag and genderStr describes the same option, so the
	 * three arrays must keep the same length and order.
	 */
	int pop_selectID[] =
	{ R.id.pop_select_1, R.id.pop_select_2, R.id.pop_select_3 };
	public static boolean[] SelectGenderTag =
	{ true, false, false };

	public String[] genderStr =
	{ "全部", "男老师", "女老师" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectgender);
		setTitleStr("授课范围");
		getControl();
	}

	public void getControl()
	{

		for (int i = 0; i < pop_select.length; i++)
		{
			pop_select[i] = (DTextView) findViewById(pop_selectID[i]);
			pop_select[i].setText(genderStr[i]);
			pop_select[i].setOnClickListener(new MyPopOclick());
		}
		reSetpop_select();

	}

	/**
	 * Needs getControl to have filled pop_select first. The selected option gets the tab_select
	 * colour and the image on its right; the others get text_lightblack and no image.
	 */
	public void reSetpop_select()
	{

		Drawable img_off = getApplicationContext().getResources().getDrawable(
				R.drawable.pop_select_image);
		// 这一步必须要做,否则不会显示.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		for (int i = 0; i < SelectGenderTag.length; i++)
		{

			if (true == SelectGenderTag[i])
			{
				pop_select[i].setTextColor(getApplicationContext()
						.getResources().getColor(R.color.tab_select));
				pop_select[i].setCompoundDrawables(null, null, img_off, null);
			} else
			{
				pop_select[i].setTextColor(getApplicationContext()
						.getResources().getColor(R.color.text_lightblack));

				pop_select[i].setCompoundDrawables(null, null, null, null);
			}
		}
	}

	int index = 0;

	public void reSetGenderTag(int index)
	{
		for (int i = 0; i < SelectGenderTag.length; i++)
		{
			// The clicked option is selected, also when it already was, as the result reports
			// it. The other options are always cleared.
			if (index == i)
				SelectGenderTag[i] = true;
			else
				SelectGenderTag[i] = false;
		}
		reSetpop_select();
	}

	public class MyPopOclick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent in = new Intent();
			switch (v.getId())
			{
			case R.id.pop_select_1:
				index = 0;
				reSetGenderTag(index);
				in.putExtra("Gender", "教师性别：不限");
				break;

			case R.id.pop_select_2:
				index = 1;
				reSetGenderTag(index);
				in.putExtra("Gender", "教师性别：男");
				break;
			case R.id.pop_select_3:
				index = 2;
				reSetGenderTag(index);
				in.putExtra("Gender", "教师性别：女");
				break;

			default:
				break;
			}
			// For a tap on pop_select_2, index is 1 and the flags become false, true, false before
			// the result is sent.
			in.putExtra("index", index);
			setResult(100, in);
			finish();

		}

	}

}
