/*
 * Adapts a list of maps to the rows of the personal-center menu, one icon and one label per row.
 * The caller owns the list and its keys. Each row keeps a view holder in its tag.
 */
package com.android.belnotia.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;

import java.util.List;
import java.util.Map;

/**
 * Menu rows of the "me" page: each map gives the row's icon under "imgs" (a drawable id) and its
 * label under "texts".
 */
public class PersoncenterAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, Object>> data;

	public PersoncenterAdapter(Context context, List<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent only for layout parameters and not attached, as an adapter
			// view requires.
			convertView = inflater.inflate(R.layout.personcenter_mode, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.personcenter_img);
			holder.text = (TextView) convertView.findViewById(R.id.personcenter_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> row = data.get(position);
		// The value under "imgs" is cast and unboxed, so it must be an Integer; a missing key
		// throws here.
		holder.img.setImageResource((Integer) row.get("imgs"));
		// Any object serves as the label through its toString, and a missing "texts" key throws.
		holder.text.setText(row.get("texts").toString());
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView text;
	}
}
