/*
 * Shows the message tab as a list that has either a single empty-state row or one row per sample
 * message. onCreateView inflates and scales the root view once, then detaches it from any earlier
 * parent before handing it back. onActivityCreated sets the title and calls getControl, which
 * attaches the adapter and the login and register buttons. testList starts null, so the adapter
 * shows one placeholder row. That row's search button fills testList and refreshes, which switches
 * the list to message rows; result code 1000 from a started activity hides the not-logged-in panel
 * and shows the list.
 */
package com.android.belnotia.activity.fragmentpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.garrozo.belnotia.util.ChangeViewSizeUtil;
import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DTextView;

import java.util.ArrayList;

public class MessageFragmentPage extends BaseFragment2 {
    /**
     * Null until initTestData runs; the adapter reads null as "no messages" and shows its one-row
     * empty state.
     */
    public ArrayList<MessageTestData> testList;
    /**
     * Root view kept across onCreateView calls, so the fragment keeps reusing one inflated tree.
     */
    View message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and scaling happen only on the first call, so relayoutViewWithScale is never
        // applied twice to the same tree.
        if (message == null) {
            message = inflater.inflate(R.layout.common_frament_message, null);
            RelayoutViewTool.relayoutViewWithScale(message, BelnotiaApplication.screenWidthScale);
        }
        // 缓存的contentView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个contentView已经有parent的错误。
        ViewGroup parent = (ViewGroup) message.getParent();
        if (parent != null) {
            parent.removeView(message);
        }
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1000 changes visibility; any other result leaves the login panel and
        // the list as they were.
        if (resultCode == 1000) {
            unLogin.setVisibility(View.GONE);  //未登录div
            pullToRefreshListView.setVisibility(View.VISIBLE);  //列表view
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("消息");
        // getControl finds views through getActivity().findViewById, so it needs the fragment view
        // already attached to the activity, which it is by onActivityCreated.
        getControl();
    }


    public void getMessageList() {

    }

    public void getControl() {
        // The adapter reads testList live on every call, so later changes to the list show up
        // after notifyDataSetChanged.
        pullToRefreshListView.setAdapter(new MyAdapter());

        DTextView regiestBtn = (DTextView) getActivity().findViewById(R.id.regiestBtn);
        DTextView loginBtn = (DTextView) getActivity().findViewById(R.id.loginBtn);
        // setOnClickListener(this) compiles only because the fragment, through BaseFragment2, is a
        // View.OnClickListener; the click handling for both buttons lives there.
        regiestBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

    }

    /**
     * Leaves testList holding exactly three fresh sample entries: it creates the list on the first
     * call and clears it on later ones, so repeated taps never grow it past three.
     */
    public void initTestData() {
        if (testList == null) {
            testList = new ArrayList<MessageTestData>();
        }
        else {
            testList.clear();
        }

        for (int i = 0; i < 3; i++) {
            testList.add(new MessageTestData());
        }
    }

    public class MyAdapter extends BaseAdapter {

        /**
         * A null list counts as one row so the placeholder is drawn; after initTestData the count
         * is 3.
         */
        public int getCount() {
            return testList == null ? 1 : testList.size();
        }

        public Object getItem(int index) {
            return testList == null ? null : testList.get(index);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int index, View view, ViewGroup arg2) {

            // The recycled view argument is ignored and a new row is always inflated, in both
            // branches.
            if (testList == null) {
                view = View.inflate(getActivity(), R.layout.common_frament_curriculum_nur_, null);
                DTextView unDateText = (DTextView) view.findViewById(R.id.unDateText);
                unDateText.setText("暂无消息");
                // Stretches the placeholder to fill the list area on both axes with zero margins.
                ChangeViewSizeUtil.getParams(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
                RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
                DButton searchBtn = (DButton) view.findViewById(R.id.searchBtn);
                DButton recommendedBtn = (DButton) view.findViewById(R.id.recommendedBtn);
                searchBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Toast.makeText(getActivity(), "搜索老师", Toast.LENGTH_SHORT).show();
                        // Fill testList before notifyDataSetChanged, so the redraw sees a count of
                        // 3 and takes the message branch for each row.
                        initTestData();
                        notifyDataSetChanged();
                    }
                });
                recommendedBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // The popup is anchored on the fragment's cached root view.
                        showPop(getActivity(), message);
                        Toast.makeText(getActivity(), "帮我推荐", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                MessageTestData testData = testList.get(index);
                view = View.inflate(getActivity(), R.layout.adapter_item_message, null);
                ViewHolder viewHolder = new ViewHolder(view);
                RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
                // The holder is stored as the tag, but getView never reads it back because it
                // always inflates a new row.
                view.setTag(viewHolder);
                viewHolder.initViewHolder(testData);
            }

            return view;
        }

    }

    /**
     * Every instance carries the same fixed message text and timestamp.
     */
    public class MessageTestData {
        public String message = "您拍下的王小明(13800000000)老师的PhotoShop-PhotoShop新手入门2小时 (在线授课)课程，订单号11411115388，已支付成功，请立即进入我的订单，发起约课。";
        public String timeStr = "2014-11-11 09:07:28";
    }

    public class ViewHolder {
        public DTextView message_Body;
        public DTextView message_Time;

        public ViewHolder(View view) {
            message_Body = (DTextView) view.findViewById(R.id.message_Body);
            message_Time = (DTextView) view.findViewById(R.id.message_Time);

        }

        public void initViewHolder(MessageTestData testData) {
            // The coloured prefix comes from Html.fromHtml as a Spanned, and
            // SpannableStringBuilder keeps its colour span; the plain message text is appended
            // after it.
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(Html.fromHtml(" <font color=#0aaa96> 订单通知:</font> "));
            s.append(testData.message);
            message_Body.setText(s);
            message_Time.setText(testData.timeStr);
        }

    }

}
