/*
 * Shows a screen-filling popup listing five cancel reasons, where at most one reason can be picked
 * at a time. showPopupWindow inflates the layout, binds each row into pop_select with its text
 * from cancelStr, and gives all rows and both buttons their own MyPopOclick; a row tap goes
 * through reSetCancelTag, which updates cancelTag and then redraws all rows with reSetpop_select.
 * showPopupWindow must run before any tap method, as it sets context and fills pop_select.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

public class Pop_CancelOrder {
	Context context;
	public PopupWindow mPopupWindow;
	DTextView pop_select_1, pop_select_2, pop_select_3, pop_select_4, pop_select_5, pop_title;
	DButton cancelBtn, submitBtn;

	public void showPopupWindow(Context context, View contentView) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.common_pop_cancel, null);
		RelayoutViewTool.relayoutViewWithScale(v, BelnotiaApplication.screenWidthScale);
		pop_title = (DTextView) v.findViewById(R.id.pop_title);

		// Row i is bound through pop_selectID[i] and labelled cancelStr[i]; only the first five
		// strings are used.
		for (int i = 0; i < pop_select.length; i++) {
			pop_select[i] = (DTextView) v.findViewById(pop_selectID[i]);
			pop_select[i].setText(cancelStr[i]);
			pop_select[i].setOnClickListener(new MyPopOclick());
		}
		cancelBtn = (DButton) v.findViewById(R.id.cancelBtn);
		submitBtn = (DButton) v.findViewById(R.id.submitBtn);
		cancelBtn.setOnClickListener(new MyPopOclick());
		submitBtn.setOnClickListener(new MyPopOclick());
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Toggles the tapped reason and clears the rest, so tapping the picked reason again leaves
	 * none picked. Example: with index 1 picked, tapping 1 gives all false, tapping 3 gives only
	 * index 3 true.
	 */
	public void reSetCancelTag(int index) {
		for (int i = 0; i < cancelTag.length; i++) {
			if (index == i) {
				cancelTag[i] = !cancelTag[i];
			} else {
				cancelTag[i] = false;
			}
		}
		reSetpop_select();
	}

	public void reSetpop_select() {
		Drawable img_off = context.getApplicationContext().getResources().getDrawable(R.drawable.pop_select_image);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size; this one instance goes to whichever row is picked.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		for (int i = 0; i < cancelTag.length; i++) {
			if (cancelTag[i]) {
				pop_select[i].setTextColor(context.getApplicationContext().getResources().getColor(R.color.tab_select));
				pop_select[i].setCompoundDrawables(null, null, img_off, null);
			} else {
				pop_select[i]
						.setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_lightblack));
				pop_select[i].setCompoundDrawables(null, null, null, null);
			}
		}
	}

	/**
	 * Filled at construction from the still-null row fields, so every slot is null until
	 * showPopupWindow assigns it; the named row fields themselves stay null.
	 */
	DTextView[] pop_select = { pop_select_1, pop_select_2, pop_select_3, pop_select_4, pop_select_5 };
	int[] pop_selectID = { R.id.pop_select_1, R.id.pop_select_2, R.id.pop_select_3, R.id.pop_select_4,
			R.id.pop_select_5 };
	public String[] cancelStr = { "无法与老师达成一致", "下错单了", "下错单了", "对老师不满意", "其他", "其他" };
	boolean[] cancelTag = new boolean[5];
	int index = 0;

	public class MyPopOclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_select_1:
				index = 0;
				reSetCancelTag(index);
				break;
			case R.id.pop_select_2:
				index = 1;
				reSetCancelTag(index);
				break;
			case R.id.pop_select_3:
				index = 2;
				reSetCancelTag(index);
				break;
			case R.id.pop_select_4:
				index = 3;
				reSetCancelTag(index);
				break;
			case R.id.pop_select_5:
				index = 4;
				reSetCancelTag(index);
				break;
			// Both buttons only dismiss; the picked reason stays in cancelTag and index.
			case R.id.cancelBtn:
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;
			case R.id.submitBtn:
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;
			}
		}
	}

}
