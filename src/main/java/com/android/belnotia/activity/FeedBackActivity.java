/*
 * Shows the feedback screen with its title and makes the title bar's left button close the
 * activity.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback_us);

        setTitleStr("意见反馈");
        initView();
    }

    private void initView() {
        // The button id belongs to the title bar in this layout; finish ends this activity and
        // returns to the one below it.
        findViewById(R.id.leftBtn_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
