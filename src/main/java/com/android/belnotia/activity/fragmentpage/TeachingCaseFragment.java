/*
 * Shows a teacher's teaching cases as a vertical list of inflated rows inside a LinearLayout, with
 * a placeholder view shown instead when there are none. onCreateView inflates the page and builds
 * rows from whatever TeacherDetail is already stored, and refresh stores a new one and rebuilds
 * the rows in place, so refresh needs the views found in onCreateView to exist first. Each row
 * fills in its name and school and a fixed subject label. It then styles three label-plus-value
 * lines, giving the label and the value separate colour spans. CaseAdapter builds the same row for
 * each list position when the cases are shown through an adapter.
 */
package com.android.belnotia.activity.fragmentpage;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.PullToZoomScrollViewEx;
import com.android.belnotia.entity.Case;
import com.android.belnotia.entity.TeacherDetail;

public class TeachingCaseFragment extends Fragment {
	/**
	 * Root view from onCreateView; refresh reaches the placeholder text view through it, so it
	 * must be set before refresh runs.
	 */
	View contentView;
	/**
	 * Last data passed to refresh, null until then; onCreateView and CaseAdapter both read their
	 * cases from it.
	 */
	TeacherDetail detail;
	CaseAdapter adapter;
	/**
	 * Container that receives one inflated row per case, in list order.
	 */
	LinearLayout teachCaseV;

