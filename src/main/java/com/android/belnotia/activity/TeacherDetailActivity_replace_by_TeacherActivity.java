/*
 * Shows one teacher's profile and lets the user pick a course option and go on to book it.
 * onCreate reads the teacher id from the launching Intent, binds the static views, then queues a
 * GET request. When the request reports success, the handler reads the parsed TeacherDetail back
 * from the same request object and hands it to initView. initView fills the fixed text views and
 * rebuilds each dynamic section: experience, cases, photos, promises, news text and discipline
 * rows. A click on one of a discipline row's four option buttons records the choice in shared
 * fields, which the booking button reads to start OrderClassActivity.
 */
package com.android.belnotia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrozo.belnotia.util.ChangeViewSizeUtil;
import com.garrozo.belnotia.util.RelayoutViewTool;
import com.garrozo.belnotia.util.RemoteImageHelper;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.entity.Case;
import com.android.belnotia.entity.Discipline;
import com.android.belnotia.entity.Experience;
import com.android.belnotia.entity.TeacherDetail;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.GetTeacherDetailRequest;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherDetailActivity_replace_by_TeacherActivity extends BaseActivity {

	/**
	 * 教师Id key
	 */
	public static final String TEACHERDETAIL_KEY = "teacherdetailKey";
	DTextView return_dt;
	private DTextView smalltext, teacher_price;
	private DTextView teacher_name;
	private ImageView teacher_image;
	private DTextView studentNum_text, studentTime_text, studentPraise_text;

	private DTextView information_address, information_subject,
			information_way, information_area, information_education;
	private LinearLayout experienceLayout, caseLayout, photoLayout,
			promiseLayout, myclassLayout;

	/**
	 * Built from the application context in onCreate; addDiscipline, addCaeView and
	 * addExperienceView use it to inflate their row layouts.
	 */
	LayoutInflater mLayoutInflater;

	/**
	 * Stays null until the request succeeds and the handler stores the parsed result here.
	 */
	private TeacherDetail teacherDetail;

    /**
     * Maps each discipline's InfoId to four flags indexed by style (0 to 3). It stays null until
     * addDiscipline first runs. Every option click replaces the whole map with all-false arrays
     * before setting one flag, so at most one flag is true at a time.
     */
    private HashMap<String, boolean[]> DisciplineTag = null;
    /**
     * Index of the chosen option column, 0 to 3, and -1 until any option button is clicked; it is
     * passed on as the "style" extra.
     */
    private int style = -1;
    /**
     * Teacher id from the Intent, and 0 when the launching Intent carries no such extra.
     */
    int tid=0;
    /**
     * The discipline whose option button was clicked last, or null before any click.
     */
    Discipline tag=null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherdetail);
        // The inflater is fetched before getControl and before the request is queued, so it is
        // ready when initView builds rows from the response.
        mLayoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mQueue = getRequestQueue();
        tid =getIntent().getIntExtra(TEACHERDETAIL_KEY, 0);
		// Views are bound before the request is queued, so the fields are already set when the
		// response reaches initView.
		getControl();
		getStartUpData(tid);
        

	}
    /**
     * Returns true when any flag in any array of DisciplineTag is set, and false while the map is
     * still null, before the discipline rows are built.
     */
    private boolean isSelected(){
        boolean flag =false;
        if(DisciplineTag!=null){
            for(boolean[] values:DisciplineTag.values()){
                for(boolean value:values){
                    if(value==true){
                        flag =value;
                    }
                }
            }
        }
        return flag;
    }
	public void getControl() {
		return_dt=(DTextView)findViewById(R.id.return_dt);
		return_dt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		DButton searchBtn = (DButton) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ "40000-00000"));
                startActivity(intent);
            }
        });
        DButton loginBtn = (DButton) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is checked before the login state, so a logged-out user with
                // nothing selected sees only the course prompt.
                if(isSelected()==false){
                    Toast.makeText(getApplicationContext(),"请选择预约的课程",Toast.LENGTH_SHORT).show();
                }else{
                    if(!BelnotiaApplication.isLogin){
                        Toast.makeText(getApplicationContext(),"您尚未登录",Toast.LENGTH_SHORT).show();
                    }else {
                        // The booking screen receives the chosen discipline, the option index, the
                        // teacher id and the teacher's picture and name.
                        Intent in = new Intent(TeacherDetailActivity_replace_by_TeacherActivity.this,OrderClassActivity.class);
                        in.putExtra("Discipline",tag);
                        in.putExtra("style",style);
                        in.putExtra("tid",tid);
                        // teacherDetail is non-null here: a selection can only exist after
                        // addDiscipline ran, and that happens only inside initView after a
                        // successful load.
                        in.putExtra("userpic",teacherDetail.userpic);
                        in.putExtra("name",teacherDetail.name);
                        startActivity(in);
                    }
                }
            }
        });
		smalltext = (DTextView) findViewById(R.id.smalltext);
		teacher_price = (DTextView) findViewById(R.id.teacher_price);
		teacher_name = (DTextView) findViewById(R.id.teacher_name);
		teacher_image = (ImageView) findViewById(R.id.teacher_image);

		studentNum_text = (DTextView) findViewById(R.id.studentNum_text);
		studentTime_text = (DTextView) findViewById(R.id.studentTime_text);
		studentPraise_text = (DTextView) findViewById(R.id.studentPraise_text);

		information_address = (DTextView) findViewById(R.id.information_address);
		information_subject = (DTextView) findViewById(R.id.information_subject);
		information_way = (DTextView) findViewById(R.id.information_way);
		information_area = (DTextView) findViewById(R.id.information_area);
		information_education = (DTextView) findViewById(R.id.information_education);

		experienceLayout = (LinearLayout) findViewById(R.id.experienceLayout);
		caseLayout = (LinearLayout) findViewById(R.id.caseLayout);
		photoLayout = (LinearLayout) findViewById(R.id.photoLayout);
		promiseLayout = (LinearLayout) findViewById(R.id.promiseLayout);
        myclassLayout =(LinearLayout)findViewById(R.id.myclassLayout);
	}

	GetTeacherDetailRequest getTeacherDetailRequest;

	/**
	 * The request object is kept in a field because the handler later reads the parsed
	 * TeacherDetail from this same instance. If building or queuing the request throws, the
	 * exception is only printed and the screen keeps its empty views.
	 */
	private void getStartUpData(int tid) {
		getTeacherDetailRequest = new GetTeacherDetailRequest(tid);
		try {
			ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(
					Method.GET, getTeacherDetailRequest, handler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only GET_DATA_SUCCESS is handled. Any other message code is ignored, so a failed load leaves
	 * every view as the layout defines it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RequestArgs.GET_DATA_SUCCESS:
				teacherDetail = getTeacherDetailRequest.GetTeacherDetail();
				initView(teacherDetail);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Fills the header and information fields, then rebuilds every dynamic section from the given
	 * detail. Each add method clears its layout first, so calling this again replaces rows instead
	 * of appending them.
	 */
	public void initView(TeacherDetail teacherDetail) {
		RemoteImageHelper.loadImageToRound(teacher_image,
				teacherDetail.userpic, null);
		teacher_name.setText(teacherDetail.name);
		// An empty price leaves the price view blank. Otherwise the unit is appended, so "120"
		// shows as "120元/小时".
		if(teacherDetail.smallprice.equals("")){
        	teacher_price.setText("");
        }else {
            teacher_price.setText(teacherDetail.smallprice + "元/小时");
        }
		smalltext.setText(teacherDetail.smalltext);
		studentNum_text.setText(teacherDetail.studentnum);
		studentTime_text.setText(teacherDetail.hoursum);
		studentPraise_text.setText(teacherDetail.comment);
		information_address.setText("常住地区:" + teacherDetail.Address);
		information_subject.setText("教学科目:" + teacherDetail.Course);
		information_way.setText("授课方式:" + teacherDetail.Style);
		information_area.setText("授课区域:" + teacherDetail.Area);
		information_education.setText("最高学历:" + teacherDetail.Education);
		addExperienceView(experienceLayout, teacherDetail.experienceList);
		addCaeView(caseLayout, teacherDetail.caseList);
		addPhoto(photoLayout, teacherDetail.photoList);
		addPromise(promiseLayout, teacherDetail.PromiseList);
		addNewsText(teacherDetail.NewsText);
        addDiscipline(myclassLayout, teacherDetail.disciplineList);
	}
    /**
     * Builds the map only when it is null, with a fresh all-false boolean[4] for each discipline.
     * Disciplines that share an InfoId end up as a single entry, because put overwrites the
     * earlier array.
     */
    private void initDisciplineTag(ArrayList<Discipline> disciplineList){

        if(DisciplineTag==null){
            DisciplineTag=new HashMap<String,boolean[]>();
            for(Discipline discipline:disciplineList){
                boolean[] tag=new boolean[4];
                DisciplineTag.put(discipline.InfoId,tag);
            }
        }
    }
    /**
     * Holds the four option buttons of every discipline row. A click resets all of them to the
     * green background, so the highlight is exclusive across rows and not just within one row.
     */
    private ArrayList<DTextView> btnList=null;
    /**
     * Expects a non-null list. The list is final so that the click listeners can rebuild
     * DisciplineTag from it.
     */
    private void addDiscipline(LinearLayout DisciplineLayout, final ArrayList<Discipline> disciplineList){
        DisciplineLayout.removeAllViews();
        btnList=new ArrayList<DTextView>();
        // The flag map is created here only on the first call. Later calls keep the existing map,
        // so an earlier selection survives a refresh of the rows.
        initDisciplineTag(disciplineList);
        for(final Discipline discipline:disciplineList){
            View view =mLayoutInflater.inflate(R.layout.common_discipline, null);
            // Inflated rows are rescaled by the app's screen-width factor so they match the rest
            // of the scaled layout.
            RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
            DTextView title=(DTextView)view.findViewById(R.id.title);
            title.setText(discipline.title);

            DTextView lssm=(DTextView)view.findViewById(R.id.lssm);
            DTextView xssm=(DTextView)view.findViewById(R.id.xssm);
            DTextView xsdd=(DTextView)view.findViewById(R.id.xsdd);
            DTextView zxjx=(DTextView)view.findViewById(R.id.zxjx);

            lssm.setText(discipline.lssm);
            xssm.setText(discipline.xssm);
            xsdd.setText(discipline.xsdd);
            zxjx.setText(discipline.zxjx);
            DTextView lssmbtn = (DTextView)view.findViewById(R.id.lssmbtn);
            // Each button carries its own discipline as its tag, so the shared click code can find
            // which row was clicked.
            lssmbtn.setTag(discipline);
            DTextView xssmbtn = (DTextView)view.findViewById(R.id.xssmbtn);
            xssmbtn.setTag(discipline);
            DTextView xsddbtn = (DTextView)view.findViewById(R.id.xsddbtn);
            xsddbtn.setTag(discipline);
            DTextView zxjxbtn = (DTextView)view.findViewById(R.id.zxjxbtn);
            zxjxbtn.setTag(discipline);
            btnList.add(lssmbtn);
            btnList.add(xssmbtn);
            btnList.add(xsddbtn);
            btnList.add(zxjxbtn);
            lssmbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(DTextView dt:btnList){
                        dt.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_green));
                    }
                    v.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_red));
                    // Rebuilds the map and then sets one flag. For example, clicking this button
                    // on the row whose InfoId is "7" leaves the map entry for "7" as [true, false,
                    // false, false] with style 0, and every other entry all false.
                    tag=(Discipline)v.getTag();
                    DisciplineTag=null;
                    initDisciplineTag(disciplineList);
                    style=0;
                    DisciplineTag.get(tag.InfoId)[style]=true;

                }
            });
            xssmbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(DTextView dt:btnList){
                        dt.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_green));
                    }
                    v.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_red));
                    // Same steps as the first button, but with style 1, so the chosen row's flags
                    // become [false, true, false, false].
                    tag=(Discipline)v.getTag();
                    DisciplineTag=null;
                    initDisciplineTag(disciplineList);
                    style=1;
                    DisciplineTag.get(tag.InfoId)[style]=true;
                }
            });
            xsddbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(DTextView dt:btnList){
                        dt.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_green));
                    }
                    v.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_red));
                    // Same steps with style 2, which sets the third flag of the chosen row.
                    tag=(Discipline)v.getTag();
                    DisciplineTag=null;
                    initDisciplineTag(disciplineList);
                    style=2;
                    DisciplineTag.get(tag.InfoId)[style]=true;
                }
            });
            zxjxbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(DTextView dt:btnList){
                        dt.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_green));
                    }
                    v.setBackgroundDrawable(getActivityContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_up_red));
                    // Same steps with style 3, which sets the last flag; the clicked button is
                    // drawn with the up_red shape instead of the down_red one.
                    tag=(Discipline)v.getTag();
                    DisciplineTag=null;
                    initDisciplineTag(disciplineList);
                    style=3;
                    DisciplineTag.get(tag.InfoId)[style]=true;
                }
            });
            // Rows are added in list order, so the discipline order on screen matches
            // disciplineList.
            DisciplineLayout.addView(view);
        }
    }
    /**
     * Looks the view up in the activity layout instead of a parent row, because this text sits
     * directly in that layout.
     */
    private void addNewsText(String NewsTextStr) {

        DTextView NewsText = (DTextView)findViewById(R.id.NewsText);
        NewsText.setText(NewsTextStr);
    }

    /**
     * Adds one grey text view of size 16 per promise string, in list order. The list must be
     * non-null; an empty list just leaves the section with no rows.
     */
    private void addPromise(LinearLayout promiseLayout,
                            ArrayList<String> promiseList) {
        promiseLayout.removeAllViews();
        for (String promise : promiseList) {
            DTextView dt = new DTextView(getApplicationContext());
            dt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dt.setText(promise);
            dt.setTextSize(16);
            dt.setTextColor(getApplicationContext().getResources().getColor(
                    R.color.text_lightgrey));
            ChangeViewSizeUtil.getParams(dt, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 18, 0, 0, 0);
            promiseLayout.addView(dt);
        }
    }

    /**
     * Shows at most the first four photos; later entries are skipped. An empty or missing list
     * hides the whole photoView section.
     */
    private void addPhoto(LinearLayout photoLayout,
                          ArrayList<String> photoList) {
        photoLayout.removeAllViews();

        if (photoList == null || photoList.size() == 0) {
            findViewById(R.id.photoView).setVisibility(View.GONE);
            return;
        }
        // The loop walks the whole list, but only indices 0 to 3 create views.
        for (int i = 0; i < photoList.size(); i++) {
            if (i < 4) {
                ImageView image =new ImageView(getApplicationContext());
                image.setLayoutParams(new LinearLayout.LayoutParams(200,
                        200, 1));
                RemoteImageHelper.loadImage(image, photoList.get(i));
                ChangeViewSizeUtil.getParams(image, 80,
                        80, 0, 0, 0, 0);
                photoLayout.addView(image);
            }
        }
    }

	/**
	 * An empty or missing list hides the caseView section. Otherwise each case gets an inflated
	 * row, and its growth note is prefixed with "成长手记:".
	 */
	private void addCaeView(LinearLayout caseLayout, ArrayList<Case> caseList) {
		caseLayout.removeAllViews();
		if (caseList == null || caseList.size() == 0) {
			findViewById(R.id.caseView).setVisibility(View.GONE);
			return;
		}
		for (Case mCase : caseList) {
			View view = mLayoutInflater.inflate(R.layout.common_case, null);
            RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
            DTextView studentName = (DTextView) view
					.findViewById(R.id.studentName);
			DTextView studentGrade = (DTextView) view
					.findViewById(R.id.studentGrade);
			DTextView studentDiscipline = (DTextView) view
					.findViewById(R.id.studentDiscipline);
			DTextView studentschool = (DTextView) view
					.findViewById(R.id.studentschool);
			DTextView before = (DTextView) view.findViewById(R.id.before);
			DTextView after = (DTextView) view.findViewById(R.id.after);
			DTextView SmallText = (DTextView) view.findViewById(R.id.SmallText);
			studentDiscipline.setText(mCase.Discipline);
			studentGrade.setText(mCase.Grade);
			studentName.setText(mCase.title);
			studentschool.setText(mCase.school);
			before.setText(mCase.OldResults);
			after.setText(mCase.NowResults);
			SmallText.setText("成长手记:" + mCase.SmallText);
			caseLayout.addView(view);
		}
	}

	/**
	 * Adds one inflated row per experience. Unlike the case and photo sections, the section is
	 * never hidden, and the list must be non-null.
	 */
	private void addExperienceView(LinearLayout experienceLayout,
			ArrayList<Experience> ExperienceList) {
		experienceLayout.removeAllViews();
		for (Experience experience : ExperienceList) {
			View view = mLayoutInflater.inflate(R.layout.common_experience,
					null);
            RelayoutViewTool.relayoutViewWithScale(view, BelnotiaApplication.screenWidthScale);
            DTextView Experience_Time = (DTextView) view
					.findViewById(R.id.Experience_Time);
			DTextView Experience_SmallText = (DTextView) view
					.findViewById(R.id.Experience_SmallText);
			// The time range is the two fields joined by a dash, so a StartTime of "2010" and an
			// EndTime of "2014" show as "2010-2014".
			Experience_Time.setText(experience.StartTime + "-"
					+ experience.EndTime);
			// Two leading spaces indent the description text within its row.
			Experience_SmallText.setText("  " + experience.SmallText);
			experienceLayout.addView(view);
		}
	}

}
