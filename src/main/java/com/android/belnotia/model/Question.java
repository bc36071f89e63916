/*
 * Holds one posted question: its author, time, text, attached image URLs and audio clips, the
 * comment count and whether the viewer follows it.
 */
package com.android.belnotia.model;

import com.android.belnotia.activity.view.AudioViewLayout;

import java.util.ArrayList;
import java.util.List;

public class Question {
	/**
	 * Every new instance starts with ttid 5.
	 */
	public int ttid=5;
    public String id;
    public String userImage;
    public String userName;
    public String time;
    public String sort;
    public String content;
    /**
     * Both attachment lists start empty rather than null, so callers can add to them without a
     * check.
     */
    public List<String> questionImageUrl= new ArrayList<String>();
    public List<AudioViewLayout.AudioInfo> questionAudio=new ArrayList<AudioViewLayout.AudioInfo>();
    public int commentCount;
    public boolean isAttention;
}
