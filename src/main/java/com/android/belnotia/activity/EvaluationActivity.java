/*
 * Drives an evaluation form with a three-way overall rating, three five-star rows, a text box and
 * a commit button. The fields declare view arrays whose slots stay empty until getControl fills
 * them, walking parallel resource-id arrays with findViewById and registering this activity as the
 * click listener. onClick maps each view id to a state change. The overall choice keeps exactly
 * one praiseTag entry true and repaints through resetPraise. A star tap reshapes that row's
 * boolean array through resetTag and repaints the row through setdescribe.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DEditText;
import com.android.belnotia.activity.view.DTextView;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

	DEditText evaluationDEditText;
	DButton commitBtn;
	LinearLayout praiseLayout;
	DTextView praise;
	DTextView praiseImage;

	LinearLayout satisfiedLayout;
	DTextView satisfied;
	DTextView satisfiedImage;
	LinearLayout notSatisfiedLayout;
	DTextView notSatisfied;
	DTextView notSatisfiedImage;
	/**
	 * Built at field initialisation from fields not yet set, so every slot starts null; getControl
	 * stores the looked-up views into the array slots, not into the named fields.
	 */
	LinearLayout[] layout = {praiseLayout, satisfiedLayout, notSatisfiedLayout};
	DTextView[] praiseDTextView = {praise, satisfied, notSatisfied};
	DTextView[] praiseImageView = {praiseImage, satisfiedImage, notSatisfiedImage};
	/**
	 * Parallel to layout, praiseDTextView and praiseImageView: index 0 is the good rating, 1
	 * neutral and 2 poor, matching praiseText and the two drawable arrays.
	 */
	int[] layoutID = {R.id.praiseLayout, R.id.satisfiedLayout, R.id.notSatisfiedLayout};
	int[] praiseImageID = {R.id.praiseImage, R.id.satisfiedImage, R.id.notSatisfiedImage};
	int[] praiseID = {R.id.praise, R.id.satisfied, R.id.notSatisfied};
	String[] praiseText = {"好评:", "中评:", "差评:"};
	/**
	 * Drawables for a selected option; the next array holds the greyed variants for the unselected
	 * state.
	 */
	int[] praisedrawId_elsect = {R.drawable.haoping, R.drawable.zhongping, R.drawable.chaping};
	int[] praisedrawId_unelsect = {R.drawable.haoping_hui, R.drawable.zhongping_hui, R.drawable.chaping_hui};

	/**
	 * Overall choice, with one entry true at a time; it starts on the first option, so resetPraise
	 * paints that one selected when the screen opens.
	 */
	public boolean[] praiseTag = {true, false, false};

	LinearLayout describe_layout_1;
	DTextView describe_image_1;
	LinearLayout describe_layout_2;
	DTextView describe_image_2;
	LinearLayout describe_layout_3;
	DTextView describe_image_3;
	LinearLayout describe_layout_4;
	DTextView describe_image_4;
	LinearLayout describe_layout_5;
	DTextView describe_image_5;
	/**
	 * One flag per star in the describe row; all are false until the first tap.
	 */
	public boolean[] describeSelectTag = new boolean[5];
	LinearLayout[] describe_layout = {describe_layout_1, describe_layout_2, describe_layout_3, describe_layout_4, describe_layout_5};
	DTextView[] describe_image = {describe_image_1, describe_image_2, describe_image_3, describe_image_4, describe_image_5};

	int[] describe_layoutID = {R.id.describe_layout_1, R.id.describe_layout_2, R.id.describe_layout_3, R.id.describe_layout_4, R.id.describe_layout_5};
	int[] describe_imageID = {R.id.describe_image_1, R.id.describe_image_2, R.id.describe_image_3, R.id.describe_image_4, R.id.describe_image_5};

	LinearLayout attitude_layout_1;
	DTextView attitude_image_1;
	LinearLayout attitude_layout_2;
	DTextView attitude_image_2;
	LinearLayout attitude_layout_3;
	DTextView attitude_image_3;
	LinearLayout attitude_layout_4;
	DTextView attitude_image_4;
	LinearLayout attitude_layout_5;
	DTextView attitude_image_5;
	/**
	 * Same shape and rules as describeSelectTag, for the attitude row; speedSelectTag below does
	 * the same for the speed row.
	 */
	public boolean[] attitudeSelectTag = new boolean[5];
	LinearLayout[] attitude_layout = {attitude_layout_1, attitude_layout_2, attitude_layout_3, attitude_layout_4, attitude_layout_5};
	DTextView[] attitude_image = {attitude_image_1, attitude_image_2, attitude_image_3, attitude_image_4, attitude_image_5};

	int[] attitude_layoutID = {R.id.attitude_layout_1, R.id.attitude_layout_2, R.id.attitude_layout_3, R.id.attitude_layout_4, R.id.attitude_layout_5};
	int[] attitude_imageID = {R.id.attitude_image_1, R.id.attitude_image_2, R.id.attitude_image_3, R.id.attitude_image_4, R.id.attitude_image_5};

	LinearLayout speed_layout_1;
	DTextView speed_image_1;
	LinearLayout speed_layout_2;
	DTextView speed_image_2;
	LinearLayout speed_layout_3;
	DTextView speed_image_3;
	LinearLayout speed_layout_4;
	DTextView speed_image_4;
	LinearLayout speed_layout_5;
	DTextView speed_image_5;
	public boolean[] speedSelectTag = new boolean[5];
	LinearLayout[] speed_layout = {speed_layout_1, speed_layout_2, speed_layout_3, speed_layout_4, speed_layout_5};
	DTextView[] speed_image = {speed_image_1, speed_image_2, speed_image_3, speed_image_4, speed_image_5};

	int[] speed_layoutID = {R.id.speed_layout_1, R.id.speed_layout_2, R.id.speed_layout_3, R.id.speed_layout_4, R.id.speed_layout_5};
	int[] speed_imageID = {R.id.speed_image_1, R.id.speed_image_2, R.id.speed_image_3, R.id.speed_image_4, R.id.speed_image_5};

	public int describeTag = -1;
	public int attitudeTag = -1;
	public int speedTag = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);

		setTitleStr("评价");
		getControl();
	}

	public void getControl() {

		// Three lookups per overall option; only the outer layouts get the click listener, so taps
		// arrive as R.id.praiseLayout and its two siblings.
		for (int i = 0; i < praiseDTextView.length; i++) {

			praiseDTextView[i] = (DTextView) findViewById(praiseID[i]);
			layout[i] = (LinearLayout) findViewById(layoutID[i]);
			layout[i].setOnClickListener(this);
			praiseImageView[i] = (DTextView) findViewById(praiseImageID[i]);
		}
		// Each star row registers its five layouts as click targets and keeps its image views for
		// setdescribe to repaint.
		for (int i = 0; i < attitude_layout.length; i++) {
			describe_layout[i] = (LinearLayout) findViewById(describe_layoutID[i]);
			describe_layout[i].setOnClickListener(this);

			describe_image[i] = (DTextView) findViewById(describe_imageID[i]);

		}
		for (int i = 0; i < describe_layout.length; i++) {

			attitude_layout[i] = (LinearLayout) findViewById(attitude_layoutID[i]);
			attitude_image[i] = (DTextView) findViewById(attitude_imageID[i]);
			attitude_layout[i].setOnClickListener(this);
		}
		for (int i = 0; i < speed_layout.length; i++) {

			speed_layout[i] = (LinearLayout) findViewById(speed_layoutID[i]);
			speed_image[i] = (DTextView) findViewById(speed_imageID[i]);
			speed_layout[i].setOnClickListener(this);
		}
		evaluationDEditText = (DEditText) findViewById(R.id.evaluationDEditText);
		commitBtn = (DButton) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);

		// Paints the overall options only once all views exist; called earlier, it would reach
		// null array slots.
		resetPraise();
	}

	/**
	 * Repaints all three overall options from praiseTag. Selected ones get the outlined
	 * background, the coloured icon and black text, the others get the plain background, the grey
	 * icon and light grey text. The label text is the same in both cases.
	 */
	public void resetPraise() {
		for (int i = 0; i < praiseTag.length; i++) {
			if (praiseTag[i]) {
				layout[i].setBackgroundResource(R.drawable.rounded_rectange_stroke_bule);
				praiseDTextView[i].setText(praiseText[i]);
				praiseImageView[i].setBackgroundResource(praisedrawId_elsect[i]);
				praiseImageView[i].setTextColor(getActivityContext().getResources().getColor(R.color.B_black));
			} else {
				layout[i].setBackgroundResource(R.drawable.rounded_rectange_shapge_bg);
				praiseDTextView[i].setText(praiseText[i]);
				praiseImageView[i].setBackgroundResource(praisedrawId_unelsect[i]);
				praiseImageView[i].setTextColor(getActivityContext().getResources().getColor(R.color.light_gray));
			}
		}
	}

	/**
	 * Repaints one star row: image i shows the filled star when tag[i] is true and the grey one
	 * otherwise, so image needs at least as many entries as tag.
	 */
	public void setdescribe(boolean[] tag, DTextView[] image) {
		for (int i = 0; i < tag.length; i++) {
			if (tag[i]) {
				image[i].setBackgroundResource(R.drawable.jinxing);
			} else {
				image[i].setBackgroundResource(R.drawable.huixing);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.praiseLayout:
				// Tapping the option already selected changes no flag but still repaints.
				if (!praiseTag[0]) {
					praiseTag[0] = true;
					praiseTag[1] = false;
					praiseTag[2] = false;
				}
				resetPraise();
				break;
			case R.id.satisfiedLayout:
				if (!praiseTag[1]) {
					praiseTag[0] = false;
					praiseTag[1] = true;
					praiseTag[2] = false;
				}
				resetPraise();
				break;
			case R.id.notSatisfiedLayout:
				if (!praiseTag[2]) {
					praiseTag[0] = false;
					praiseTag[1] = false;
					praiseTag[2] = true;
				}
				resetPraise();
				break;
			case R.id.describe_layout_1:
				// The star's current flag is read before resetTag overwrites the array, and that
				// value decides whether the tapped star turns on or off.
				resetTag(0, describeSelectTag[0], describeSelectTag);
				setdescribe(describeSelectTag, describe_image);
				break;
			case R.id.describe_layout_2:
				resetTag(1, describeSelectTag[1], describeSelectTag);
				setdescribe(describeSelectTag, describe_image);

				break;
			case R.id.describe_layout_3:
				resetTag(2, describeSelectTag[2], describeSelectTag);
				setdescribe(describeSelectTag, describe_image);

				break;
			case R.id.describe_layout_4:
				resetTag(3, describeSelectTag[3], describeSelectTag);
				setdescribe(describeSelectTag, describe_image);

				break;
			case R.id.describe_layout_5:
				resetTag(4, describeSelectTag[4], describeSelectTag);
				setdescribe(describeSelectTag, describe_image);

				break;
			case R.id.attitude_layout_1:
				resetTag(0, attitudeSelectTag[0], attitudeSelectTag);
				setdescribe(attitudeSelectTag, attitude_image);

				break;
			case R.id.attitude_layout_2:
				resetTag(1, attitudeSelectTag[1], attitudeSelectTag);
				setdescribe(attitudeSelectTag, attitude_image);

				break;
			case R.id.attitude_layout_3:
				resetTag(2, attitudeSelectTag[2], attitudeSelectTag);
				setdescribe(attitudeSelectTag, attitude_image);

				break;
			case R.id.attitude_layout_4:
				resetTag(3, attitudeSelectTag[3], attitudeSelectTag);
				setdescribe(attitudeSelectTag, attitude_image);

				break;
			case R.id.attitude_layout_5:
				resetTag(4, attitudeSelectTag[4], attitudeSelectTag);
				setdescribe(attitudeSelectTag, attitude_image);

				break;

			case R.id.speed_layout_1:
				resetTag(0, speedSelectTag[0], speedSelectTag);
				setdescribe(speedSelectTag, speed_image);

				break;
			case R.id.speed_layout_2:
				resetTag(1, speedSelectTag[1], speedSelectTag);
				setdescribe(speedSelectTag, speed_image);

				break;
			case R.id.speed_layout_3:
				resetTag(2, speedSelectTag[2], speedSelectTag);
				setdescribe(speedSelectTag, speed_image);

				break;
			case R.id.speed_layout_4:
				resetTag(3, speedSelectTag[3], speedSelectTag);
				setdescribe(speedSelectTag, speed_image);

				break;
			case R.id.speed_layout_5:
				resetTag(4, speedSelectTag[4], speedSelectTag);
				setdescribe(speedSelectTag, speed_image);

				break;
			default:
				break;

		}

	}

	// Star rating: every star before index is set, the clicked one toggles, the rest are cleared
	public void resetTag(int index, boolean tag, boolean[] tags) {
		// Example starting from all false: tapping star 3 (index 2) gives
		// true,true,true,false,false. Tapping it again passes tag true and gives
		// true,true,false,false,false. Tapping star 2 while three are filled gives
		// true,false,false,false,false.
		for (int i = 0; i < tags.length; i++) {
			if (i < index) {
				tags[i] = true;
			} else {
				if (index == i) {
					tags[i] = !tag;
				} else {
					tags[i] = false;
				}

			}

		}
		tags[index] = !tag;
	}
}