	/**
	 * When detail was stored earlier, for example when the view is recreated after a refresh, the
	 * rows are rebuilt from it; otherwise only the placeholder shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("", "create case fragment");
		contentView = inflater.inflate(R.layout.fragment_teacher_cases, null);
		teachCaseV=(LinearLayout)contentView.findViewById(R.id.teacher_classic_caseV);
		
		// A null detail, a null list and an empty list all fall to the else branch and show the
		// placeholder.
		if (detail!=null&&detail.caseList!=null&&detail.caseList.size()>0) {
			for (Case c:detail.caseList) {
				View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_case_item,null);
				TextView name=(TextView)convertView.findViewById(R.id.teacher_profile_case_nameTv);
				TextView school=(TextView)convertView.findViewById(R.id.teacher_profile_case_schoolTv);
				TextView subject=(TextView)convertView.findViewById(R.id.teacher_profile_case_subjectTv);
				TextView message=(TextView)convertView.findViewById(R.id.teacher_profile_case_teachercommentTv);
				TextView oldScore=(TextView)convertView.findViewById(R.id.teacher_profile_case_oldscoreTv);
				TextView newScore=(TextView)convertView.findViewById(R.id.teacher_profile_case_newscoreTv);
				
				name.setText(c.title);
				subject.setText("辅导科目：初中英语");
				school.setText(c.school);
				// The label span covers [0, label length) and the value span covers the rest. The
				// label is 6 characters, so with SmallText "abc" the builder holds 9 characters
				// and the spans cover 0–6 and 6–9. A null SmallText is concatenated as the text
				// "null".
				SpannableStringBuilder style=new SpannableStringBuilder(" 教师寄语:"+c.SmallText);
				style.setSpan(new ForegroundColorSpan(0xfffb935f), 0,
						" 教师寄语:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(0xffa1a1a1), " 教师寄语:".length(),
						(" 教师寄语:"+c.SmallText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				message.setText(style);
				
				// Same split with an 8-character label: for OldResults "80" the builder holds 10
				// characters, and the spans cover 0–8 and 8–10.
				SpannableStringBuilder style1=new SpannableStringBuilder("隔壁老师来之前："+c.OldResults);
				style1.setSpan(new ForegroundColorSpan(0xff888888), 0,
						"隔壁老师来之前：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style1.setSpan(new ForegroundColorSpan(0xff007dd2), "隔壁老师来之前：".length(),
						("隔壁老师来之前："+c.OldResults).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				oldScore.setText(style1);
				
				// Same scheme for the later result; only the value colour differs from the line
				// above.
				SpannableStringBuilder style2=new SpannableStringBuilder("隔壁老师来之后："+c.NowResults);
				style2.setSpan(new ForegroundColorSpan(0xff888888), 0,
						"隔壁老师来之后：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style2.setSpan(new ForegroundColorSpan(0xffce0400), "隔壁老师来之后：".length(),
						("隔壁老师来之后："+c.NowResults).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newScore.setText(style2);
				
				teachCaseV.addView(convertView);
			}
			// The placeholder is hidden only after every row has been added.
			contentView.findViewById(R.id.teacher_noCaseTv).setVisibility(View.GONE);
		}else {
			contentView.findViewById(R.id.teacher_noCaseTv).setVisibility(View.VISIBLE);
		}
		
		return contentView;
	}
	/**
	 * Stores detail and rebuilds the rows in place. teachCaseV and contentView come from
	 * onCreateView, so this must not be called before the view exists. A null detail leaves both
	 * the stored data and the displayed rows unchanged.
	 */
	public void refresh(TeacherDetail detail,PullToZoomScrollViewEx scrollView) {
		if (detail!=null) {
			this.detail=detail;
			
			if (detail!=null&&detail.caseList!=null&&detail.caseList.size()>0) {
				// Clearing first keeps repeated refreshes from stacking duplicate rows. An empty
				// list clears them too, below.
				teachCaseV.removeAllViews();
				for (Case c:detail.caseList) {
					View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_case_item,null);
					TextView name=(TextView)convertView.findViewById(R.id.teacher_profile_case_nameTv);
					TextView school=(TextView)convertView.findViewById(R.id.teacher_profile_case_schoolTv);
					TextView subject=(TextView)convertView.findViewById(R.id.teacher_profile_case_subjectTv);
					TextView message=(TextView)convertView.findViewById(R.id.teacher_profile_case_teachercommentTv);
					TextView oldScore=(TextView)convertView.findViewById(R.id.teacher_profile_case_oldscoreTv);
					TextView newScore=(TextView)convertView.findViewById(R.id.teacher_profile_case_newscoreTv);
					
					name.setText(c.title);
					// The subject line is the same fixed text for every case and is not read from
					// Case.
					subject.setText("辅导科目：初中英语");
					school.setText(c.school);
					SpannableStringBuilder style=new SpannableStringBuilder(" 教师寄语:"+c.SmallText);
					style.setSpan(new ForegroundColorSpan(0xfffb935f), 0,
							" 教师寄语:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(0xffa1a1a1), " 教师寄语:".length(),
							(" 教师寄语:"+c.SmallText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					message.setText(style);
					
					SpannableStringBuilder style1=new SpannableStringBuilder("隔壁老师来之前："+c.OldResults);
					style1.setSpan(new ForegroundColorSpan(0xff888888), 0,
							"隔壁老师来之前：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style1.setSpan(new ForegroundColorSpan(0xff007dd2), "隔壁老师来之前：".length(),
							("隔壁老师来之前："+c.OldResults).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					oldScore.setText(style1);
					
					SpannableStringBuilder style2=new SpannableStringBuilder("隔壁老师来之后："+c.NowResults);
					style2.setSpan(new ForegroundColorSpan(0xff888888), 0,
							"隔壁老师来之后：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style2.setSpan(new ForegroundColorSpan(0xffce0400), "隔壁老师来之后：".length(),
							("隔壁老师来之后："+c.NowResults).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					newScore.setText(style2);
					
					teachCaseV.addView(convertView);
				}
				contentView.findViewById(R.id.teacher_noCaseTv).setVisibility(View.GONE);
			}else {
				teachCaseV.removeAllViews();
				// With no cases the container is left empty and the placeholder is shown in its
				// place.
				contentView.findViewById(R.id.teacher_noCaseTv).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Supplies one row per case in detail.caseList, using the same layout and styling as the loops
	 * above. detail and its list must be non-null before any adapter method is called.
	 */
	class CaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// The count comes straight from the list size, so an empty list yields no rows.
			return detail.caseList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// Every call inflates a new row; the recycled view passed in arg1 is not reused.
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_case_item,null);
			TextView name=(TextView)view.findViewById(R.id.teacher_profile_case_nameTv);
			TextView school=(TextView)view.findViewById(R.id.teacher_profile_case_schoolTv);
			TextView subject=(TextView)view.findViewById(R.id.teacher_profile_case_subjectTv);
			TextView message=(TextView)view.findViewById(R.id.teacher_profile_case_teachercommentTv);
			TextView oldScore=(TextView)view.findViewById(R.id.teacher_profile_case_oldscoreTv);
			TextView newScore=(TextView)view.findViewById(R.id.teacher_profile_case_newscoreTv);
			
			// Each field is read by position from detail.caseList, so position must stay below
			// getCount.
			name.setText(detail.caseList.get(position).title);
			subject.setText("辅导科目：初中英语");
			school.setText(detail.caseList.get(position).school);
			SpannableStringBuilder style=new SpannableStringBuilder(" 教师寄语:"+detail.caseList.get(position).SmallText);
			style.setSpan(new ForegroundColorSpan(0xfffb935f), 0,
					" 教师寄语:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(0xffa1a1a1), " 教师寄语:".length(),
					(" 教师寄语:"+detail.caseList.get(position).SmallText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			message.setText(style);
			
			SpannableStringBuilder style1=new SpannableStringBuilder("隔壁老师来之前："+detail.caseList.get(position).OldResults);
			style1.setSpan(new ForegroundColorSpan(0xff888888), 0,
					"隔壁老师来之前：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style1.setSpan(new ForegroundColorSpan(0xff007dd2), "隔壁老师来之前：".length(),
					("隔壁老师来之前："+detail.caseList.get(position).OldResults).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			oldScore.setText(style1);
			
			SpannableStringBuilder style2=new SpannableStringBuilder("隔壁老师来之后："+detail.caseList.get(position).NowResults);
			style2.setSpan(new ForegroundColorSpan(0xff888888), 0,
					"隔壁老师来之后：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style2.setSpan(new ForegroundColorSpan(0xffce0400), "隔壁老师来之后：".length(),
					("隔壁老师来之后："+detail.caseList.get(position).NowResults).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			newScore.setText(style2);
			
			return view;
		}

	}
}
