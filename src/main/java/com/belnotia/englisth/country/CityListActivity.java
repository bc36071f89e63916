/*
 * Lets the user pick a nationality from a searchable list and returns it to the caller. onCreate
 * loads all countries into contactList and shows them; each edit of the search box starts a
 * SearchListTask, cancelling any unfinished one, that filters contactList off the UI thread. Its
 * onPostExecute swaps filterList, inSearchMode and a fresh adapter together, so the click handler
 * always indexes the list the view is showing. A tap returns result code 10 with the name in the
 * "guoji" extra; the back key or the title-bar button returns 11 with no data.
 */
package com.belnotia.englisth.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class  CityListActivity extends Activity implements TextWatcher,View.OnClickListener{


	private static final String TAG = "MainActivity2";
	private Context context_ = this;
	/**
	 * Guards the joint update of filterList, inSearchMode and the adapter in onPostExecute.
	 */
	private Object searchLock = new Object();
	private ContactListViewImpl listview;
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	/**
	 * Chooses which list a tap position refers to: filterList while searching, otherwise
	 * contactList.
	 */
	boolean inSearchMode = false;
	private EditText searchBox;
	private String searchString;
	private SearchListTask curSearchTask = null;
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.citylist);
		TextView titles = (TextView) this.findViewById(R.id.titles);
		titles.setText("国籍选择");
		ImageView titles_img = (ImageView) findViewById(R.id.title_bar_left_menu);
		titles_img.setOnClickListener(this);
		View title_bar_right_menu = findViewById(R.id.title_bar_right_menu);
		title_bar_right_menu.setVisibility(View.GONE);
		titles_img.setImageDrawable(getResources().getDrawable(R.drawable.fanhui_2x));
		
		
		
		
		filterList = new ArrayList<ContactItemInterface>();
		contactList = CityData.getSampleContactList(this);
		
		CityAdapter adapter = new CityAdapter(this,R.layout.city_item, contactList);

		listview = (ContactListViewImpl)findViewById(R.id.listview);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				
				// pos is valid only for the list backing the current adapter, which is why the
				// same flag that picked the adapter picks the list here.
				List<ContactItemInterface> list = inSearchMode ? filterList : contactList;
				Intent intent = new Intent();
				String guoji = list.get(pos).getDisplayInfo();
				intent.putExtra("guoji", guoji);
				setResult(10, intent);
				finish();
			}
		});
	
		searchBox = (EditText)findViewById(R.id.input_search_query);
		searchBox.addTextChangedListener(this);
	}
	/**
	 * Each task collects matches into its own list, so a cancelled or superseded task never
	 * touches the list in use.
	 */
	private class SearchListTask extends AsyncTask<String, Void, String>{
		// Found off the UI thread; the list shown and clicked changes only in onPostExecute.
		private List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;
		@Override
		protected String doInBackground(String... params) {
			String query = params[0];
			// An empty query, for example after clearing the box, leaves found empty and switches
			// the view back to the full list.
			searching = query.length() > 0;
			if(searching){
				for (ContactItemInterface contact : contactList) {
					CityItem cc = (CityItem)contact;
					// The query arrives already trimmed and upper-cased, so typing "ch" matches
					// names whose upper-cased form contains "CH"; the nickname is compared
					// unchanged.
					String lname = cc.getFullName().toUpperCase();
					String sqname = cc.getNickName();
					boolean  matchupper = lname.indexOf(query)>-1;
					boolean  matchlower = sqname.indexOf(query)>-1;
					if(matchupper||matchlower){
						found.add(contact);
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// A cancelled task never reaches this method, so only the latest search can replace
			// the list shown.
			synchronized (searchLock) {
				filterList = found;
				inSearchMode = searching;
				if(inSearchMode){
					CityAdapter adapter = new CityAdapter(context_,R.layout.city_item, filterList);
					adapter.setInSearchMode(true);
					listview.setInSearchMode(true);
					listview.setAdapter(adapter);
				}else{
					CityAdapter adapter = new CityAdapter(context_,R.layout.city_item, contactList);
					adapter.setInSearchMode(false);
					listview.setInSearchMode(false);
					listview.setAdapter(adapter);
				}
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	
		// Normalised once here so doInBackground can use plain indexOf.
		searchString = searchBox.getText().toString().trim().toUpperCase();
		// Cancels an unfinished search so its results cannot overwrite those of the newer query.
		if(curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED){
			try {
				curSearchTask.cancel(true);
			} catch (Exception e) {
				Log.i(TAG,"Fail to cancel running search task");
			}
		}
		curSearchTask = new SearchListTask();
		curSearchTask.execute(new String[] {searchString});
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean t = false;
		// Back returns code 11, the same as the title-bar button, so the caller can tell
		// cancellation from a selection (code 10).
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			setResult(11);
			this.finish();
			t = true;
		}else{
			t = super.onKeyDown(keyCode, event);
		}
		return t;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			setResult(11);
			this.finish();
			break;

		default:
			break;
		}
	}
}
