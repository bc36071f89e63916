/*
 * Shows a popup of five filter rows anchored below a view, where at most one row is flagged at a
 * time. showPopupWindow binds the rows and the close button, adopts the caller's flag array as
 * filterTag and draws the rows; each row tap goes through reSetFilterTag, which updates the flags
 * and redraws. Two rows also act outside the popup: the second opens SelectGenderActivity for a
 * result, and the fourth passes the tap on to the listener the Callback returns.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.CommonActivity;
import com.android.belnotia.activity.SearchTheTeacherActivity;
import com.android.belnotia.activity.SelectGenderActivity;

public class Pop_Filter {
	Context context;
	public PopupWindow mPopupWindow;
	public DTextView pop_select_1, pop_select_2, pop_select_3, pop_select_4, pop_select_5, pop_title;
	DButton submitBtn;
	Callback callback;

	/**
	 * The five option rows and the close button get MyPopOclick; the learning-method row also
	 * passes its click on to callback.onClick(), whose screen opens the method picker.
	 */
	public Pop_Filter(Callback callback) {
		this.callback = callback;
	}

	public void showPopupWindow(Context context, View contentView, boolean[] Tag) {
		this.context = context;
		// The array is kept, not copied, so toggles here change the caller's array too; it needs
		// one flag per row, as reSetpop_select indexes pop_select with it.
		this.filterTag = Tag;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.common_pop_filter, null);
		RelayoutViewTool.relayoutViewWithScale(v, BelnotiaApplication.screenWidthScale);

		for (int i = 0; i < pop_select.length; i++) {
			pop_select[i] = (DTextView) v.findViewById(pop_selectID[i]);
			pop_select[i].setText(filterStr[i]);
			pop_select[i].setOnClickListener(new MyPopOclick());
		}
		// The close control in this layout is R.id.cancelBtn; its tap only dismisses the popup.
		submitBtn = (DButton) v.findViewById(R.id.cancelBtn);
		submitBtn.setOnClickListener(new MyPopOclick());
		// Draws the rows from the passed flags before the popup is shown.
		reSetpop_select();
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(contentView);
	}

	/**
	 * Toggles the tapped flag and clears the rest; e.g. flags [F,T,F,F,F] with index 1 become all
	 * false, and with index 2 only index 2 is true.
	 */
	public void reSetFilterTag(int index) {
		for (int i = 0; i < filterTag.length; i++) {
			if (index == i) {
				filterTag[i] = !filterTag[i];
			} else {
				filterTag[i] = false;
			}
		}
		reSetpop_select();
	}

	/**
	 * Only the first row shows its flag: when set it is highlighted with the check drawable,
	 * otherwise plain with no drawable. The other rows always get the normal text colour and a
	 * right arrow, whatever their flag.
	 */
	public void reSetpop_select() {
		for (int i = 0; i < filterTag.length; i++) {
			if (i == 0) {
				if (filterTag[i]) {
					Drawable img_off = context.getApplicationContext().getResources()
							.getDrawable(R.drawable.pop_select_image);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					if (i == 0) {
						pop_select[i].setTextColor(context.getApplicationContext().getResources().getColor(
								R.color.tab_select));
					}
					pop_select[i].setCompoundDrawables(null, null, img_off, null);
				} else {
					Drawable img_off = context.getApplicationContext().getResources()
							.getDrawable(R.drawable.arrow_right_black);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					pop_select[i].setTextColor(context.getApplicationContext().getResources().getColor(
							R.color.text_lightblack));
					pop_select[i].setCompoundDrawables(null, null, null, null);
				}
			} else {
				Drawable img_off = context.getApplicationContext().getResources()
						.getDrawable(R.drawable.arrow_right_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				pop_select[i].setTextColor(context.getApplicationContext().getResources().getColor(
						R.color.text_lightblack));
				pop_select[i].setCompoundDrawables(null, null, img_off, null);
			}
		}
	}

	public DTextView[] pop_select = { pop_select_1, pop_select_2, pop_select_3, pop_select_4, pop_select_5 };
	int[] pop_selectID = { R.id.pop_select_1, R.id.pop_select_2, R.id.pop_select_3, R.id.pop_select_4,
			R.id.pop_select_5 };
	public String[] filterStr = { "综合不限", "教师性别：不限", "搜客范围：全部", "上课方式：全部", "上课时间：全部" };
	boolean[] filterTag;
	int index = 0;

	/**
	 * Supplies the listener for taps on the fourth row; it is asked for on every such tap, so it
	 * may differ each time, and it must not be null.
	 */
	public interface Callback {
		public View.OnClickListener onClick();
	}

	public class MyPopOclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_select_1:
				index = 0;
				reSetFilterTag(index);
				break;
			case R.id.pop_select_2:
				index = 1;
				reSetFilterTag(index);
				// context must be a CommonActivity, or the cast throws
				// ClassCastException.
				Intent in = new Intent(context, SelectGenderActivity.class);
				((CommonActivity) context).startActivityForResult(in, SearchTheTeacherActivity.GO_SelectGenderActivity);
				break;
			case R.id.pop_select_3:
				index = 2;
				reSetFilterTag(index);
				break;
			case R.id.pop_select_4:
				index = 3;
				reSetFilterTag(index);
				callback.onClick().onClick(v);
				break;
			case R.id.pop_select_5:
				index = 4;
				reSetFilterTag(index);
				break;
			case R.id.cancelBtn:
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;

			}

		}
	}

}
