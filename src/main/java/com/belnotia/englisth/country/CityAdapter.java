/*
 * Builds the country list's rows and its fast-scroll index from one list of items. The constructor
 * walks the items once and records, for each initial it meets, the first position that has it; the
 * items are expected in index order, so that each initial's rows sit together. getView uses those
 * first positions to decide which row carries a header, and the SectionIndexer methods map between
 * positions and the same initials. setInSearchMode only hides the headers and does not rebuild the
 * sections.
 */
package com.belnotia.englisth.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.belnotia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the country list (the given row layout, with the initial and the name). Out of search
 * mode, the first row of each initial shows that initial as a header, and the initials are the
 * sections of the list's fast-scroll index.
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
	private int resource;
	private boolean inSearchMode = false;
	/**
	 * sections and sectionStarts run in parallel: sectionStarts.get(k) is the first position whose
	 * initial is sections.get(k).
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionStarts = new ArrayList<Integer>();

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
		this.resource = resource;
		for (int i = 0; i < items.size(); i++) {
			String initial = initial(items.get(i));
			// Only the first row of each initial is recorded, e.g. items indexed aodaliya, aomen,
			// baxi give sections A and B with starts 0 and 2.
			if (!sections.contains(initial)) {
				sections.add(initial);
				sectionStarts.add(i);
			}
		}
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	/** Upper-case first letter of the pinyin, "#" for anything else. */
	private static String initial(ContactItemInterface item) {
		String index = item.getItemForIndex();
		// Locale.ROOT keeps the upper-casing independent of the device language; under a Turkish
		// locale i would become a dotted capital outside A-Z and fall into "#".
		char c = index == null || index.isEmpty() ? '#' : index.toUpperCase(Locale.ROOT).charAt(0);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ContactItemInterface item = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.sectionTextView);
		TextView name = (TextView) convertView.findViewById(R.id.nameTextView);
		int section = sections.indexOf(initial(item));
		// The else branch matters because rows are recycled: a view that once showed a header must
		// hide it again.
		if (!inSearchMode && sectionStarts.get(section) == position) {
			header.setText(sections.get(section));
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		name.setText(item.getDisplayInfo());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamping keeps indexes from the fast scroller in range: with 26 sections, 30 gives the
		// last section's start and -1 the first one's.
		return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		return sections.indexOf(initial(getItem(position)));
	}
}
