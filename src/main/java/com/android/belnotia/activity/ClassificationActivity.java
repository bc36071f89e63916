/*
 * Builds one tappable text item per course category inside categoryLayout and keeps exactly one of
 * them highlighted. onCreate marks the first category as selected in titleTag before getControl
 * creates the views, so each new item can take its first style from that flag. Each item stores
 * its index as its tag. A tap rewrites titleTag so that only that index is true, then restyles
 * every item in dTextViewList, which holds the items in the same order as title.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.activity.view.ViewMiddle;

import java.util.ArrayList;

public class ClassificationActivity extends BaseActivity {

	/**
	 * Category labels; their order fixes each item's index, its tag and its position in titleTag
	 * and dTextViewList.
	 */
	String[] title = {"艺术", "体育", "生活技能", "兴趣", "出国", "学前", "小学", "小升初", "初中", "高中", "高考", "大学", "语言培训", "IT", "管理", "财金金融", "公务员", "司法", "职业技能", "资格考试", "孕婴辅导", "夏令营", "国际游学"};
	/**
	 * One selection flag per category, the same length as title; after onCreate and after every
	 * tap exactly one entry is true.
	 */
	boolean[] titleTag;
	private ViewMiddle viewMiddle;
	LinearLayout categoryLayout;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Created in onCreate if absent; index i holds the item built for title[i].
	 */
	ArrayList<DTextView> dTextViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification);

		setTitleStr("课程分类");

		titleTag = new boolean[title.length];

		if (dTextViewList == null) {
			dTextViewList = new ArrayList<DTextView>();
		}
		for (int i = 0; i < titleTag.length; i++) {
			if (i == 0) {
				titleTag[i] = true;
			} else {
				titleTag[i] = false;
			}
		}
		// Runs after titleTag is filled, because each new item reads its flag to choose the green
		// or the plain style.
		getControl();

	}

	public void getControl() {
		categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);

		for (int i = 0; i < title.length; i++) {
			DTextView dt = new DTextView(getApplicationContext());
			LinearLayout.LayoutParams linearParams =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);


			// Margins are in pixels, and weight 1 splits the spare room in categoryLayout equally
			// among the items.
			linearParams.setMargins(10, 0, 10, 0);
			dt.setLayoutParams(linearParams);
			dt.setPadding(15, 5, 15, 5);
			dt.setTextSize(18);
			dt.setText(title[i]);
			dt.setGravity(Gravity.CENTER);
			// The index is boxed as an Integer, and the click handler casts it back to find which
			// flag to set.
			dt.setTag(i);

			// Selecting a category highlights it and resets all others
			dt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					for (int i = 0; i < titleTag.length; i++) {
						if (tag == i) {
							titleTag[i] = true;
						} else {
							titleTag[i] = false;
						}
					}
					// Walks the items by list position, which matches the flag index because items
					// were added in title order; e.g. tapping index 2 leaves only the third item
					// green with white text.
					for (int j = 0; j < dTextViewList.size(); j++) {
						if (titleTag[j]) {
							dTextViewList.get(j).setBackgroundResource(R.drawable.shape_searchteacher_button_bg_down_green);
							dTextViewList.get(j).setTextColor(getActivityContext().getResources().getColor(R.color.white));
						} else {
							dTextViewList.get(j).setBackgroundResource(0);
							dTextViewList.get(j).setTextColor(getActivityContext().getResources().getColor(R.color.mine_text_grid_line));
						}
					}

				}
			});


			// Initial style from the flag; with the defaults only the first item starts green with
			// white text.
			if (titleTag[i]) {
				dt.setBackgroundResource(R.drawable.shape_searchteacher_button_bg_down_green);
				dt.setTextColor(getActivityContext().getResources().getColor(R.color.white));
			} else {
				dt.setBackgroundResource(0);
				dt.setTextColor(getActivityContext().getResources().getColor(R.color.mine_text_grid_line));
			}

			categoryLayout.addView(dt);
			dTextViewList.add(dt);

		}
		viewMiddle = (ViewMiddle) findViewById(R.id.ViewMiddle);

	}
}
