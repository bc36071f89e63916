/*
 * Binds wallet records to rows that each show a title and a time. No method of the class fills the
 * private list, so the adapter reports no rows and getView is never called.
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
 * Rows of the wallet screen: one money record each, its title and time. Nothing in the app
 * loads wallet records yet, so the list starts and stays empty.
 */
public class WalletAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Record> records = new ArrayList<Record>();

	private static class Record {
		String title;
		String time;
	}

	public WalletAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only its two texts are replaced.
			convertView = inflater.inflate(R.layout.activity_mine_wallet_manage_item, parent, false);
		}
		// Views are looked up by id on every bind, since no holder is kept in the row's tag.
		Record record = records.get(position);
		((TextView) convertView.findViewById(R.id.wallet_title)).setText(record.title);
		((TextView) convertView.findViewById(R.id.wallet_time)).setText(record.time);
		return convertView;
	}
}
