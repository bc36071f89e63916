/*
 * Timetable page: inflates and caches its layout once, scaled to the screen width, then on
 * activity creation sets the title, wires the list, radio group and login buttons, and takes the
 * shared request queue. MyAdapter feeds the list, showing a single placeholder row while testList
 * is null and one item row per entry once it is filled. Pressing the placeholder's search button
 * fills testList with ten sample records and refreshes the adapter, so the item rows take the
 * placeholder's place.
 */
package com.android.belnotia.activity.fragmentpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garrozo.belnotia.util.ChangeViewSizeUtil;
import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DTextView;

import java.util.ArrayList;

/**
 * MyCurriculum主界面内容显示的fragment部分
 * */
public class CurriculumFragmentPage extends BaseFragment2 implements
        RadioGroup.OnCheckedChangeListener {
    private View curriculum;
    private RadioGroup curriculum_radiogroup;
    private ArrayList<testData> testList;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的课表");
        // getControl must run after super.onActivityCreated, because it uses
        // pullToRefreshListView, which the base class looks up there.
        getControl();
        mQueue=getRequestQueue();
    }
    public void init_testList()
    {
        // Filling only when null keeps repeated search presses from adding rows; after the first
        // fill the list stays at ten entries.
        if(testList==null)
        {
            testList=new ArrayList<testData>();
            int i=0;
            // i is incremented before each add, so the loop runs for i = 1 through 10 and adds ten
            // entries.
            while(i<10)
            {
                i++;
                testList.add(new testData());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so scaling runs once and the page
        // keeps its state when the fragment is shown again.
        if (curriculum == null) {
            curriculum = inflater.inflate(R.layout.fragmentpage_curriculum,
                    null);
            RelayoutViewTool.relayoutViewWithScale(curriculum,
                    BelnotiaApplication.screenWidthScale);
        }
        // A cached view may still be attached to its previous container; it has to be detached
        // before being returned, because a view can have only one parent and adding it to the new
        // container would otherwise fail.
        ViewGroup parent = (ViewGroup) curriculum.getParent();
        if (parent != null) {
            parent.removeView(curriculum);
        }
        return curriculum;
    }

    public void getControl() {
        pullToRefreshListView.setAdapter(new MyAdapter());
        curriculum_radiogroup = (RadioGroup) getActivity().findViewById(
                R.id.curriculum_RG);
        curriculum_radiogroup.setOnCheckedChangeListener(this);
        RadioButton temp = (RadioButton) getActivity().findViewById(
                R.id.radioButton_1);
        // The listener is set just before, so checking the first button here can already call
        // onCheckedChanged.
        temp.setChecked(true);
        DTextView regiestBtn=(DTextView) getActivity().findViewById(R.id.regiestBtn);
        DTextView loginBtn=(DTextView) getActivity().findViewById(R.id.loginBtn);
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
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count is 1 while testList is null, which produces the single placeholder row; after
            // init_testList it becomes 10.
            return testList == null ? 1 : testList.size();
        }

        @Override
        public Object getItem(int position) {
            // The placeholder row has no data behind it, so it yields null.
            return testList == null ? null : testList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; every call inflates a fresh view.
            View view=null;
            if (testList == null) {
                view = View.inflate(getActivity(),
                        R.layout.common_frament_curriculum_nur_, null);
                 DTextView unDate=(DTextView)view.findViewById(R.id.unDateText);
                 unDate.setText("暂无课表");
                ChangeViewSizeUtil.getParams(view,-1, -1, 0, 0, 0, 0);
                RelayoutViewTool.relayoutViewWithScale(view,
                        BelnotiaApplication.screenWidthScale);
                DButton searchBtn=(DButton)view.findViewById(R.id.searchBtn);
                DButton recommendedBtn=(DButton)view.findViewById(R.id.recommendedBtn);
                searchBtn.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         Toast.makeText(getActivity(), "搜索老师", Toast.LENGTH_SHORT).show();
                         // Filling testList changes getCount from 1 to 10, and
                         // notifyDataSetChanged makes the list redraw with item rows in place of
                         // this placeholder.
                         init_testList();
                         notifyDataSetChanged();
                     }
                 });
                recommendedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The cached root view is passed as the anchor for the popup that showPop
                    	// displays.
                    	showPop(getActivity(),curriculum);
                        Toast.makeText(getActivity(), "帮我推荐", Toast.LENGTH_SHORT).show();
                    }
                });

            }else
            {
                 view = View.inflate(getActivity(),
                        R.layout.common_adapter_item_curriculum, null);
                RelayoutViewTool.relayoutViewWithScale(view,
                BelnotiaApplication.screenWidthScale);
            }

            return view;
        }
    }
    /**
     * Sample booking record whose fields all hold fixed display strings; courseStatu starts at 0.
     */
    public class testData {
        public String month="11月\n17日";
        public String weekDay="周二下午 17:00--18:00";
        public String name="奥巴马";
        public String course="高中语文";
        public String classWay="学生上门";
        public int courseStatu=0;
        public String orderNumber="约课号：1234567890";

    }

}
