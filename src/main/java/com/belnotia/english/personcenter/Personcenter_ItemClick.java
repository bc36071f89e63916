/*
 * Routes taps on the person-center rows to screens by position. The context must be a
 * MainActivity, because the cast runs before the switch for every row. Rows 0, 2 and 3 are started
 * for result with request codes 5, 3 and 4, so MainActivity can tell their results apart by those
 * codes. Row 1 is started without a result.
 */
package com.belnotia.english.personcenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.belnotia.me.SafeSet;
import com.android.belnotia.me.set.Set;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Util;

public class Personcenter_ItemClick implements AdapterView.OnItemClickListener{
	private Context context;
	public Personcenter_ItemClick(Context context){
		this.context=context;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity m =(MainActivity) context;
		switch(position){
		case 0://个人设置
			Intent intent=new Intent(context,Personcenter_set.class);
			m.startActivityForResult(intent, 5);
			break;
		case 1://我的发布
			MyApplication myApplication = (MyApplication) context.getApplicationContext();
			// Index 2 sets isme and opens MyRelease, which clears the flag when destroyed; any
			// other index opens MyReplay.
			if (MyApplication.mApplication.getIndex() == 2) {
				myApplication.setIsme(true);
				Intent merelease = new Intent(context, MyRelease.class);
				context.startActivity(merelease);
			} else {
				Intent merelease = new Intent(context, MyReplay.class);
				context.startActivity(merelease);
			}
			break;
		case 2://安全设置
			Intent safe = new Intent(context, SafeSet.class);
			m.startActivityForResult(safe, 3);
			break;
		case 3://系统设置
			Intent set = new Intent(context, Set.class);
			m.startActivityForResult(set, 4);
			break;
		// Positions past 3 only show a toast.
		default:
			Util.Toast.makeText(context, "功能正在开发中...", Toast.LENGTH_LONG).show();
			break;
		}
	}
}
