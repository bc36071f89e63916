/*
 * Shows a sort-order popup under a given view and records the choice in a caller-owned boolean
 * array, one flag per option. showPopupWindow builds the view, binds the five option rows and the
 * cancel button to one shared listener, and paints the current flags. A tap goes through
 * reSetSortTag, which updates the flags and repaints, and then the listener dismisses the popup.
 * Nothing here signals that a choice was made; the result is visible only through the array.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

/**
 * 排序弹窗：五个排序方式单选，选中的一项高亮并带勾，选完即关闭；取消按钮直接关闭。
 */
public class Pop_Sort {
	/**
	 * Kept from the last showPopupWindow call; reSetpop_select reads colors and the tick drawable
	 * through it.
	 */
	Context context;
	public PopupWindow mPopupWindow;
	DButton cancelBtn;

	public void showPopupWindow(Context context, View contentView, boolean[] Tag) {
		this.context = context;
		// The caller's array is used directly, so the choice is kept in the caller's copy and shows
		// again the next time. It needs one entry per option.
		this.sortTag = Tag;
		// Only one sort popup is open at a time.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.common_pop_sort, null);
		RelayoutViewTool.relayoutViewWithScale(v, BelnotiaApplication.screenWidthScale);

		// One listener serves all option rows and the cancel button, and dispatches on the view
		// id.
		MyPopOclick click = new MyPopOclick();
		// Slot i of pop_select, pop_selectID and sortStr describe the same option, so the three
		// arrays must stay the same length.
		for (int i = 0; i < pop_select.length; i++) {
			pop_select[i] = (DTextView) v.findViewById(pop_selectID[i]);
			pop_select[i].setText(sortStr[i]);
			pop_select[i].setOnClickListener(click);
		}
		cancelBtn = (DButton) v.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(click);
		reSetpop_select();
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// Because a background drawable is set, a touch outside the popup dismisses it.
		mPopupWindow.setOutsideTouchable(true);
		// 在contentView下方弹出
		mPopupWindow.showAsDropDown(contentView);
	}

	/**
	 * 单选：点中已选的一项时取消选中
	 */
	public void reSetSortTag(int index) {
		// Example: flags {true,false,false,false,false} with index 2 become
		// {false,false,true,false,false}. Tapping index 2 again clears every flag, so no option is
		// marked.
		for (int i = 0; i < sortTag.length; i++) {
			if (index == i) {
				sortTag[i] = !sortTag[i];
			} else {
				sortTag[i] = false;
			}
		}
		reSetpop_select();
	}

	/**
	 * 选中的一项用高亮色和勾，其余用默认色不带图标
	 */
	public void reSetpop_select() {
		for (int i = 0; i < pop_select.length; i++) {
			// The bounds check leaves rows beyond a shorter flag array unmarked.
			if (i < sortTag.length && sortTag[i]) {
				// The tick gets bounds equal to its minimum size, since setCompoundDrawables draws
				// with the bounds as given.
				Drawable img_on = context.getApplicationContext().getResources().getDrawable(R.drawable.pop_select_image);
				img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
				pop_select[i].setTextColor(context.getApplicationContext().getResources().getColor(R.color.tab_select));
				pop_select[i].setCompoundDrawables(null, null, img_on, null);
			} else {
				pop_select[i].setTextColor(context.getApplicationContext().getResources()
						.getColor(R.color.text_lightblack));
				pop_select[i].setCompoundDrawables(null, null, null, null);
			}
		}
	}

	DTextView[] pop_select = new DTextView[5];
	int[] pop_selectID = { R.id.pop_select_1, R.id.pop_select_2, R.id.pop_select_3, R.id.pop_select_4,
			R.id.pop_select_5 };
	/**
	 * Index i labels flag i and the row with id pop_selectID[i].
	 */
	public String[] sortStr = { "综合排序", "好评优先", "价格从低到高", "价格从高到低", "星级最高" };
	boolean[] sortTag;

	public class MyPopOclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_select_1:
				reSetSortTag(0);
				break;
			case R.id.pop_select_2:
				reSetSortTag(1);
				break;
			case R.id.pop_select_3:
				reSetSortTag(2);
				break;
			case R.id.pop_select_4:
				reSetSortTag(3);
				break;
			case R.id.pop_select_5:
				reSetSortTag(4);
				break;
			// Cancel changes no flag, then reaches the same dismiss as the options.
			case R.id.cancelBtn:
				break;
			}
			// Every tap, option or cancel, closes the popup only after the flags and colors are
			// updated.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

}
