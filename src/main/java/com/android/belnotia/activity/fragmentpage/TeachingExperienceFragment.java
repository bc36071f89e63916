/*
 * Shows a teacher's taught subjects and dated experience entries as two collapsible sections of
 * inflated rows. Each section header toggles its container between hidden and shown, swaps the
 * arrow image and sends a message to the Handler given to setHandler, so setHandler has to be
 * called before a header is clicked. refresh stores the TeacherDetail, splits its Course string on
 * "/" into subjects and rebuilds both sections. onCreateView builds only from what was stored
 * earlier. ExperienceAdapter builds the same experience row per list position.
 */
package com.android.belnotia.activity.fragmentpage;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.PullToZoomScrollViewEx;
import com.android.belnotia.entity.Experience;
import com.android.belnotia.entity.TeacherDetail;

public class TeachingExperienceFragment extends Fragment {
	TeacherDetail detail;
	/**
	 * Arrow images for the subject and experience headers, switched whenever their sections change
	 * visibility.
	 */
	ImageView showOrHideSubImgV;
	ImageView showOrHideExImgV;
	/**
	 * Subjects split from detail.Course by refresh; null until then.
	 */
	String[] subjects;
	LinearLayout teachSubjectV,teachExprienceV,teachCommentV;
	/**
	 * Receives the collapse and expand messages; the click listeners call it without a null check.
	 */
	private Handler handler;
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	/**
	 * Builds rows only from data stored before the view existed, so a fragment that has not been
	 * refreshed yet shows empty sections.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("", "create experience fragment");
		View contentView = inflater.inflate(
				R.layout.fragment_teacher_experience, null);
		showOrHideSubImgV=(ImageView)contentView.findViewById(R.id.showOrHideSubImgV);
		showOrHideExImgV=(ImageView)contentView.findViewById(R.id.showOrHideExImgV);
		teachSubjectV=(LinearLayout)contentView.findViewById(R.id.teacher_experience_subjectsV);
		teachExprienceV=(LinearLayout)contentView.findViewById(R.id.teacher_experience_expriencesV);
		teachCommentV=(LinearLayout)contentView.findViewById(R.id.teacher_experience_commentsV);
		// the handler is told 0 when a section collapses and 1 when it expands
		contentView.findViewById(R.id.showOrHideSubV).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Visibility is the toggle state: a VISIBLE section collapses, while a GONE or
				// INVISIBLE one expands.
				if (teachSubjectV.getVisibility()==View.VISIBLE) {
					showOrHideSubImgV.setImageResource(R.drawable.show_detail_2x);
					teachSubjectV.setVisibility(View.GONE);
					handler.sendEmptyMessage(0);
				}else {
					showOrHideSubImgV.setImageResource(R.drawable.hide_detail_2x);
					teachSubjectV.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1);
				}
			}
		});
		contentView.findViewById(R.id.showOrHideExV).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (teachExprienceV.getVisibility()==View.VISIBLE) {
					showOrHideExImgV.setImageResource(R.drawable.show_detail_2x);
					teachExprienceV.setVisibility(View.GONE);
					handler.sendEmptyMessage(0);
				}else {
					showOrHideExImgV.setImageResource(R.drawable.hide_detail_2x);
					teachExprienceV.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1);
				}
			}
		});
		if (subjects!=null&&subjects.length>0) {
			for (String subject : subjects) {
				View v=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_experience_item,null);
				TextView tv=(TextView)v.findViewById(R.id.teacher_experience_subjectTv);
				tv.setText(subject);
				teachSubjectV.addView(v);
			}
		}
		if (detail!=null&&detail.experienceList!=null&&detail.experienceList.size()>0) {
			for (Experience e:detail.experienceList) {
				View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_experience,null);
				TextView time=(TextView)convertView.findViewById(R.id.teacher_profile_experience_timeTv);
				TextView content=(TextView)convertView.findViewById(R.id.teacher_profile_experience_contentTv);
				// For StartTime A and EndTime B the time line reads " A -- B", with a leading
				// space.
				time.setText(" "+e.StartTime+" -- "+e.EndTime);
				content.setText(e.SmallText);
				
				teachExprienceV.addView(convertView);
			}
		}
		return contentView;
	}
	/**
	 * Stores detail and rebuilds both sections. The containers come from onCreateView, so this
	 * must not run before the view exists. A null detail changes nothing.
	 */
	public void refresh(TeacherDetail detail,PullToZoomScrollViewEx mScrollView) {
		if (detail!=null) {
			this.detail=detail;
			// split reads "/" as a pattern with no special meaning and drops trailing empty
			// strings. "a/b/" gives two subjects, and an empty Course gives one empty subject row.
			subjects=detail.Course.split("/");
			if (subjects!=null&&subjects.length>0) {
				// Old subject rows are removed first, so repeated refreshes replace them rather
				// than adding more.
				teachSubjectV.removeAllViews();
				for (String subject : subjects) {
					View v=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_experience_item,null);
					TextView tv=(TextView)v.findViewById(R.id.teacher_experience_subjectTv);
					tv.setText(subject);
					teachSubjectV.addView(v);
				}
			}
			// Experience rows are cleared and rebuilt only when the new list has entries.
			if (detail!=null&&detail.experienceList!=null&&detail.experienceList.size()>0) {
				teachExprienceV.removeAllViews();
				for (Experience e:detail.experienceList) {
					View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_experience,null);
					TextView time=(TextView)convertView.findViewById(R.id.teacher_profile_experience_timeTv);
					TextView content=(TextView)convertView.findViewById(R.id.teacher_profile_experience_contentTv);
					time.setText(" "+e.StartTime+" -- "+e.EndTime);
					content.setText(e.SmallText);
					
					teachExprienceV.addView(convertView);
				}
			}
		}
	}
	/**
	 * Adapter form of the experience rows. getCount, getItem and getView all read
	 * detail.experienceList, so detail must already be set by refresh.
	 */
	class ExperienceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detail.experienceList.size();
		}

		@Override
		public Object getItem(int position) {
			return detail.experienceList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup parent) {
			// A new row is inflated for every position; the recycled view argument is not reused.
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_experience,null);
			TextView time=(TextView)view.findViewById(R.id.teacher_profile_experience_timeTv);
			TextView content=(TextView)view.findViewById(R.id.teacher_profile_experience_contentTv);
			time.setText(" "+detail.experienceList.get(position).StartTime+" -- "+detail.experienceList.get(position).EndTime);
			content.setText(detail.experienceList.get(position).SmallText);
			return view;
		}
		
	}
	/**
	 * Reports exactly one item, whatever the data, and inflates the comment row layout for it.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return 1;
		}

		@Override
		public Object getItem(int position) {
			
			return 1;
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.teacher_profile_comment,null);
			TextView nameTv=(TextView)view.findViewById(R.id.teacher_profile_comment_nameTv);
			TextView timeTv=(TextView)view.findViewById(R.id.teacher_profile_comment_timeTv);
			TextView contentTv=(TextView)view.findViewById(R.id.teacher_profile_comment_cotentTv);
			ImageView imgV=(ImageView)view.findViewById(R.id.teacher_profile_comment_imgV);
			return view;
		}
		
	}
}
