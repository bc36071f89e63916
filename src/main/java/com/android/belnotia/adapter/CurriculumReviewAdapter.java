/*
 * Binds review rows for the course review screen to a list-row layout. Each row's name, content
 * and date views are filled from one entry of the private list. No method of the class adds to
 * that list, so getCount is 0 and getView is never reached.
 */
package com.android.belnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.belnotia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the course review screen (课程回顾): who wrote each review, what and when. Nothing in
 * the app loads reviews yet, so the list starts and stays empty.
 */
public class CurriculumReviewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Review> reviews = new ArrayList<Review>();

	private static class Review {
		String name;
		String content;
		String date;
	}

	public CurriculumReviewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No view holder is kept; the three views are looked up again on every bind, whether
			// the row is new or recycled.
			convertView = inflater.inflate(R.layout.activity_mine_curriculum_review_item, parent, false);
		}
		// The row is bound from the list by position, so this only runs for positions below
		// getCount.
		Review review = reviews.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(review.name);
		((TextView) convertView.findViewById(R.id.content)).setText(review.content);
		((TextView) convertView.findViewById(R.id.date)).setText(review.date);
		return convertView;
	}
}
