/*
 * Runs a three-slot icon carousel under a title bar that shows the logged-in user's bitmap or a
 * default image. Two stacked layers hold the slots: the back layer (v1_1, v2_1, v3_1) takes
 * clicks, and the front layer (v1, v2, v3) carries the animations. Clicking slot 2 or 3 starts a
 * chain: scale(false) shrinks slot 1, then move() slides the three front views, then scale(true)
 * grows slot 1 back. Each step starts the next from an animation listener, and all of them share
 * currentPosition and the image mapping. The Back key opens an exit popup instead of closing the
 * activity.
 */
package com.belnotia.english.newhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;

public class Main extends Activity {

	/**
	 * Pulse animation. Its end listener restarts it on whatever currentV holds, so it loops until
	 * currentV is set to null.
	 */
	AlphaAnimation aa;
	/**
	 * Created once in scale(). sa1 shrinks slot 1 to start a rotation, and sa2 grows it back when
	 * the rotation ends.
	 */
	Animation sa1;
	Animation sa2;

	View currentV;

	ImageView userImgV;

	/**
	 * The back layer holds the clickable slots and the front layer holds the moving copies. The
	 * code shows exactly one of them at a time by setting alpha to 1 or 0.
	 */
	View backV;
	View frontV;

	ImageView img1;
	ImageView img2;
	ImageView img3;

	ImageView img1_1;
	ImageView img2_1;
	ImageView img3_1;

	View v1;
	View v2;
	View v3;

	View v1_1;
	View v2_1;
	View v3_1;

	View contentV;

	// 当前在第几号位置
	int currentPosition = 1;
	// 点击的是几号
	int clickPosition;

	/**
	 * Layout positions of the three front slots, captured once on the first rotation.
	 */
	Point p1;
	Point p2;
	Point p3;

