/*
 * Shows the course review screen: it sets the title and attaches a CurriculumReviewAdapter, built
 * with this activity, to the pull-to-refresh list in the layout.
 */
package com.android.belnotia.activity;

import android.os.Bundle;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.pulltorefresh.PullToRefreshListView;
import com.android.belnotia.adapter.CurriculumReviewAdapter;

/**
 * 课程回顾明细
 */
public class CurriculumReviewDetailActivity extends BaseActivity {
    private CurriculumReviewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_curriculum_review_item_detail);

        initView();
    }


    private void initView() {

        setTitleStr("课程回顾");
        PullToRefreshListView mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Kept in a field so the adapter stays reachable after initView; the list view is only a
        // local.
        mAdapter = new CurriculumReviewAdapter(this);
        mListView.setAdapter(mAdapter);
    }

}
