/*
 * Shows the "me" tab: a list with exactly one row, holding the user's name and avatar and a set of
 * menu entries that each open another activity. The root view is cached and detached from any old
 * parent, as on the other pages. onActivityCreated sets the title, then getControl attaches the
 * adapter, wires the login and register buttons, and reveals a title-bar button that places a
 * phone call. Each menu click goes through the shared mOnClick listener, which maps the view id to
 * an activity class and hands it to setIntent.
 */
package com.android.belnotia.activity.fragmentpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.garrozo.belnotia.util.RemoteImageHelper;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.AboutActivity;
import com.android.belnotia.activity.CurriculumReviewActivity;
import com.android.belnotia.activity.FeedBackActivity;
import com.android.belnotia.activity.SecuritySettingActivity;
import com.android.belnotia.activity.WalletManageActiviy;
import com.android.belnotia.activity.view.DTextView;

import java.util.ArrayList;

public class MineFragmentPage extends BaseFragment2 {

    public ArrayList<MessageFragmentPage.MessageTestData> testList;
    /**
     * Cached root view, reused by every onCreateView call after the first.
     */
    public View mainView = null;
    /**
     * One listener is shared by all menu entries and picks the target by view id. An id with no
     * case falls to default and starts nothing.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wallet_management: //  钱包管理
                    setIntent(WalletManageActiviy.class);
                    break;
                case R.id.curriculumReview: //课程评价
                    setIntent(CurriculumReviewActivity.class);
                    break;
                case R.id.security_Settings:  //安全设置
                    setIntent(SecuritySettingActivity.class);
                    break;
                case R.id.feedback: //意见反馈
                    setIntent(FeedBackActivity.class);
                    break;
                case R.id.about: // 关于
                    setIntent(AboutActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and scaling run once; later calls reuse the same tree.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.common_frament_message, null);
            RelayoutViewTool.relayoutViewWithScale(mainView, BelnotiaApplication.screenWidthScale);
        }
        // 缓存的contentView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个contentView已经有parent的错误。
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我");
        getControl();
    }


    public void getControl() {
        // The adapter always supplies one row, so the list shows the profile block and nothing
        // else.
        pullToRefreshListView.setAdapter(new MyAdapter());
        DTextView regiestBtn = (DTextView) getActivity().findViewById(R.id.regiestBtn);
        DTextView loginBtn = (DTextView) getActivity().findViewById(R.id.loginBtn);
        regiestBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // The title bar's right-side view is hidden by default in the layout tree shared by the
        // pages, and is made visible here and given a call action.
        DTextView tel = (DTextView) getActivity().findViewById(R.id.rightBtn_title);
        tel.setVisibility(View.VISIBLE);
        tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer; Android
                // requires the CALL_PHONE permission for this, and startActivity throws a
                // SecurityException without it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                startActivity(intent);
            }
        });

    }

    /**
     * Starts the given activity with a plain explicit intent and no extras.
     */
    private void setIntent(Class<?> activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    public class MyAdapter extends BaseAdapter {

        /**
         * Always exactly one row; getItem gives null and the row is built entirely in getView.
         */
        public int getCount() {
            return 1;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int index, View mainView, ViewGroup arg2) {

            // The parameter named mainView shadows the fragment field, so this assignment replaces
            // only the local row view and leaves the cached root untouched.
            mainView = View.inflate(getActivity(), R.layout.common_item_main_top, null);
            RelayoutViewTool.relayoutViewWithScale(mainView, BelnotiaApplication.screenWidthScale);
            DTextView main_userName = (DTextView) mainView.findViewById(R.id.main_userName);
            // BelnotiaApplication.userInfo must be set before the list is drawn. A null
            // userInfo, or a null userpic, throws here.
            main_userName.setText(BelnotiaApplication.userInfo.name);
            ImageView main_userImage = (ImageView) mainView.findViewById(R.id.main_userImage);
            // An empty userpic skips remote loading and leaves main_userImage as inflated.
            if (!BelnotiaApplication.userInfo.userpic.equals("")) {
                RemoteImageHelper.loadImageToRound(main_userImage, BelnotiaApplication.userInfo.userpic, this);
            }
            // All menu entries share mOnClick, so a new entry needs both a setOnClickListener call
            // here and a matching case in the listener.
            mainView.findViewById(R.id.wallet_management).setOnClickListener(mOnClick);
            mainView.findViewById(R.id.curriculumReview).setOnClickListener(mOnClick);
            mainView.findViewById(R.id.security_Settings).setOnClickListener(mOnClick);
            mainView.findViewById(R.id.feedback).setOnClickListener(mOnClick);
            mainView.findViewById(R.id.check_update).setOnClickListener(mOnClick);
            mainView.findViewById(R.id.about).setOnClickListener(mOnClick);
            return mainView;
        }

    }

}