	/**
	 * Centering offsets for move(). The value -1 means not yet computed.
	 */
	int x = -1;
	int y = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.english_main);
		this.contentV = findViewById(R.id.content);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login state or bitmap may have changed while another activity was in front, so the
		// avatar is chosen again here.
		if (MyApplication.mApplication.isIslogin() && MyApplication.mApplication.getBitmap() != null) {
			userImgV.setImageBitmap(MyApplication.mApplication.getBitmap());
		} else {
			userImgV.setImageResource(R.drawable.hema_2x);
		}
	}

	private void init() {
		((TextView)findViewById(R.id.titles)).setText("隔壁老师");
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);

		userImgV = (ImageView) findViewById(R.id.title_bar_left_menu);
		if (MyApplication.mApplication.isIslogin() && MyApplication.mApplication.getBitmap() != null) {
			userImgV.setImageBitmap(MyApplication.mApplication.getBitmap());
		} else {
			userImgV.setImageResource(R.drawable.hema_2x);
		}

		backV = findViewById(R.id.backV);
		img1_1 = (ImageView) findViewById(R.id.img1_1);
		img2_1 = (ImageView) findViewById(R.id.img2_1);
		img3_1 = (ImageView) findViewById(R.id.img3_1);
		v1_1 = findViewById(R.id.v1_1);
		v2_1 = findViewById(R.id.v2_1);
		v3_1 = findViewById(R.id.v3_1);

		frontV = findViewById(R.id.frontV);
		// The front layer stays invisible until the first click on slot 2 or 3.
		frontV.setAlpha(0);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		v1 = findViewById(R.id.v1);
		v2 = findViewById(R.id.v2);
		v3 = findViewById(R.id.v3);

		currentV = findViewById(R.id.v11_1);
		// With REVERSE and a repeat count of 1, one pass fades from 1 to 0.1 and back, 500 ms each
		// way. The listener then starts it again.
		aa = new AlphaAnimation(1, 0.1f);
		aa.setRepeatMode(AlphaAnimation.REVERSE);
		aa.setRepeatCount(1);
		aa.setDuration(500);
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (currentV != null)
					currentV.startAnimation(aa);
			}
		});
		currentV.startAnimation(aa);

		v1_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slot 1 opens the next screen only while it shows icon2, that is, when
				// currentPosition is 2.
				if (currentPosition == 2) {
					Intent intent = new Intent(Main.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fade);
				}
			}
		});
		v2_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the front layer before the chain starts, so the moving copies are what the
				// user sees.
				frontV.setAlpha(1);
				backV.setAlpha(0);

				clickPosition = 2;
				if (currentV != null) {
					currentV.clearAnimation();
					aa.cancel();
				}
				// Clearing currentV stops the pulse loop, because the aa end listener restarts
				// only a non-null view.
				currentV = null;
				scale(false);

			}
		});
		v3_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				frontV.setAlpha(1);
				backV.setAlpha(0);

				clickPosition = 3;
				if (currentV != null) {
					currentV.clearAnimation();
					aa.cancel();
				}
				currentV = null;
				scale(false);
			}
		});
	}

	private void scale(final boolean larger) {
		// The listeners are attached only once. They read clickPosition and currentPosition at run
		// time, so one pair serves every rotation.
		if (sa1 == null) {
			sa1 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sa1.setDuration(200);

			sa2 = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sa2.setDuration(200);

			sa2.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The scale property is reset to 1 on both slot-1 views, so the next rotation
					// starts from full size.
					v1.setScaleX(1);
					v1.setScaleY(1);

					frontV.setAlpha(1);
					backV.setAlpha(0);

					v1_1.setScaleX(1);
					v1_1.setScaleY(1);
					v1_1.setEnabled(true);
					v2_1.setEnabled(true);
					v3_1.setEnabled(true);

					// From now on the pulse runs on a front-layer view, v11, instead of the
					// initial v11_1.
					currentV = findViewById(R.id.v11);
					currentV.startAnimation(aa);
				}
			});
			sa1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					// Slot clicks are disabled from here until sa2 ends. This stops a second
					// rotation from starting mid-chain.
					v1_1.setEnabled(false);
					v2_1.setEnabled(false);
					v3_1.setEnabled(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A ScaleAnimation without fill-after snaps back when it ends. Setting the
					// property keeps v1 at 0.8 for the slide.
					v1.setScaleX(0.8f);
					v1.setScaleY(0.8f);
					// By now layout has run, so getLeft and getTop give real positions.
					if (p1 == null) {
						p1 = new Point(v1.getLeft(), v1.getTop());
						p2 = new Point(v2.getLeft(), v2.getTop());
						p3 = new Point(v3.getLeft(), v3.getTop());
					}

					// Clicking slot 2 advances the cycle 1→2→3→1, and clicking slot 3 runs it the
					// other way, 1→3→2→1. For example, currentPosition 3 with a click on slot 2
					// gives 1.
					if (clickPosition == 2) {
						// 如果当前是第一个,将要变为二
						if (currentPosition == 1) {
							currentPosition = 2;
						} else {
							if (currentPosition == 3) {
								currentPosition = 1;
							} else {
								currentPosition = 3;
							}
						}
						// Slot 1 always shows icon<currentPosition>, and the other slots follow in
						// cyclic order. For example, position 2 gives icon2, icon3, icon1.
						if (currentPosition == 2) {
							img1_1.setImageResource(R.drawable.icon2);
							img2_1.setImageResource(R.drawable.icon3);
							img3_1.setImageResource(R.drawable.icon1);
						} else if (currentPosition == 1) {
							img1_1.setImageResource(R.drawable.icon1);
							img2_1.setImageResource(R.drawable.icon2);
							img3_1.setImageResource(R.drawable.icon3);
						} else {
							img1_1.setImageResource(R.drawable.icon3);
							img2_1.setImageResource(R.drawable.icon1);
							img3_1.setImageResource(R.drawable.icon2);
						}
						// Slot 2's view slides into slot 1, slot 1's view into slot 3, and slot
						// 3's view into slot 2.
						move(p2, p1, v2);
						move(p1, p3, v1);
						move(p3, p2, v3);
					} else if (clickPosition == 3) {
						// 如果当前是第一个,将要变为三
						if (currentPosition == 1) {
							currentPosition = 3;
						} else {
							if (currentPosition == 2) {
								currentPosition = 1;
							} else {
								currentPosition = 2;
							}
						}
						if (currentPosition == 2) {
							img1_1.setImageResource(R.drawable.icon2);
							img2_1.setImageResource(R.drawable.icon3);
							img3_1.setImageResource(R.drawable.icon1);
						} else if (currentPosition == 1) {
							img1_1.setImageResource(R.drawable.icon1);
							img2_1.setImageResource(R.drawable.icon2);
							img3_1.setImageResource(R.drawable.icon3);
						} else {
							img1_1.setImageResource(R.drawable.icon3);
							img2_1.setImageResource(R.drawable.icon1);
							img3_1.setImageResource(R.drawable.icon2);
						}
						// This is the reverse rotation: slot 2's view goes to slot 3, slot 1's to
						// slot 2, and slot 3's to slot 1.
						move(p2, p3, v2);
						move(p1, p2, v1);
						move(p3, p1, v3);
					}
				}
			});
		}
		if (larger) {
			v1_1.startAnimation(sa2);
		} else {
			// v1_1 is set to 0.8 so it already matches the shrunken slot when sa2 later scales it
			// by 1.25. That gives 0.8 × 1.25 = 1.0.
			v1_1.setScaleX(0.8f);
			v1_1.setScaleY(0.8f);
			v1.startAnimation(sa1);
		}
	}

	private void move(Point p1, Point p2, final View v) {
		if (x == -1) {
			// This is half the size difference between slot 1 and slot 2. For example, widths of
			// 200 and 120 give x = 40. getWidth ignores the 0.8 scale set on v1.
			x = (v1.getWidth() - v2.getWidth()) / 2;
			y = (v1.getHeight() - v2.getHeight()) / 2;
		}

		int deltax = p2.x - p1.x;
		int deltay = p2.y - p1.y;

		// When the target lies below the start, the offset is subtracted, and when it lies above,
		// the offset is added. Equal y values get no offset.
		if (p2.y > p1.y) {
			deltax -= x;
			deltay -= y;
		} else if (p2.y < p1.y) {
			deltax += x;
			deltay += y;
		}

		TranslateAnimation ta = new TranslateAnimation(0, deltax, 0, deltay);
		ta.setDuration(300);
		// The views snap back to their own layout positions afterwards. The rotated look comes
		// from the image swap in the v1 listener.
		ta.setFillAfter(false);
		ta.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only v1's slide triggers the follow-up, so the front images are swapped and sa2
				// starts once per rotation, not three times.
				if (v == v1) {
					backV.setAlpha(1);
					frontV.setAlpha(0);

					if (currentPosition == 2) {
						img1.setImageResource(R.drawable.icon2);
						img2.setImageResource(R.drawable.icon3);
						img3.setImageResource(R.drawable.icon1);
					} else if (currentPosition == 1) {
						img1.setImageResource(R.drawable.icon1);
						img2.setImageResource(R.drawable.icon2);
						img3.setImageResource(R.drawable.icon3);
					} else {
						img1.setImageResource(R.drawable.icon3);
						img2.setImageResource(R.drawable.icon1);
						img3.setImageResource(R.drawable.icon2);
					}
					scale(true);
				}
			}
		});
		v.startAnimation(ta);
	}

	/**
	 * One popup, reused for each exit prompt. Its content view is replaced each time it is shown.
	 */
	PopupWindow pop = new PopupWindow(contentV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the popup if it is showing, and otherwise shows it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((pop != null) && pop.isShowing()) {
				pop.dismiss();
			} else {

				View view = View.inflate(this, R.layout.exit, null);
				ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
				pop.setBackgroundDrawable(colorDrawable);
				pop.setContentView(view);
				pop.showAtLocation(contentV, Gravity.CENTER, 0, 0);

				view.findViewById(R.id.zou).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						// The process is ended as well as the activity, not just the current
						// screen.
						finish();
						System.exit(0);

					}
				});
				view.findViewById(R.id.liu).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();

					}
				});

			}

			// Returning true consumes Back in both branches, so the activity never closes from
			// this key directly.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
