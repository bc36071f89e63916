/*
 * Wraps an activity's content so that side menus can show behind it. attachToActivity must run
 * before any touch, since the open, close and hit-test steps use viewActivity. dispatchTouchEvent
 * sees every touch first. It opens a menu on a clear horizontal move and closes it on any such
 * move or on a tap on the content. Opening changes only the content's scale and translation, and
 * closing resets them and hides both menus.
 */
package com.belnotia.english.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menus that reside behind the activity: attachToActivity moves the activity's window content
 * into this view, above a background picture and the two menus. A horizontal swipe in a direction
 * that is not disabled shrinks the content by the scale values and slides it aside to show the
 * menu of that side (a swipe to the right shows the left menu); a tap on the shrunk content or a
 * swipe back closes it.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final ImageView background;
	private final FrameLayout leftMenu, rightMenu;
	private View viewActivity;
	private float scaleX = 0.5f, scaleY = 0.5f;
	private final List<Integer> disabledDirections = new ArrayList<Integer>();
	private boolean opened;
	private float downX, downY;
	private boolean swiping;
	/**
	 * Distance in pixels a finger must move before a move counts as a swipe rather than a tap.
	 */
	private final int touchSlop;

	public ResideMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		background = new ImageView(context);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Children are drawn in the order added: background, then both menus, then the activity
		// content that attachToActivity adds last, on top.
		addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftMenu = new FrameLayout(context);
		rightMenu = new FrameLayout(context);
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void setBackground(int imageResource) {
		background.setImageResource(imageResource);
	}

	/** Puts the activity's content on top of the menus, inside this view. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor view's first child is the window's own content, which moves into this view.
		viewActivity = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(viewActivity);
		// Added at index 0 with full size, so this view takes the place of the content it took.
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** How far the content shrinks while a menu is open, e.g. 0.6 wide and 0.8 high. */
	public void setScaleValue(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setSwipeDirectionDisable(int direction) {
		// Duplicates are harmless, since the list is only checked with contains.
		disabledDirections.add(direction);
	}

	public void addMenuItem(View menu, int direction) {
		(direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(menu);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// One decision per gesture: the move must pass the slop and be more horizontal than
			// vertical, and swiping then blocks further decisions until the next down.
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// A move to the right (dx > 0) shows the left menu.
				int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				// When a menu is open, a horizontal swipe in either direction closes it, whatever
				// its side.
				if (opened) {
					close();
				} else if (!disabledDirections.contains(direction)) {
					open(direction);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap on the shrunk content closes the menu and goes no further.
			if (opened && !swiping && isOnContent(ev)) {
				close();
				return true;
			}
			break;
		}
		// All other events still go on to the children, so the content and menus get their usual
		// touches.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnContent(MotionEvent ev) {
		Rect shrunk = new Rect();
		// getHitRect includes the scale and translation, so the rectangle is the shrunk content as
		// drawn.
		viewActivity.getHitRect(shrunk);
		return shrunk.contains((int) ev.getX(), (int) ev.getY());
	}

	private void open(int direction) {
		opened = true;
		(direction == DIRECTION_LEFT ? leftMenu : rightMenu).setVisibility(View.VISIBLE);
		// The pivot sits on the content's edge next to the menu, so it shrinks toward that edge.
		viewActivity.setPivotX(direction == DIRECTION_LEFT ? 0 : viewActivity.getWidth());
		viewActivity.setPivotY(viewActivity.getHeight() / 2f);
		viewActivity.setScaleX(scaleX);
		viewActivity.setScaleY(scaleY);
		// With width 1000 and scaleX 0.5 the shift is 1000 x 0.5 x 0.9 = 450. The left case moves
		// content spanning 0 to 500 to 450 to 950. The right case moves content spanning 500 to
		// 1000 to 50 to 550.
		viewActivity.setTranslationX((direction == DIRECTION_LEFT ? 1 : -1) * getWidth() * (1 - scaleX) * 0.9f);
	}

	private void close() {
		opened = false;
		viewActivity.setScaleX(1);
		viewActivity.setScaleY(1);
		// Pivots are left as they are; at scale 1 and no translation they have no effect.
		viewActivity.setTranslationX(0);
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
	}
}
