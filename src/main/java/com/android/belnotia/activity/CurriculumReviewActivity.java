/*
 * Course-review list screen. After the layout and title are set, initView binds the back button
 * and attaches a CurriculumReviewAdapter to the pull-to-refresh list. No refresh listener or data
 * load is attached here, so the list shows what the adapter holds when it is constructed.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.pulltorefresh.PullToRefreshListView;
import com.android.belnotia.adapter.CurriculumReviewAdapter;

/**
 * 课程评价, opened from the "me" page: the list of course reviews. The title-bar back button
 * finishes this screen.
 */
public class CurriculumReviewActivity extends BaseActivity {
	/**
	 * Kept as a field so the adapter outlives initView. It is built with this activity as its
	 * context.
	 */
	private CurriculumReviewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_curriculum_review);
		setTitleStr("课程评价");
		initView();
	}

	private void initView() {
		findViewById(R.id.leftBtn_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PullToRefreshListView mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mAdapter = new CurriculumReviewAdapter(this);
		// Only the adapter is set; pull gestures on this list trigger no refresh from this screen.
		mListView.setAdapter(mAdapter);
	}
}
