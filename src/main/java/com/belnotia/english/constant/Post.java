/*
 * Mutable record for one post, filled field by field by its users. The praise and comment counts,
 * type and the two flags start at zero or false, and the image and audio lists start empty, so
 * readers can iterate them without null checks.
 */
package com.belnotia.english.constant;

import com.belnotia.english.view.AudioViewLayout;

import java.util.ArrayList;
import java.util.List;

public class Post { //发帖
	public String userid;
	public String id;
	public String userImage;
	public String nationalityImg;
	public String userName;
	public String time;
	public String content;
	public String phone;
	public String activityName;
	public int praiseCount = 0;
	public int commentCount = 0;
	public String scene;
	public int listenCount;
	public int usefulCount;
	public boolean isRecommend;
	public int type = 0;
	public boolean isPraise = false;
	public boolean IsOnclick = false;
	public List<String> images = new ArrayList<String>();
	public List<AudioViewLayout.AudioInfo> audios = new ArrayList<AudioViewLayout.AudioInfo>();
}
