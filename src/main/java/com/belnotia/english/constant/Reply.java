package com.belnotia.english.constant;

import com.belnotia.english.view.AudioViewLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Reply implements Serializable {//回复
	public String questionId;
	public String userid;
	public String id;
	public String userName;
	public String time;
	public String content;
	public String userImagePath;
	public List<AudioViewLayout.AudioInfo> audios = new ArrayList<AudioViewLayout.AudioInfo>();
	public int score;
	/**
	 * Replies count as graded unless this is cleared, and audios starts as an empty list.
	 */
	public boolean isGraded = true;
	public String repid;
	/** The post this reply is under, where the list that holds the reply brings it (my replies). */
	public Post post;

}
