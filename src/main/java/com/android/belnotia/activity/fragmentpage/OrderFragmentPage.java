/*
 * Shows the order tab: a list of orders that starts as a single placeholder row and switches to
 * sample order rows. onActivityCreated sets the title, takes the application and request queue,
 * and builds a Handler that turns request outcomes into toasts. It then calls getControl, which
 * wires the list, item clicks, the radio group with its default selection, and the login buttons.
 * The placeholder's search button queues a GET request through getData, fills testList with ten
 * sample orders and refreshes the list. Tapping any row opens OrderDetailActivity.
 */
package com.android.belnotia.activity.fragmentpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garrozo.belnotia.util.ChangeViewSizeUtil;
import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.OrderDetailActivity;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.OrderRequestArgs;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request;

import java.util.ArrayList;

public class OrderFragmentPage extends BaseFragment2 implements RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Used as the Toast context in the handler, so the toasts do not hold the activity.
     */
    public BelnotiaApplication myApplocation;
    private View order;
    private RadioGroup curriculum_radiogroup;
    /**
     * Null until init_testList runs; the adapter treats null as "no orders".
     */
    private ArrayList<testData> testList;
    /**
     * Receives the outcome of the queued request as a Message. A Handler built with no arguments
     * binds to the looper of the thread that creates it, here the one running onActivityCreated,
     * so handleMessage runs on that thread too.
     */
    private Handler mHandler;
    /**
     * Rebuilt on each getData call, so every request gets a fresh argument object.
     */
    OrderRequestArgs requestArgs;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的订单");
        myApplocation = (BelnotiaApplication) getActivity().getApplication();
        // mQueue must be set before getData runs, because getData adds to it without a null check.
        mQueue = getRequestQueue();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only GET_DATA_SUCCESS and GET_DATA_FAILED produce a toast; any other what value
                // is ignored.
                switch (msg.what) {
                    case RequestArgs.GET_DATA_SUCCESS:
                        Toast.makeText(myApplocation, "获取数据成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case RequestArgs.GET_DATA_FAILED:
                        Toast.makeText(myApplocation, "获取数据失败！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        getControl();
    }

    /**
     * Builds the list only once. A non-null list is left as it is, so repeated calls keep exactly
     * ten entries.
     */
    public void init_testList() {
        if (testList == null) {
            testList = new ArrayList<testData>();
            for (int i = 0; i < 10; i++) {
                testList.add(new testData());
            }
        }
    }

    /**
     * As on the other pages, the inflated root is cached and detached from any old parent before
     * it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (order == null) {
            order = inflater.inflate(R.layout.fragmentpage_order, null);
            RelayoutViewTool.relayoutViewWithScale(order, BelnotiaApplication.screenWidthScale);
        }
        // 缓存的contentView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个contentView已经有parent的错误。
        ViewGroup parent = (ViewGroup) order.getParent();
        if (parent != null) {
            parent.removeView(order);
        }
        return order;
    }

    public void getControl() {
        pullToRefreshListView.setAdapter(new MyAdapter());
        pullToRefreshListView.setOnItemClickListener(this);
        curriculum_radiogroup = (RadioGroup) getActivity().findViewById(R.id.curriculum_RG);
        // The listener is set before setChecked(true), so checking the first button already calls
        // onCheckedChanged, which has only a default branch.
        curriculum_radiogroup.setOnCheckedChangeListener(this);
        RadioButton radioButton_1 = (RadioButton) getActivity().findViewById(R.id.radioButton_1);
        radioButton_1.setChecked(true);
        DTextView regiestBtn = (DTextView) getActivity().findViewById(R.id.regiestBtn);
        DTextView loginBtn = (DTextView) getActivity().findViewById(R.id.loginBtn);
        regiestBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in=new Intent(getActivity(), OrderDetailActivity.class);
        getActivity().startActivity(in);
    }

    private void getData(){
        requestArgs=new OrderRequestArgs();
        // Any exception while building or queueing the request is printed and then dropped. In
        // that case nothing reaches mHandler and no toast appears.
        try {
            ArgsJsonObjectRequest request=new ArgsJsonObjectRequest(Request.Method.GET,requestArgs,mHandler);
            mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class MyAdapter extends BaseAdapter {

        public int getCount() {
            // A null list gives one placeholder row; after init_testList the count is 10.
            return testList == null ? 1 : testList.size();
        }

        public Object getItem(int arg0) {
            return testList == null ? null : testList.get(arg0);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The recycled view argument is ignored and a new row is inflated every time.
         */
        public View getView(int position, View view, ViewGroup arg2) {

            if (testList == null) {
                view = View.inflate(getActivity(), R.layout.common_frament_curriculum_nur_, null);
                ChangeViewSizeUtil.getParams(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
                RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
                DTextView unDateText = (DTextView) view.findViewById(R.id.unDateText);
                unDateText.setText("暂无订单");
                DButton searchBtn = (DButton) view.findViewById(R.id.searchBtn);
                DButton recommendedBtn = (DButton) view.findViewById(R.id.recommendedBtn);
                searchBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Toast.makeText(getActivity(), "搜索老师", Toast.LENGTH_SHORT).show();
                        // The request is queued first and its outcome arrives later through
                        // mHandler. The list is filled with sample data at once whatever the
                        // response, so the toasts only report the outcome.
                        getData();
                        init_testList();
                        notifyDataSetChanged();
                    }
                });
                recommendedBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        showPop(getActivity(), order);
                        Toast.makeText(getActivity(), "帮我推荐", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                testData testData = testList.get(position);
                view = View.inflate(getActivity(), R.layout.adapter_item_order, null);
                // The holder lives only for this call and is not stored as the view's tag.
                ViewHolder viewHolder = new ViewHolder(view);
                RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
                viewHolder.initViewHolder(testData);
            }

            return view;
        }

    }

    public class ViewHolder {
        public DTextView order_time;
        public DTextView order_state;
        public DTextView order_price;
        public DTextView order_userName;
        public DTextView order_body;
        public DTextView orderBtn;
        public DTextView order_Allprice;

        public ViewHolder(View view) {
            order_time = (DTextView) view.findViewById(R.id.order_time);
            order_state = (DTextView) view.findViewById(R.id.order_state);
            order_price = (DTextView) view.findViewById(R.id.order_price);
            order_userName = (DTextView) view.findViewById(R.id.order_userName);
            order_body = (DTextView) view.findViewById(R.id.order_body);
            orderBtn = (DTextView) view.findViewById(R.id.orderBtn);
            order_Allprice = (DTextView) view.findViewById(R.id.order_Allprice);

        }

        /**
         * Copies all seven strings unchanged. order_price contains a newline, so it shows as two
         * lines.
         */
        public void initViewHolder(testData testData) {
            order_time.setText(testData.order_time);
            order_state.setText(testData.order_state);
            order_price.setText(testData.order_price);
            order_userName.setText(testData.order_userName);
            order_body.setText(testData.order_body);
            orderBtn.setText(testData.orderBtn);
            order_Allprice.setText(testData.order_Allprice);
        }

    }

    /**
     * Every instance carries the same fixed sample values.
     */
    public class testData {
        public String order_time = "2014-11-11 11:11:11";
        public String order_state = "待支付";
        public String order_price = "￥1000\nx1";
        public String order_userName = "王小明";
        public String order_body = "购买课程：\n游戏-网络游戏体验、协商地点、\n1小时";
        public String orderBtn = "前往支付";
        public String order_Allprice = "￥1000";
    }
}
