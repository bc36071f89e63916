/*
 * Pre-draw listener that scales one view's size, padding and margins by
 * BelnotiaApplication.screenWidthScale, once, the first time the view is about to draw with any
 * positive value. A tag on the view marks it done, so later pre-draw passes leave it alone. It
 * always returns true so drawing continues.
 */
package com.garrozo.belnotia.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

public class ViewTreeObserverForMeasure implements ViewTreeObserver.OnPreDrawListener{
	private View view;

	public ViewTreeObserverForMeasure(View view) {
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		if (needToAdjust(view)) {
			// The tag is set before scaling so repeat callbacks don't compound: with scale 1.5, a
			// second pass would turn 100 into 225 instead of 150.
			view.setTag(R.id.tag_has_measure, true);
			// Only explicit positive widths are scaled, so MATCH_PARENT and WRAP_CONTENT, which
			// are negative, stay as they are. The larger of the measured and declared width is
			// used: declared 100, measured 120, scale 1.5 gives 180.
			if (view.getLayoutParams().width > 0) {
				int targetWidth = (view.getWidth() > view.getLayoutParams().width) ? view.getWidth() : view.getLayoutParams().width;
				view.getLayoutParams().width = NumberUtil.convertFloatToInt(BelnotiaApplication.screenWidthScale * targetWidth);
			}
			if (view.getLayoutParams().height > 0) {
				int targetHeight = (view.getHeight() > view.getLayoutParams().height) ? view.getHeight() : view.getLayoutParams().height;
				view.getLayoutParams().height = NumberUtil.convertFloatToInt(BelnotiaApplication.screenWidthScale * targetHeight);
			}
			// Each side is scaled on its own, and each setPadding call rereads the other sides, so
			// sides already scaled are kept. For example, left 10 and top 20 at scale 1.5 become
			// 15 and 30.
			if (view.getPaddingLeft() > 0) {
				int nPaddingLeft  = NumberUtil.convertFloatToInt(view.getPaddingLeft() * BelnotiaApplication.screenWidthScale);
				view.setPadding(nPaddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
			}
			if (view.getPaddingTop() > 0) {
				int nPaddingTop  = NumberUtil.convertFloatToInt(view.getPaddingTop() * BelnotiaApplication.screenWidthScale);
				view.setPadding(view.getPaddingLeft(), nPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
			}
			if (view.getPaddingRight() > 0) {
				int nPaddingRight  = NumberUtil.convertFloatToInt(view.getPaddingRight() * BelnotiaApplication.screenWidthScale);
				view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), nPaddingRight, view.getPaddingBottom());
			}
			if (view.getPaddingBottom() > 0) {
				int nPaddingBottom  = NumberUtil.convertFloatToInt(view.getPaddingBottom() * BelnotiaApplication.screenWidthScale);
				view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), nPaddingBottom);
			}
			
			// Margins are edited in place on the layout params object, and only positive margins
			// are scaled.
			if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				if (marginLayoutParams.leftMargin > 0) {
					marginLayoutParams.leftMargin = NumberUtil.convertFloatToInt(marginLayoutParams.leftMargin *  BelnotiaApplication.screenWidthScale);
				}
				if (marginLayoutParams.topMargin > 0) {
					marginLayoutParams.topMargin = NumberUtil.convertFloatToInt(marginLayoutParams.topMargin *  BelnotiaApplication.screenWidthScale);
				}
				if (marginLayoutParams.rightMargin > 0) {
					marginLayoutParams.rightMargin = NumberUtil.convertFloatToInt(marginLayoutParams.rightMargin *  BelnotiaApplication.screenWidthScale);
				}
				if (marginLayoutParams.bottomMargin > 0) {
					marginLayoutParams.bottomMargin = NumberUtil.convertFloatToInt(marginLayoutParams.bottomMargin * BelnotiaApplication.screenWidthScale);
				}
				
			}
		}

		// Returning true lets the current frame draw.
		return true;
	}

	/**
	 * 判断是否需要进行控件的调整。原则是，如果View还没有调整过，而且尺寸、内边距或外边距中有大于0的值，那么就调整。
	 * 
	 * @param view
	 * @return 是否需要进行调整
	 */
	private boolean needToAdjust(View view) {
		boolean needToAdjust = false;
		// Returns false for a null view, null layout params or a view already tagged. Otherwise
		// the measured size and padding decide; margins are checked only when those are all zero,
		// and only for MarginLayoutParams.
		if (view == null || view.getLayoutParams() == null) {
			needToAdjust = false;
		} else {
			Object hasMeasured = view.getTag(R.id.tag_has_measure);
			if (hasMeasured != null && (Boolean) hasMeasured) {
				return false;
			} else {
				// This uses the measured width and height, not the layout-param values, so a view
				// not yet measured still qualifies through padding or margins.
				if (view.getWidth() > 0 || view.getHeight() > 0 || view.getPaddingTop() > 0 || view.getPaddingBottom() > 0 || view.getPaddingLeft() > 0
						|| view.getPaddingRight() > 0) {
					return true;
				} else if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					if (marginLayoutParams.topMargin > 0 || marginLayoutParams.bottomMargin > 0 || marginLayoutParams.rightMargin > 0 || marginLayoutParams.leftMargin > 0) {
						needToAdjust = true;
					} else {
						needToAdjust = false;
					}
				}
			}
		}
		return needToAdjust;
	}

}
