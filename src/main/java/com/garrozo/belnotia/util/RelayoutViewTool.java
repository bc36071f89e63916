/*
 * Scales a whole view tree by one factor: each view's padding, positive width and height, and
 * margins are multiplied in place, then every child is handled the same way, depth first. Children
 * come from ViewGroup's private mChildren array through reflection; if that lookup fails, only the
 * root view is scaled.
 */
package com.garrozo.belnotia.util;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 将view进行缩放的工具类。
 */
public class RelayoutViewTool {

    public static void relayoutViewWithScale(View rootView, float scale) {
        // Null entries, including any empty slots in the reflected child array, end the recursion
        // here.
        if (rootView == null)
            return;

        // Values are multiplied again on every call, so running it twice at 0.5 leaves a quarter
        // of the original sizes.
        resetViewLayoutParams(rootView, scale);
        if (rootView instanceof ViewGroup) {
            View[] subViews = null;
            try {
                Field field = ViewGroup.class.getDeclaredField("mChildren");
                field.setAccessible(true);
                subViews = (View[]) field.get(rootView);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (subViews != null) {
                int len = subViews.length;
                for (int i = 0; i < len; i++) {
                    View v = subViews[i];
                    relayoutViewWithScale(v, scale);
                }
            }
        }
    }


    private static void resetViewLayoutParams(View view, float scale) {

        // A product above 0 and below 0.5 becomes 1 so thin padding survives: padding 1 at scale
        // 0.3 gives 0.3 and becomes 1; zero stays zero.
        int PaddingLeft = view.getPaddingLeft()*scale > 0&&view.getPaddingLeft()*scale < 0.5? 1 : NumberUtil.convertFloatToInt(view.getPaddingLeft()*scale);
        int PaddingTop = view.getPaddingTop()*scale > 0&&view.getPaddingTop()*scale < 0.5? 1 : NumberUtil.convertFloatToInt(view.getPaddingTop()*scale);
        int PaddingRight = view.getPaddingRight()*scale > 0&&view.getPaddingRight()*scale < 0.5? 1 : NumberUtil.convertFloatToInt(view.getPaddingRight()*scale);
        int PaddingBottom = view.getPaddingBottom()*scale > 0&&view.getPaddingBottom()*scale < 0.5? 1 : NumberUtil.convertFloatToInt(view.getPaddingBottom()*scale);
        view.setPadding(PaddingLeft, PaddingTop, PaddingRight, PaddingBottom);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative flags and
            // 0 stays 0.
            if (params.width > 0)
                params.width = NumberUtil.convertFloatToInt(params.width*scale);
            if (params.height > 0)
                params.height = NumberUtil.convertFloatToInt(params.height*scale);

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mParams = ((ViewGroup.MarginLayoutParams) params);
                // Margins follow the same rule as padding, so a small positive margin keeps at
                // least one pixel.
                mParams.leftMargin = mParams.leftMargin*scale > 0&&mParams.leftMargin*scale < 0.5? 1 : NumberUtil.convertFloatToInt(mParams.leftMargin*scale);
                mParams.rightMargin = mParams.rightMargin*scale > 0&&mParams.rightMargin*scale < 0.5? 1 : NumberUtil.convertFloatToInt(mParams.rightMargin*scale);
                mParams.topMargin = mParams.topMargin*scale > 0&&mParams.topMargin*scale < 0.5? 1 : NumberUtil.convertFloatToInt(mParams.topMargin*scale);
                mParams.bottomMargin = mParams.bottomMargin*scale > 0&&mParams.bottomMargin*scale < 0.5? 1 : NumberUtil.convertFloatToInt(mParams.bottomMargin*scale);
            }

        }
    }
}
