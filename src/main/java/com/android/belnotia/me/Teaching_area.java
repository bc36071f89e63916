/*
 * Shows the user's teaching areas, read from the comma-separated "area" intent extra, as a list
 * where each row has a remove button. New areas arrive from another screen through the static
 * tArea handle calling updatefanwei. Additions are refused once five areas exist or when the name
 * is already listed. The save button passes the list to Personcenter_set, posts it to the server
 * as a comma-joined string and closes the screen. The activity and its Myarea adapter share one
 * list, so every add or remove changes what is shown and what is saved.
 */
package com.android.belnotia.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Teaching_area extends Activity implements View.OnClickListener {

	private TextView titles;
	private ImageView titles_img;
	private TextView tianjia_area;
	private ListView area_showke_listview;
	private List<Map<String, String>> data;
	private Button save_area ;
	/**
	 * Set in init so other screens can reach the live instance and call updatefanwei on it.
	 */
	public static Teaching_area tArea ;
	private Myarea my ;
	private String area;
	private BelnotiaApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaching_area);
		init();
		area = this.getIntent().getStringExtra("area");
		data = new ArrayList<Map<String,String>>();
		// Empty pieces are skipped, so "A,,B" yields the two rows A and B.
		for(int i = 0 ; i<area.split(",").length;i++){
			if (area.split(",")[i].length() == 0) continue;
			Map<String, String> map = new HashMap<String, String>();
			map.put("area", area.split(",")[i]);
			data.add(map);
		}
		// The adapter holds this same list object rather than a copy, so changes made by
		// updatefanwei or a row's remove button are what save_area later sends.
		my = new Myarea(data);
		area_showke_listview.setAdapter(my);

	}
	private void init() {
		tArea = this;
		tianjia_area = (TextView) findViewById(R.id.tianjia_area);
		tianjia_area.setOnClickListener(this);
		
		area_showke_listview = (ListView) findViewById(R.id.area_showke_listview);
		
		save_area = (Button) findViewById(R.id.save_area);
		save_area.setOnClickListener(this);

		myApplication = (BelnotiaApplication) getApplicationContext();

		LinearLayout l = (LinearLayout) findViewById(R.id.longin_include);
		titles = (TextView) l.findViewById(R.id.titles);
		titles_img = (ImageView) l.findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);

		changetitles("授课范围", true);
	}

	private void changetitles(String string, boolean b) {
		titles.setText(string);
		if (b) {
			titles_img.setVisibility(View.VISIBLE);
		} else {
			titles_img.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titles_img:
			finish();
			break;
		case R.id.tianjia_area:
			// Adding is allowed only while fewer than five areas exist: with four it opens the
			// picker, with five it shows the toast.
			if (data.size() <= 4) {
				Intent intent  = new Intent(this,Often_area.class);
				intent.putExtra("area", 1);
				startActivity(intent);
			} else {
				Toast.makeText(this, "授课范围最多可以添加五个",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.save_area:
			if (data != null && data.size() > 0) {
				Personcenter_set.pSet.update_showkes(data);
			}
			// Joins the areas with commas and no trailing separator, for example [A, B, C] becomes
			// "A,B,C".
			StringBuilder s  = new StringBuilder();

			for (int i = 0; i < data.size(); i++) {
				if (i != data.size()-1) {
					s.append(data.get(i).get("area").toString());
					s.append(",");
				}else {
					s.append(data.get(i).get("area").toString());
				}
			}
			String httppath = "http://www.app-server.example/e/extend/android/?";
			// This local String shadows the list field only from here down, so the loop above
			// still reads the list.
			String data = "t=memberedit&maparea=" + s.toString() + "&token=" + myApplication.getTokenuser();
			// The reply comes back on handler as message 2 and is only logged, and the activity
			// finishes without waiting for it.
			Internet.internet_updateuser(httppath, handler, 2, data);
			finish();
			break;

		}
	}
	/**
	 * 添加授课范围
	 * @param name 范围的名字
	 */
	public void updatefanwei(String name){
		List<Map<String, String>> ta =  new  ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("area", name);
		ta.add(map);
		// Duplicates are found by exact string equality on the "area" value.
		boolean isadd = false;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).get("area").equals(name)) {
				isadd = true;
				break;
			}
		}
		if (isadd) {
			Toast.makeText(Teaching_area.this, "已经添加过此项目",Toast.LENGTH_LONG).show();
		}else {
			data.addAll(ta);
			// Message 0 makes the handler call notifyDataSetChanged so the new row appears.
			handler.sendMessage(handler.obtainMessage(0, ""));
		}
	}
	
	/**
	 * Message 0 refreshes the adapter, while messages 1 and 2 only log their payload.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				my.notifyDataSetChanged();
			}
			if (msg.what == 1) {
				Log.d("jin", msg.obj.toString());

			}
			if (msg.what == 2) {
				Log.d("jin", msg.obj.toString());

			}
		};
	};

	public class Myarea extends BaseAdapter {

		private  List<Map<String, String>> data;

		public Myarea(List<Map<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(Teaching_area.this, R.layout.teaching_area_mode, null);
			}
			TextView area_showke = (TextView) convertView.findViewById(R.id.area_showke);
			area_showke.setText(data.get(position).get("area"));
			Button area_showke_img = (Button) convertView.findViewById(R.id.area_showke_img);
			// The listener is attached again on every bind, so a recycled row removes the position
			// it currently shows.
			area_showke_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing shifts later entries down one place, and the refresh from message 0
					// rebinds rows so each button gets its new position.
					data.remove(position);
					handler.sendMessage(handler.obtainMessage(0, ""));
				}
			});
			return convertView;
		}

	}
}
