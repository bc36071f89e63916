/*
 * Shared helpers for the tab pages: a lazily built Volley queue, the host activity's title, and a
 * full-screen recommendation popup. setTitle and getRequestQueue go through getActivity(), so call
 * them only while the fragment is attached. showPop takes its activity as a parameter instead.
 */
package com.android.belnotia.activity.fragmentpage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the tab pages: the page's Volley queue, its title, and the "帮我推荐" popup.
 */
public class BaseFragment extends Fragment {

	/**
	 * The page's request queue; pages set it from getRequestQueue before adding requests.
	 */
	public RequestQueue mQueue = null;

	/**
	 * Shows titleStr as the hosting activity's title.
	 */
	public void setTitle(String titleStr) {
		getActivity().setTitle(titleStr);
	}

	/**
	 * Created on first call, on the application context so the queue holds no reference to the
	 * activity.
	 */
	public RequestQueue getRequestQueue() {
		// One queue per fragment instance, held in the public field mQueue. It is not stopped here
		// when the fragment goes away.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		return mQueue;
	}

	/**
	 * "帮我推荐": a popup over parent offering to call the service line, where staff recommend a
	 * teacher. Its cancel button or the back key closes it.
	 */
	public void showPop(final Activity activity, View parent) {
		View v = View.inflate(activity, R.layout.common_pop_recommend, null);
		// Scales the inflated layout by the screen-width factor before the popup wraps it, the
		// same way the sort popup does.
		RelayoutViewTool.relayoutViewWithScale(v, BelnotiaApplication.screenWidthScale);
		// MATCH_PARENT in both directions, so the translucent backdrop covers the whole window
		// behind the buttons.
		final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		v.findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed before the dialer starts, so it is not left over the page
				// when the user comes back.
				popupWindow.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in; the user places the call.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")));
			}
		});
		v.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		// Translucent backdrop over the page; focusable so the back key reaches the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setFocusable(true);
		// Centered on parent's window; parent only supplies the window token and position
		// reference.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
