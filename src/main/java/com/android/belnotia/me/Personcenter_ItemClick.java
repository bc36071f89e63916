/*
 * Routes taps on the personal centre menu by row position and assumes the context is MainActivity,
 * since every branch casts it. Rows 0, 4 and 7 open settings screens for a result, row 1 opens
 * Merelease, and row 2 swaps in an orders fragment. The remaining rows only show a toast saying
 * the feature is in development.
 */
package com.android.belnotia.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.activity.fragmentpage.OrdersFragment;
import com.android.belnotia.me.set.Set;

public class Personcenter_ItemClick implements android.widget.AdapterView.OnItemClickListener {

	private Context context;
	public Personcenter_ItemClick(Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MainActivity m=(MainActivity)context;
		switch (position) {
		case 0:
			Intent intent = new Intent(context, Personcenter_set.class);
			m.startActivityForResult(intent, 4);
			break;
        case 1:
        	BelnotiaApplication myApplication = (BelnotiaApplication) context.getApplicationContext();
    		myApplication.setIsme(true);
            Intent merelease=new Intent(context, Merelease.class);
            context.startActivity(merelease);
            break;
		case 2:
			// tag and oFragment are set before the transaction, so MainActivity's fields match the
			// fragment now shown under the tag orders.
			m.tag="orders";
			m.oFragment=new OrdersFragment();
			m.getFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment, m.oFragment, "orders")
			.commit();
			break;
		case 4:
			Intent safe = new Intent(context, SafeSet.class);
			// Request code 3 is the result path SafeSet reports on when a password or phone change
			// completes.
			m.startActivityForResult(safe, 3);
			break;
		case 7:
			Intent set = new Intent(context, Set.class);
			m.startActivityForResult(set, 4);
			break;
        default:
            Toast.makeText(context, "功能正在开发中...", Toast.LENGTH_LONG).show();
            break;
		}

	}

}
