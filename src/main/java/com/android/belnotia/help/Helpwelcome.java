/*
 * Shows a three-page swipeable guide, and leaves it for MainActivity in one of two ways on the
 * last page: a tap on the text view in that page, or a leftward swipe of more than 100 pixels.
 * Either way it first stores "aready" = 1 in the private "help" preferences, then finishes. The
 * three page views are inflated once and kept in the list, and the pager adapter adds and removes
 * those same instances by position.
 */
package com.android.belnotia.help;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class Helpwelcome extends Activity{
	private ViewPager  welcome;
	private List<View> list;
	private TextView  imgs;
	/**
	 * X coordinate of the last ACTION_DOWN on the final page, compared against the ACTION_UP
	 * position.
	 */
	private int start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpwelcome);
		// Must run before setAdapter and setOnTouchListener below, which dereference the welcome
		// field it assigns.
		init();
		list=new ArrayList<View>();
		View view1=LinearLayout.inflate(Helpwelcome.this, R.layout.help1, null);
		View view2=LinearLayout.inflate(Helpwelcome.this, R.layout.help2, null);
		View view3=LinearLayout.inflate(Helpwelcome.this, R.layout.english_help3, null);
		imgs=(TextView) view3.findViewById(R.id.img3);
		imgs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Helpwelcome.this, MainActivity.class);
				final SharedPreferences sPreferences=getSharedPreferences("help", MODE_PRIVATE);
				SharedPreferences.Editor editor=sPreferences.edit();
				editor.putInt("aready", 1);
				editor.commit();
				startActivity(intent);
				finish();
			}
		});
		
		list.add(view1);
		list.add(view2);
		list.add(view3);
		welcome.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return arg0==arg1;
			}
			
			@Override
			public int getCount() {
				return list.size();
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list.get(position));
				return list.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view stays in the list, so a later instantiateItem re-adds the same
				// instance.
				container.removeView(list.get(position));
			}
		});
		
		welcome.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the last of the three pages; touches on other pages are not tracked.
				if(welcome.getCurrentItem()==2){
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						start=(int)event.getX();
						break;
					case MotionEvent.ACTION_UP :
						int end=(int)event.getX();
						// E.g. down at x=500 and up at x=350 gives 150 > 100 and leaves; a
						// rightward swipe gives a negative difference.
						if((start-end)>100){
							//向左滑过最后一页时进入主界面，并记录引导页已看过
							Intent intent=new Intent(Helpwelcome.this, MainActivity.class);
							startActivity(intent);
							final SharedPreferences sPreferences=getSharedPreferences("help", MODE_PRIVATE);
							SharedPreferences.Editor editor=sPreferences.edit();
							editor.putInt("aready", 1);
							editor.commit();
							finish();
						}
						break;
					}
				}
				// Returning false lets the ViewPager still handle the touch for normal paging.
				return false;
			}
		});
	}
	private void init() {
		welcome=(ViewPager) findViewById(R.id.welcome);
	}
}
