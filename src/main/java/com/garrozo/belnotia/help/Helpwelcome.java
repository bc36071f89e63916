/*
 * Shows a three-page help pager and, when the user swipes left on the last page, opens
 * MainActivity, writes an install marker file under the app's files directory and closes itself.
 * onCreate finds the pager, builds the page views and the adapter, then attaches a touch listener
 * that keeps the finger's x position from press to release in the start field.
 */
package com.garrozo.belnotia.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.belnotia.R;
import com.android.belnotia.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Helpwelcome extends Activity {
	private ViewPager welcome;
	private int start;
	/**
	 * The three page views, in display order; the adapter hands out these same objects, so pages
	 * are inflated once and only added to or removed from the pager.
	 */
	private List<View> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpwelcome);
		// Must run before setAdapter below, since it fills the welcome field.
		init();

		list = new ArrayList<View>();

		View view1 = LinearLayout.inflate(this, R.layout.help1, null);
		View view2 = LinearLayout.inflate(this, R.layout.help2, null);
		View view3 = LinearLayout.inflate(this, R.layout.help3, null);
		list.add(view1);
		list.add(view2);
		list.add(view3);

		welcome.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity works because instantiateItem returns the page view itself as the key.
				return arg0 == arg1;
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
				container.removeView(list.get(position));

			}
		});

		welcome.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Index 2 is the last of the three pages; on earlier pages every touch is left to
				// the pager.
				if (welcome.getCurrentItem() == 2) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						start = (int) event.getX();
						break;

					case MotionEvent.ACTION_UP:
						int end = (int) event.getX();

						// Only a leftward drag longer than 100 pixels counts: press at x=600 and
						// release at x=450 gives 150, which passes, while a rightward drag gives a
						// negative value.
						if (start - end > 100) {
							Intent intent = new Intent(Helpwelcome.this, MainActivity.class);
							startActivity(intent);
							// file文件的名字是install.belnotia
							File file = new File(getFilesDir() + "/user");
							if (!file.exists())
								file.mkdir();
							// The marker is filesDir/user/install.belnotia. It holds a
							// serialized byte[] of Base64 text, so a reader needs
							// ObjectInputStream.
							File f = new File(file.getAbsoluteFile(), "install.belnotia");
							ObjectOutputStream oos;
							try {
								oos = new ObjectOutputStream(new FileOutputStream(f));
								byte[] by = Base64.encode(new String("belnotia").getBytes(), Base64.DEFAULT);
								oos.writeObject(by);
								oos.flush();
								oos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							finish();
						}
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the pager still scrolls
				// normally.
				return false;
			}
		});
	}

	private void init() {
		welcome = (ViewPager) findViewById(R.id.welcome);
	}
}
