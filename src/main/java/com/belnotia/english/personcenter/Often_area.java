/*
 * Lets the user pick a usual residence in two steps: a list of areas from a getarea request, then
 * a list of sub-areas for the chosen area. A what 1 reply is parsed into area, fills the first
 * list, and preloads the second list with area 0's entries. Tapping an area swaps in a new
 * sub-area adapter and records the area's index in chengqu. Tapping a sub-area builds a
 * 北京市-area-subarea string, passes it to Personcenter_set.pSet.update_roomarea and closes the
 * screen. Both lists share the Myarea adapter and the Myareaonitem listener, and level tells them
 * which list they serve.
 */
package com.belnotia.english.personcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

//常住地
public class Often_area extends Activity implements View.OnClickListener{
	private ListView listView_area;
	private ListView listView_jubu;
	private String[] jubu_names;
	private TextView titles;
	private ImageView titles_img;
	private LinearLayout layout1;
	private List<Areainfo> area;
	private String[] area_names;
	/**
	 * chengqu holds the index of the chosen area and detailsarea that of the chosen sub-area; both
	 * start at 0, so the first area counts as chosen until another is tapped.
	 */
	private int isarea=0,chengqu=0;
	private int detailsarea=0;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.english_ofen_area);
		init();
		Intent intent=getIntent();
		isarea=intent.getIntExtra("area", 0);
	}
	private void init() {
		listView_area=(ListView) findViewById(R.id.listView_area);
		listView_jubu=(ListView) findViewById(R.id.listView_jubu);
		titles=(TextView) findViewById(R.id.titles);
		titles_img = (ImageView)findViewById(R.id.title_bar_left_menu);
		titles_img.setOnClickListener(this);
		changetitles("常住地", true);
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		titles_img.setImageDrawable(getResources().getDrawable(R.drawable.fanhui_2x));
		String areapath="http://www.example/e/extend/android/getarea.php";
		// The reply comes back to handler with what 1, the only message value that does any work.
		Internet.internet(areapath,handler,1);
	}
	/**
	 * 改变标题的方法
	 * @param title
	 * @param isvisible
	 */
	private void changetitles(String title,boolean isvisible){
		titles.setText(title);
		 if(isvisible){
          titles_img.setVisibility(View.VISIBLE);
		 }else{
			 titles_img.setVisibility(View.INVISIBLE);
			 }
	}
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Log.d("jin", msg.obj.toString());
				String json = msg.obj.toString();
				if(json!=null){
					area = Myjson.jsonarea(json);
					Log.d("jin", area.size()+":;:::"+area.toString());
					Myarea my=new Myarea(area,1);
					listView_area.setAdapter(my);
					listView_area.setOnItemClickListener(new Myareaonitem(1, my));
					// Preloading from area.get(0) requires the parsed reply to contain at least
					// one area.
					Myarea myjubu=new Myarea(area.get(0).getData(), 2, 0);
					listView_jubu.setAdapter(myjubu);
					listView_jubu.setOnItemClickListener(new Myareaonitem(area.get(0).getData(), 2, myjubu));
				}
				break;
			case 0:
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		}
	}
	/**
	 * 自定義listviewAdapter
	 */
	public class Myarea extends BaseAdapter{
		/**
		 * At level 1 the adapter reads Areainfo names from data_area; at any other level it reads
		 * strings from data_jubu. Only the constructor that matches the level sets the list that
		 * getCount and getView use. index is the highlighted row and defaults to 0, so the first
		 * row starts highlighted.
		 */
		private List<Areainfo> data_area;
		private List<String> data_jubu;
		private int level;
		private int index=0;
		public Myarea(List<Areainfo> data_area, int level) {
			this.data_area = data_area;
			this.level = level;
		}
		/**
		 * The position argument is not stored, so index stays 0.
		 */
		public Myarea(List<String> data_jubu, int level, int position) {
			this.data_jubu = data_jubu;
			this.level = level;
		}
		public int getCount() {
			return (level == 1)?data_area.size():data_jubu.size();
		}

		public Object getItem(int position) {
			return null;
		}
		public void setpostion(int index){
			this.index=index;
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// A recycled row keeps its old state, so the text, tag, color and arrow visibility
				// are all set again below on every call.
				convertView=LinearLayout.inflate(Often_area.this, R.layout.often_area_mode, null);
			}
			TextView ofen_area_textview=(TextView) convertView.findViewById(R.id.ofen_area_textview);
			ImageView ofen_area_bt=(ImageView) convertView.findViewById(R.id.ofen_area_bt);
			// The area list shows the arrow and the sub-area list hides it; each list highlights
			// its selected row with its own literal color and draws the other rows in light_gray.
			if (level == 1) {
					ofen_area_textview.setText(data_area.get(position).getAreaname().toString());
					ofen_area_textview.setTag(Integer.valueOf(position));
					ofen_area_bt.setVisibility(View.VISIBLE);
					if(index==position){
						ofen_area_textview.setTextColor(Color.parseColor("#0aaa96"));
					}else{
						ofen_area_textview.setTextColor(Often_area.this.getResources().getColor(R.color.light_gray));
					}
			} else {
					ofen_area_textview.setText(data_jubu.get(position).toString());
					ofen_area_textview.setTag(Integer.valueOf(position));
					ofen_area_bt.setVisibility(View.INVISIBLE);
					if(index==position){
						ofen_area_textview.setTextColor(Color.parseColor("#ed6579"));
					}else{
						ofen_area_textview.setTextColor(Often_area.this.getResources().getColor(R.color.light_gray));
					}
			}
			return convertView;
		}
	}
	/**
	 * 自定義listviewItem
	 */
	public class Myareaonitem implements AdapterView.OnItemClickListener{
		/**
		 * my is the adapter whose highlight this listener moves, and level picks the area branch
		 * or the sub-area branch.
		 */
		private List<String> data;
		private int level;
		private Myarea my;
		public Myareaonitem(int level,Myarea my){
			this.level=level;
			this.my=my;
		}
		public Myareaonitem(List<String> data, int level,Myarea my){
			this.data=data;
			this.level=level;
			this.my=my;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(level==1){
				my.setpostion(position);
				my.notifyDataSetChanged();
				// A new adapter is built on each area tap, so the sub-area highlight returns to
				// row 0. For example, after sub-area 3 of area 0 was marked, tapping area 2 shows
				// area 2's list with its first row highlighted.
				Myarea myjubu=new Myarea(area.get(position).getData(), 2, 0);
				listView_jubu.setAdapter(myjubu);
				listView_jubu.setOnItemClickListener(new Myareaonitem(area.get(position).getData(), 2, myjubu));
				// chengqu must be updated here because the sub-area branch reads its list through
				// area.get(chengqu), not through the listener's own data.
				chengqu=position;
			}else{
				my.setpostion(position);
				my.notifyDataSetChanged();
				detailsarea=position;
				// Example: with chengqu 1 and detailsarea 3, the text is 北京市-, then area 1's name,
				// a dash, and entry 3 of area 1's sub-area list. The static pSet must be non-null
				// when this runs.
				Personcenter_set.pSet.update_roomarea("北京市-"+area.get(chengqu).getAreaname()+"-"+area.get(chengqu).getData().get(detailsarea));
				finish();
			}
		}
	}
}
