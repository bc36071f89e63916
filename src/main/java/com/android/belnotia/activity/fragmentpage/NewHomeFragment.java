/*
 * Shows the home tab as four image tiles. Tapping a tile does one of three things: it opens
 * teacher search with a course id and a title, it asks the hosting MainActivity to switch
 * fragments, or it shows a toast. Unlike the other pages, it inflates a fresh view on every
 * onCreateView call.
 */
package com.android.belnotia.activity.fragmentpage;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.belnotia.R;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.activity.SearchTheTeacherActivity;

public class NewHomeFragment extends Fragment  implements View.OnClickListener{
    View contentView;
    View allTeachersV,enQuestionsV,comQuestionsV,artTeachersV;
    MainActivity context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView=inflater.inflate(R.layout.fragment_home_new, null);
        // The cast throws ClassCastException unless the host is MainActivity; the reference is
        // needed for the changeFragment call.
        context=(MainActivity)getActivity();
        initView(contentView);
        return contentView;
    }

    private void initView(View v){
        allTeachersV=v.findViewById(R.id.imgV1);
        enQuestionsV=v.findViewById(R.id.imgV2);
        comQuestionsV=v.findViewById(R.id.imgV3);
        artTeachersV=v.findViewById(R.id.imgV4);
        allTeachersV.setOnClickListener(this);
        enQuestionsV.setOnClickListener(this);
        comQuestionsV.setOnClickListener(this);
        artTeachersV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built for every click, but only the imgV1 and imgV4 branches start it.
        Intent in=new Intent(getActivity(), SearchTheTeacherActivity.class);
        switch (v.getId()){
            case R.id.imgV1:
                // SearchTheTeacherActivity receives a kcid and a title as extras; imgV1 sends 25
                // and imgV4 sends 2.
                in.putExtra("kcid",25);
                in.putExtra("title", "高中辅导");
                getActivity().startActivity(in);
                break;
            case R.id.imgV2://英语提问
                // Swaps the host's current fragment for the one registered under the key "find"
                // instead of starting an activity.
                context.changeFragment("find");
                break;
            case R.id.imgV3:
                Toast.makeText(getActivity(),"功能开发中...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgV4: //艺术辅导
                in.putExtra("kcid",2);
                in.putExtra("title", "艺术辅导");
                getActivity().startActivity(in);
                break;
        }
    }

}
