/*
 * Builds a two-pane chooser from the category list cached on BelnotiaApplication. loadGroups
 * copies that list and fills the left pane, and updateChildren fills the right pane from the group
 * at groupPosition. Both panes use TextAdapter, which holds only names and a selected index.
 * groups and children stay index-aligned with the names shown, so a click position looks up its
 * entity directly. show() reloads from the cache every time, picking up data that arrived after
 * construction.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.SearchTheTeacherActivity;
import com.android.belnotia.activity.ViewBaseAction;
import com.android.belnotia.entity.Son;
import com.android.belnotia.entity.Sonclass;

import java.util.ArrayList;

/**
 * 两级课程选择：左边是启动时下载的科目大类（BelnotiaApplication.sonClassList），右边是选中大类的
 * 子科目，点子科目打开该科目的老师列表。
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {

	private ListView groupListView;
	private ListView childListView;
	private TextAdapter groupAdapter;
	private TextAdapter childAdapter;
	private ArrayList<Sonclass> groups = new ArrayList<Sonclass>();
	private ArrayList<Son> children = new ArrayList<Son>();
	/**
	 * Index into groups of the selected group. It is kept across reloads while it is still in
	 * range.
	 */
	private int groupPosition = 0;

	public ViewMiddle(Context context) {
		super(context);
		init(context);
	}

	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		// attachToRoot is true, so the two lists end up inside this LinearLayout and findViewById
		// below finds them.
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		groupListView = (ListView) findViewById(R.id.listView);
		childListView = (ListView) findViewById(R.id.listView2);

		groupAdapter = new TextAdapter();
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The right pane is rebuilt with the tapped group's children, and its highlight is
				// cleared.
				groupPosition = position;
				groupAdapter.setSelectedPosition(position);
				updateChildren();
			}
		});

		childAdapter = new TextAdapter();
		childListView.setAdapter(childAdapter);
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				childAdapter.setSelectedPosition(position);
				// Both lookups rely on groups and children matching the adapters' rows. loadGroups
				// and updateChildren keep them matched by building the names from these same
				// lists.
				Sonclass sonclass = groups.get(groupPosition);
				Son son = children.get(position);
				// Same extras and title form as the course popup of SearchTheTeacherActivity.
				Intent in = new Intent(getContext(), SearchTheTeacherActivity.class);
				in.putExtra(SearchTheTeacherActivity.kcidKey, son.id);
				// Example: group A and child B give the title "A->B".
				in.putExtra(SearchTheTeacherActivity.titleKey, sonclass.name + "->" + son.name);
				getContext().startActivity(in);
			}
		});

		loadGroups();
	}

	/**
	 * 读取已下载的科目；还没下载时两边都为空，show()时再读。
	 */
	private void loadGroups() {
		// The cache is copied rather than referenced, so later changes to it appear only after the
		// next show().
		groups.clear();
		if (BelnotiaApplication.sonClassList != null) {
			groups.addAll(BelnotiaApplication.sonClassList);
		}
		// Example: if the cache shrinks to three groups while groupPosition is 4, the selection
		// resets to 0.
		if (groupPosition >= groups.size()) {
			groupPosition = 0;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Sonclass sonclass : groups) {
			names.add(sonclass.name);
		}
		groupAdapter.setData(names);
		// -1 highlights no row when there are no groups.
		groupAdapter.setSelectedPosition(groups.isEmpty() ? -1 : groupPosition);
		updateChildren();
	}

	private void updateChildren() {
		children.clear();
		// A group with a null sonList leaves the right pane empty.
		if (groupPosition < groups.size() && groups.get(groupPosition).sonList != null) {
			children.addAll(groups.get(groupPosition).sonList);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Son son : children) {
			names.add(son.name);
		}
		childAdapter.setData(names);
		// After a group change no child is highlighted, and setSelection(0) scrolls back to the
		// first child.
		childAdapter.setSelectedPosition(-1);
		childListView.setSelection(0);
	}

	@Override
	public void show() {
		loadGroups();
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 一行一个名称，选中的一行换背景
	 */
	class TextAdapter extends BaseAdapter {
		private ArrayList<String> data = new ArrayList<String>();
		private int selectedPos = -1;

		void setData(ArrayList<String> data) {
			// The adapter keeps the list it is given; both callers pass a freshly built list each
			// time.
			this.data = data;
			notifyDataSetChanged();
		}

		void setSelectedPosition(int pos) {
			selectedPos = pos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			// Rows are recycled, and the background is set on every bind so a reused row loses an
			// old highlight.
			if (convertView == null) {
				view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choose_item, parent, false);
			} else {
				view = (TextView) convertView;
			}
			view.setText(data.get(position));
			if (position == selectedPos) {
				view.setBackgroundResource(R.drawable.choose_item_selected);
			} else {
				view.setBackgroundResource(R.drawable.choose_eara_item_selector);
			}
			return view;
		}
	}
}
