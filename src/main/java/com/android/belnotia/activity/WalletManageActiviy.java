/*
 * Wallet screen that shows a pull-to-refresh list backed by a WalletAdapter, with a "取现" button in
 * the title bar. onCreate sets the layout and title, then initView binds the title buttons and the
 * list before processLogic attaches the adapter. A single onClick handles both title buttons: the
 * left one closes the screen and the right one opens BankCardManageActivity.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.activity.view.pulltorefresh.PullToRefreshBase;
import com.android.belnotia.activity.view.pulltorefresh.PullToRefreshListView;
import com.android.belnotia.adapter.WalletAdapter;

public class WalletManageActiviy extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    private static final String TAG = "WalletManageActivity";

    private WalletAdapter mAdapter;

    private PullToRefreshListView mListView;

    private DTextView mCurRemain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs, and setTitleStr follows after it.
        setContentView(R.layout.activity_mine_wallet_manage);
        super.onCreate(savedInstanceState);
        setTitleStr("钱包管理");
        initView();
        processLogic();
    }

    private void initView() {
        DTextView mRightButton = (DTextView)findViewById(R.id.rightBtn_title);
        // The right title button is hidden by default in the layout use here, so it is given its
        // text and made visible explicitly before this class is registered as its click listener.
        mRightButton.setText("取现");
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);
        findViewById(R.id.leftBtn_title).setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH allows pulling from either end of the list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);

    }

    /**
     * The adapter is attached only after initView has bound mListView, since setAdapter needs that
     * field to be non-null.
     */
    private void processLogic() {
        mAdapter = new WalletAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and any other id falls through the switch with no
        // effect.
        switch (v.getId()){
            case R.id.leftBtn_title:
                finish();
                break;
            case R.id.rightBtn_title:
                Intent intent = new Intent(this,BankCardManageActivity.class);
                startActivity(intent);
                break;
        }
    }
}
