/*
 * Two-level picker for a place of residence. A left list shows districts and a right list shows
 * the selected district's sub-areas, both filled from the server's area JSON. Picking a sub-area
 * builds a "北京市-district-subarea" string and hands it to Teaching_area or Personcenter_set through
 * their static instances, depending on the "area" extra, then closes the screen. chengqu and
 * detailsarea hold the chosen indices into area between clicks.
 */
package com.android.belnotia.me;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.entity.Areainfo;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;

import java.util.List;

/**
 * 常驻地，选择页面
 */
public class Often_area extends Activity implements View.OnClickListener {
	private ListView listView_area, listView_jubu;
	private List<Areainfo> area;
	/**
	 * Index of the chosen district in area. A sub-area index is always read against
	 * area.get(chengqu), which matches the right list currently shown.
	 */
	private int chengqu = 0;
	private int detailsarea = 0;
	private String[] area_names, jubu_names;
	private LinearLayout layout1;
	private TextView titles;
	private ImageView titles_img;
	/**
	 * 1 when the teaching-area screen opened this picker; any other value, including the default
	 * 0, means the personal center did.
	 */
	private int isarea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofen_area);
		// init sends the area request before isarea is read. That order works because isarea is
		// used only after a click on a list filled from the response.
		init();
		isarea = getIntent().getIntExtra("area", 0);// 是选择授课页面的还是个人中心的

	}

	private void init() {
		listView_area = (ListView) findViewById(R.id.listView_area);
		listView_jubu = (ListView) findViewById(R.id.listView_jubu);
		layout1 = (LinearLayout) findViewById(R.id.longin_include);
		titles = (TextView) layout1.findViewById(R.id.titles);
		titles_img = (ImageView) layout1.findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		changetitles("常住地", true);
		String areapath = "http://www.tutorsite.example/e/extend/android/getarea.php";
		// The handler field initializer runs at construction, so handler is already non-null when
		// onCreate calls init.
		Internet.internet(areapath, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.d("jin", new String(msg.obj.toString()).toString());
				String client = msg.obj.toString();
				if (client != null) {
					area = Myjson.jsonarea(client);
					Log.d("jin", area.size() + ":;:::" + area.toString());
					Myarea my = new Myarea(area, 1);
					listView_area.setAdapter(my);
					listView_area
							.setOnItemClickListener(new Myareaonitem(1, my));
					// Starts the right list on the first district, matching the left adapter's
					// default highlight index 0. An empty area list makes get(0) throw here.
					Myarea myjubu = new Myarea(area.get(0).getData(), 2, 0);
					listView_jubu.setAdapter(myjubu);
					listView_jubu
							.setOnItemClickListener(new Myareaonitem(area.get(
									0).getData(), 2, myjubu));
				}
			}

		}
	};

	private void changetitles(String title, boolean b) {
		titles.setText(title);
		if (b == true) {
			titles_img.setVisibility(View.VISIBLE);
		} else {
			titles_img.setVisibility(View.INVISIBLE);
		}
	}

	public class Myarea extends BaseAdapter {
		private List<Areainfo> data_area;
		private List<String> data_jubu;
		/**
		 * 1 renders the district names in data_area with the arrow icon shown; any other value
		 * renders the strings in data_jubu with the icon hidden.
		 */
		private int level;
		/**
		 * Row drawn in the highlight colour. It starts at 0, so the first row is highlighted
		 * before any click.
		 */
		private int index = 0;

		/**
		 * 设置地区
		 * 
		 * @param data_area
		 * @param level
		 */
		public Myarea(List<Areainfo> data_area, int level) {
			this.data_area = data_area;
			this.level = level;
		}

		/**
		 * 设置具体位置
		 * 
		 * @param data
		 * @param level
		 */
		public Myarea(List<String> data, int level, int a) {
			// The third int parameter keeps this signature distinct from the two-argument one,
			// because List<String>,int and List<Areainfo>,int have the same erasure.
			this.data_jubu = data;
			this.level = level;
		}

		@Override
		public int getCount() {
			int a;
			if (level == 1) {
				a = data_area.size();
			} else {
				a = data_jubu.size();
			}

			return a;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		public void setpostion(int i) {
			index = i;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses the row view when the ListView passes one in, and inflates often_area_mode
			// only for new rows.
			if (arg1 == null) {
				arg1 = LinearLayout
						.inflate(Often_area.this, R.layout.often_area_mode,
								null);
			}
			TextView ofen_area_textview = (TextView) arg1
					.findViewById(R.id.ofen_area_textview);
			ImageView ofen_area_bt = (ImageView) arg1
					.findViewById(R.id.ofen_area_bt);

			if (level == 1) {
				ofen_area_textview.setText(data_area.get(arg0).getAreaname()
						.toString());
				ofen_area_textview.setTag(arg0);
				ofen_area_bt.setVisibility(View.VISIBLE);
				if (index == arg0) {
					ofen_area_textview.setTextColor(Color
							.parseColor("#0aaa96"));
				} else {
					ofen_area_textview.setTextColor(getResources().getColor(
							R.color.light_gray));
				}

			} else {
				ofen_area_textview.setText(data_jubu.get(arg0).toString());
				ofen_area_textview.setTag(arg0);
				ofen_area_bt.setVisibility(View.INVISIBLE);
				if (index == arg0) {
					ofen_area_textview.setTextColor(Color
							.parseColor("#ed6579"));
				} else {
					ofen_area_textview.setTextColor(getResources().getColor(
							R.color.light_gray));
				}
			}
			return arg1;
		}

	}

	public class Myareaonitem implements AdapterView.OnItemClickListener {
		private List<String> data;
		private int level;
		private Myarea my;

		public Myareaonitem(int level, Myarea my) {
			this.level = level;
			this.my = my;
		}

		public Myareaonitem(List<String> data, int level, Myarea my) {
			this.data = data;
			this.level = level;
			this.my = my;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// A district click moves the highlight, replaces the right list with that district's
			// sub-areas under a fresh adapter highlighted at 0, and records chengqu.
			if (level == 1) {
				my.setpostion(arg2);
				my.notifyDataSetChanged();
				Myarea myjubu = new Myarea(area.get(arg2).getData(), 2, 0);
				listView_jubu.setAdapter(myjubu);
				listView_jubu.setOnItemClickListener(new Myareaonitem(area.get(
						arg2).getData(), 2, myjubu));
				chengqu = arg2;

			} else {
				my.setpostion(arg2);
				my.notifyDataSetChanged();
				detailsarea = arg2;
				// Example: picking district 2 and then sub-area 3 yields "北京市-" + the name of
				// area[2] + "-" + sub-area 3 of area[2]. The string goes to Teaching_area when
				// isarea is 1 and to Personcenter_set otherwise, and finish() then closes this
				// screen.
				if (isarea == 1) {
					/**
					 * 授课位置
					 */
					Teaching_area.tArea.updatefanwei("北京市-"+area.get(chengqu).getAreaname() + "-"
							+ area.get(chengqu).getData().get(detailsarea));
					finish();

				} else {
					/**
					 * 个人中心
					 */
					Personcenter_set.pSet
							.update_roomarea("北京市-"+area.get(chengqu).getAreaname() + "-"
									+ area.get(chengqu).getData()
											.get(detailsarea));
					finish();

				}

			}
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titles_img:
			finish();
			break;
		default:
			break;
		}
	}
}
