/*
 * Holds one reply to a question, tied to it by questionId, with an optional replyTo, text, and
 * audio and image lists that start empty rather than null.
 */
package com.android.belnotia.model;

import com.android.belnotia.activity.view.AudioViewLayout;

import java.util.ArrayList;
import java.util.List;

public class Reply {
    public String id;
    public String userImagePath;
    public String userName;
    public String time;
    public String questionId;
    public String replyTo;
    public String content;
    public List<AudioViewLayout.AudioInfo> audios=new ArrayList<>();
    public List<String> imgs=new ArrayList<>();
}
