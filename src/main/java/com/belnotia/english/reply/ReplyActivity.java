/*
 * Shows the conversation between one post's author and one replier as a chat list, and lets either
 * of the two send a text or a recorded voice reply. A timer refetches the thread every five
 * seconds on a background thread; getComments merges the JSON into the shared list through
 * parseJson, and handler then copies it into the adapter on the UI thread. The input bar is driven
 * by messages: changeInputHandler switches between text and voice mode, micHandler moves the
 * recorder through its four states, and saveHandler and releaseHandler report the results of
 * saving a clip and uploading a reply. QuestionDetailActivity.post and
 * QuestionDetailActivity.reply must be set before this activity starts, because setup reads them
 * at once.
 */
package com.belnotia.english.reply;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Post;
import com.belnotia.english.constant.Reply;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.postdetail.QuestionDetailActivity;
import com.belnotia.english.utils.AudioPlayUtil;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.RecordUtil;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.belnotia.english.view.AudioViewLayout.AudioInfo;
import com.belnotia.english.view.MListView;
import com.belnotia.english.view.MListView.Listen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyActivity extends Activity {

   
    private ImageView changeInputImgV;
    private MListView content;
    ProgressDialog dialog;
    InputMethodManager imm;
    /**
     * The adapter keeps its own copy of the rows, so clearing or rebuilding list on a background
     * thread does not change what is on screen until handler calls setContent.
     */
    private Adapter adapter = new Adapter();
    /**
     * The merged conversation, oldest message first. The polling and loading threads fill it while
     * holding its monitor, and the UI thread reads it when handler delivers.
     */
    List<Re> list = new ArrayList<ReplyActivity.Re>();
    TextView micPromptTv;
    /**
     * Gets recording progress from RecordUtil, with msg.what used as the elapsed seconds.
     */
    Handler proHandler = new Handler() {
        public void handleMessage(Message msg) {
            // When the maximum length is reached, the recording is stopped and saved exactly as if
            // the user had tapped stop. Message 2 shows the stop icon until saveHandler reports
            // back and moves the state to recorded.
            if (msg.what == RecordUtil.maxDuration) {
                Util.Toast.makeText(ReplyActivity.this, "录音最长120s",
                        Util.Toast.LENGTH_SHORT).show();
                dialog = new ProgressDialog(ReplyActivity.this);
                dialog.show();
                recordUtil.stop();
               
                recordUtil.saveFile(saveHandler);
                micHandler.sendEmptyMessage(2);
                
            }
            // For example, 37 with a maximum of 120 gives 37''/120''.
            micPromptTv.setText(msg.what + "''/" + RecordUtil.maxDuration + "''");
        };
    };
    /**
     * Switches the bottom bar between voice mode and text mode. It is created on the UI thread, so
     * any thread may send to it.
     */
    private Handler changeInputHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Voice mode: the text field is hidden, the record panel and its toggle are shown, and
            // the keyboard is closed.
            case 1:
                findViewById(R.id.bottomLayout).invalidate();
                changeInputImgV.setBackgroundResource(R.drawable.xiaojianpan);
                reply_contentEt.setVisibility(View.GONE);
                replyRecordV.setVisibility(View.VISIBLE);
                showOrHideMicImgV.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(reply_contentEt.getWindowToken(),
                        0);
                showOrHideMicImgV
                        .setBackgroundResource(R.drawable.hide_mic);

                break;
            // Text mode: the text field gets focus and the keyboard, and the whole voice panel is
            // hidden.
            case 2:
                findViewById(R.id.bottomLayout).invalidate();
                replyRecordV.setVisibility(View.GONE);
                reply_contentEt.setVisibility(View.VISIBLE);
                reply_contentEt.requestFocus();
                showOrHideMicImgV.setVisibility(View.GONE);
                imm.showSoftInput(reply_contentEt, 0);
                changeInputImgV.setBackgroundResource(R.drawable.yuyin_2x);
                break;
            // Only collapses the record panel. Voice mode stays on, so the toggle can open the
            // panel again.
            case 3:
                findViewById(R.id.bottomLayout).invalidate();
                replyRecordV.setVisibility(View.GONE);
                showOrHideMicImgV
                        .setBackgroundResource(R.drawable.show_mic);
                break;
            
            // Only closes the keyboard. It is used after a reply has been sent.
            case 4:
                imm.hideSoftInputFromWindow(reply_contentEt.getWindowToken(), 0);
                findViewById(R.id.bottomLayout).invalidate();
                break;   
            }
        };
    };
    private EditText reply_contentEt;
    /**
     * The draft being composed. The text watcher and the send click fill saytext, and a successful
     * save fills audio. back() and the send check both read it to decide whether anything is
     * pending.
     */
    private Re pendingReply = new Re();
    /**
     * Gets the result of recordUtil.saveFile. It first dismisses the progress dialog opened by
     * whichever path stopped the recording.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
            case -1:
                Util.Toast.makeText(ReplyActivity.this, "保存失败，请重试。",
                        Util.Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // A save can report success and still leave no clip, so that case is treated as a
                // failure and the state is left unchanged.
                if(recordUtil.audio == null){
                    Util.Toast.makeText(ReplyActivity.this, "保存失败，请重试。",
                            Util.Toast.LENGTH_SHORT).show();
                    return ;
                }
                micPromptTv.setText(recordUtil.audio.duration + "''/"
                        + RecordUtil.maxDuration + "''");
                pendingReply.audio = recordUtil.audio;
                micHandler.sendEmptyMessage(1);
                recordState = STATE_RECORDED;
                findViewById(R.id.bottomLayout).invalidate();
                break;
            }
        };
    };
    /**
     * True while the bar is in voice mode. It starts true to match the message 1 sent at the end
     * of initView, and the input toggle flips it.
     */
    boolean recording = true;
    private ImageView showOrHideMicImgV;
    /**
     * Moves the recorder UI between its states: 0 is init, 1 is recorded, 2 is playing, 3 is
     * recording. RecordUtil is also given this handler, so its own messages drive the same
     * changes.
     */
    private Handler micHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every change first stops any list audio and refreshes the rows, so the recorder and
            // the list never play at the same time.
            Util.stopPlaying();
            adapter.notifyDataSetChanged();
            switch (msg.what) {
            case 0:
                recordState = STATE_INIT;
                micPromptTv.setText("点击录音");
                resetRecordTv.setVisibility(View.INVISIBLE);
                recordImgV.setBackgroundResource(R.drawable.record_init);
                break;
            case 1:
                recordState = STATE_RECORDED;
                micPromptTv.setText(recordUtil.audio.duration + "''/"
                        + RecordUtil.maxDuration + "''");
                resetRecordTv.setVisibility(View.VISIBLE);
                recordImgV.setBackgroundResource(R.drawable.record_play);
                break;
            case 2:
                recordState = STATE_PLAYING;
                resetRecordTv.setVisibility(View.VISIBLE);
                recordImgV.setBackgroundResource(R.drawable.record_stop);
                break;
            case 3:
                recordState = STATE_RECORDING;
                micPromptTv.setText("0''/120''");
                resetRecordTv.setVisibility(View.INVISIBLE);
                recordImgV.setBackgroundResource(R.drawable.record_stop);
                break;
            }
        };
    };
    /**
     * Created lazily on the first tap on the record button. Paths that do not run before that tap
     * check it for null.
     */
    RecordUtil recordUtil;
    TextView resetRecordTv;
    ImageView recordImgV;
    /**
     * Holds one of the STATE_ values below. Both micHandler and the click handlers write it.
     */
    int recordState = 0;

    final int STATE_INIT = 0;
    final int STATE_RECORDING = 1;
    final int STATE_RECORDED = 2;

    final int STATE_PLAYING = 3;
    View replyV, replyRecordV;
    private Post post;
    private Reply reply;
    /**
     * Copied from the server's ispage flag and passed to the list as has-more.
     */
    boolean ispage = true;
    int page = 0;
    /**
     * Guard against overlapping fetches. It is reset on every path out of getComments.
     */
    boolean refreshing = false;
    Timer timer = new Timer();
    /**
     * Runs on the timer's own thread and does a full refresh, so it may call the network directly.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            getComments(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the same objects that QuestionDetailActivity holds, so a change made here,
        // such as to commentCount, shows there as well.
        post = QuestionDetailActivity.post;
        reply = QuestionDetailActivity.reply;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_comment);
        initView();
        // Polls at once and then every 5000 ms until onDestroy cancels the timer.
        timer.schedule(task, 0, 5000);
    }

    private void initView() {
       
        replyV = findViewById(R.id.reply_releaseV);
        replyRecordV = findViewById(R.id.reply_recordLayout);
        micPromptTv = (TextView) findViewById(R.id.reply_micPromptTv);
        resetRecordTv = (TextView) findViewById(R.id.reply_resetTv);
        recordImgV = (ImageView) findViewById(R.id.reply_record);
        
        findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
        findViewById(R.id.title_bar_left_menu).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        back();
                    }
                });
        String name1 = post.userName;
        // Names longer than six characters keep their first five and get "..". For example,
        // "abcdefgh" becomes "abcde..", while a six-character name is left whole.
        if (name1.length() > 6) {
            name1 = name1.substring(0,5)+"..";
        }
        String name2 = reply.userName;
        if (name2.length() > 6) {
            name2 = name2.substring(0,5)+"..";
        }
        String title = name1 + " 与 " + name2 + " 的对话";
        // If the nickname can't be read, for example when no user data is loaded, name stays null
        // and the default two-name title is kept.
        String name = null;
        try {
            name = MyApplication.mApplication.getData_user().get(0)
                    .get("Nickname").toString();
        } catch (Exception e2) {
        }
        // When the viewer is one of the two sides, the title becomes the other person's full name.
        if (name != null) {
            if (post.userName.equals(name)) {
                title = reply.userName;
            } else if (reply.userName.equals(name)) {
                title = post.userName;
            }
        }
        // The input bar is hidden by default and shown only to the post author or the replier. Any
        // failure reading the user's id keeps it hidden.
        findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        try {
            String userid = MyApplication.mApplication.getData_user().get(0)
                    .get("userid").toString();
            if(userid.equals(reply.userid)||userid.equals(post.userid)){
                  findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        ((TextView)findViewById(R.id.titles)).setText(title);
        content = (MListView) findViewById(R.id.content);
        content.init(this);
        content.setAdapter(adapter);
        content.setL(new Listen() {

            @Override
            public void load() {
                // Ignored until the first fetch has reached the screen. getComments(-1) works out
                // the page again from the list size, so the increment here is replaced.
                if(!first){
                   page++;
                   // the list calls this on the UI thread, where Android refuses network requests
                   new Thread(){
                       public void run() {
                           getComments(-1);
                       };
                   }.start();
                }
            }
        });

        showOrHideMicImgV = (ImageView) findViewById(R.id.reply_showOrHideMicImgV);
        changeInputImgV = (ImageView) findViewById(R.id.reply_changeInputImgV);
        reply_contentEt = (EditText) findViewById(R.id.replyEt);
        reply_contentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the field holds text, the voice toggle is hidden, so the user can't switch
                // to recording with unsent text. Clearing the field brings the toggle back.
                changeInputImgV.setVisibility(View.VISIBLE);
                if (s != null) {
                    pendingReply.saytext = s.toString();
                    if (pendingReply.saytext.length() > 0) {
                        changeInputImgV.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        changeInputImgV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaving voice mode throws away a recording that is still running. Otherwise it
                // only stops playback and puts back the prompt for the saved clip, if there is
                // one.
                if (recording) {
                    if (recordState == STATE_RECORDING) {
                        recordUtil.stop();
                        recordUtil.reset();
                        recordState = STATE_INIT;
                        micPromptTv.setText("点击录音");
                        recordImgV.setBackgroundResource(R.drawable.record_init);
                    } else {
                        // recordUtil is still null if the record button was never tapped.
                        if (recordUtil != null) {
                            recordUtil.stop();
                            if (recordUtil.audio != null) {
                                micPromptTv.setText(recordUtil.audio.duration
                                        + "''/" + RecordUtil.maxDuration + "''");
                            } else {
                                micPromptTv.setText("点击录音");
                            }
                        }
                    }
                    changeInputHandler.sendEmptyMessage(2);
                    recording = false;
                } else {
                    changeInputHandler.sendEmptyMessage(1);
                    recording = true;
                }
            }
        });
        showOrHideMicImgV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles the record panel without leaving voice mode.
                int isShow = replyRecordV.getVisibility();
                if (isShow == View.VISIBLE) {
                    changeInputHandler.sendEmptyMessage(3);
                } else {
                    changeInputHandler.sendEmptyMessage(1);
                }
            }
        });
        resetRecordTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Throws away the recorded clip. It stops both players, replaces the draft's audio
                // with a new AudioInfo, resets the recorder, and goes back to init.
                changeInputImgV.setVisibility(View.VISIBLE);
                AudioPlayUtil.stop();
                recordUtil.stop();
                pendingReply.audio = new AudioInfo();
                recordUtil.reset();

                micHandler.sendEmptyMessage(0);
            }
        });
        recordImgV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeInputImgV.setVisibility(View.INVISIBLE);
                Log.i("", "state = " + recordState);
                // The recorder is built on first use and reports its state changes to micHandler.
                if (recordUtil == null) {
                    recordUtil = new RecordUtil(ReplyActivity.this);
                    recordUtil.setHandler(micHandler);
                }
                // From init, a tap starts recording, with proHandler getting the progress ticks.
                if (recordState == STATE_INIT) {
                    recordUtil.reset();
                    recordUtil.record(proHandler);
                    micHandler.sendEmptyMessage(3);

                } else if (recordState == STATE_RECORDING) {
                    
                    // A recording whose duration is below 1 is thrown away and the state goes back
                    // to init.
                    if (recordUtil.duration < 1) {
                         MainActivity.mActivity.daojishi(recordImgV);
                        Util.Toast.makeText(ReplyActivity.this, "录音时间太短",
                                Util.Toast.LENGTH_SHORT).show();
                        micHandler.sendEmptyMessage(0);
                        recordUtil.stop();
                        recordUtil.reset();
                    } else {
                        // A longer recording is stopped and saved. The dialog stays up until
                        // saveHandler dismisses it.
                        dialog = new ProgressDialog(ReplyActivity.this);
                        dialog.show();
                        recordUtil.stop();
                        recordUtil.saveFile(saveHandler);
                        micHandler.sendEmptyMessage(2);
                    }

                } else if (recordState == STATE_RECORDED) {
                    // From recorded, a tap plays the clip back. List audio is stopped first, and
                    // the prompt counts the seconds played.
                    AudioPlayUtil.stop();

                    recordUtil.play(new Handler() {

                        public void handleMessage(android.os.Message msg) {
                            micPromptTv.setText(msg.what + "''/"
                                    + RecordUtil.maxDuration + "''");
                        }
                    });
                    micHandler.sendEmptyMessage(2);
                } else if (recordState == STATE_PLAYING) {
                    // From playing, a tap stops playback and goes back to recorded.
                    recordUtil.stop();
                    micHandler.sendEmptyMessage(1);
                }
            }
        });
        replyV.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View arg0) {
                // Sending needs a logged-in user with a nickname. Otherwise it opens Login, or it
                // only shows a hint and sends nothing.
                if (!MyApplication.mApplication.isIslogin()) {
                    Util.Toast.makeText(ReplyActivity.this, "请先登陆",
                            Util.Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ReplyActivity.this,
                            Login.class);
                    MyApplication.mApplication.setBack(13);
                    startActivity(intent);
                    return;
                }
                else if(TextUtils.isEmpty(MyApplication.mApplication.getData_user()
                        .get(0).get("Nickname").toString())){
                    Util.Toast.makeText(ReplyActivity.this, "请先到个人中心完善资料",
                            Util.Toast.LENGTH_SHORT).show();
                    return;
                }
                // The field is read again here, so the draft holds exactly what is shown at send
                // time.
                Editable e = reply_contentEt.getText();
                if(e != null){
                    pendingReply.saytext = e.toString();
                }
                // A reply needs an audio file or some text. Either one is enough.
                if (pendingReply.audio.audioUrl == null
                        && (pendingReply.saytext == null || pendingReply.saytext
                                .length() == 0)) {
                    Util.Toast.makeText(ReplyActivity.this, "请填写回复内容。",
                            Util.Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The dialog can be cancelled with back, but not by a touch outside.
                    // Cancelling it does not stop the upload.
                    pDialog = new ProgressDialog(ReplyActivity.this);
                    pDialog.setCancelable(true);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.show();
                    releaseReply();
                }
            }
        });
       changeInputHandler.sendEmptyMessage(1);
    }
    ProgressDialog pDialog;

    /**
     * Gets the upload result from releaseReply's thread and dismisses its dialog first.
     */
    Handler releaseHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (pDialog != null)
                pDialog.dismiss();
            switch (msg.what) {
            case -1:
                Util.Toast.makeText(ReplyActivity.this, "回复失败，请稍候重试。",
                        Util.Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // On success, the recorder UI goes back to init and the recorder's clip is
                // dropped, so the next reply starts empty.
                micHandler.sendEmptyMessage(0);
                recordState = STATE_INIT;

                if (recordUtil != null) {
                    recordUtil.stop();
                    recordUtil.audio = null;
                }

                imm.hideSoftInputFromWindow(reply_contentEt.getWindowToken(), 0);
                // This changes the shared Post object, so the detail screen's count goes up
                // without a refetch.
                post.commentCount++;

                // Clearing the field also fires the text watcher, which sets the draft text to
                // empty and shows the voice toggle again.
                reply_contentEt.setText("");
                 // A full refresh on a background thread, so the new message appears without
                 // waiting for the next timer tick.
                 new Thread(){
                    public void run() {
                        getComments(1);
                    };
                }.start();
                pendingReply.audio = new AudioInfo();
                pendingReply.saytext = "";
                changeInputHandler.sendEmptyMessage(3);
                changeInputHandler.sendEmptyMessage(4);
                Util.Toast.makeText(ReplyActivity.this, "回复成功。",
                        Util.Toast.LENGTH_SHORT).show();
                break;

            }
        };
    };

    /**
     * Uploads the draft on a new thread as a multipart POST and reports 0 or -1 to releaseHandler.
     */
    void releaseReply() {
        new Thread() {
            @Override
            public void run() {

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            "http://api.example/e/extend/android/?t=AddComment");

                    MultipartEntity reqEntity = new MultipartEntity();
                    // The audio is sent as a file part read from the local path that the recorder
                    // saved.
                    if (pendingReply.audio.audioUrl != null) {
                        FileBody file = new FileBody(new File(
                                pendingReply.audio.audioUrl));
                        reqEntity.addPart("audio[]", file);
                    }
                    if (pendingReply.saytext != null
                            && pendingReply.saytext.length() > 0) {
                        // The text is Base64-encoded from the platform default charset.
                        // Base64.DEFAULT adds line breaks, and these become part of the value.
                        StringBody descript = new StringBody(
                                Base64.encodeToString(pendingReply.saytext.getBytes(), Base64.DEFAULT));
                        reqEntity.addPart("saytext", descript);
                    }

                    // The token is sent Base64-encoded here, though getComments puts it raw in the
                    // query string.
                    StringBody token = new StringBody(Base64
                            .encodeToString(MyApplication.mApplication
                                    .getTokenuser().getBytes(), Base64.DEFAULT));
                    reqEntity.addPart("Token", token);
                    // Id names the post and RePid names the reply being talked about. Both come
                    // from the static objects read in onCreate.
                    StringBody id = new StringBody(post.id);
                    reqEntity.addPart("Id", id);
                    StringBody repid = new StringBody(reply.id);
                    reqEntity.addPart("RePid", repid);
                    httppost.setEntity(reqEntity);
                    String json = EntityUtils.toString(httpclient.execute(httppost).getEntity());
                    // Only an explicit Boolean TRUE counts as success. A null or false result from
                    // Myjson.jsonSccuess is reported as failure.
                    releaseHandler.sendEmptyMessage(Boolean.TRUE.equals(Myjson.jsonSccuess(json)) ? 0 : -1);
                    return;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only after one of the caught exceptions, because the success path
                // returns first.
                releaseHandler.sendEmptyMessage(-1);
            }
        }.start();
    }
    
    /**
     * True until the first fetch has been shown. It gates load-more and the first scroll to the
     * bottom.
     */
    boolean first = true;
    /**
     * Merges the server's "pls" array into list. Existing entries are kept, new ones are added
     * unless they repeat a timestamp, and then the timestamp display is worked out again.
     */
    private void parseJson(String json) throws Exception {
        List<Re> tmp = new ArrayList<Re>();
        // The old entries are copied in reverse, so reversing tmp again at the end puts them back
        // in order. The new entries go before them in reverse server order: existing [A,B] with
        // fetched [Y,X] gives [X,Y,A,B].
        if(list.size()!=0){
            for(int l = list.size() - 1;l>=0;l--){
                tmp.add(list.get(l));
            }
            list.clear();
        }
        JSONObject obj = new JSONObject(json);
        JSONArray children = obj.getJSONArray("pls");
        // getBoolean throws if the key is missing. getComments catches that, and the fetch is then
        // dropped.
        ispage = obj.getBoolean("ispage");
        if (children != null) {
            for (int index = 0; index < children.length(); index++) {
                JSONObject child = (JSONObject) children.get(index);
                Re q = new Re();
                q.plid = child.getString("plid");
                q.userid = child.getString("userid");
                q.userpic = child.getString("userpic");
                q.username = child.getString("username");
                q.saytext = child.getString("saytext");
                // The server sends seconds and the list keeps milliseconds.
                q.saytime = Long.parseLong(child.getString("saytime")) * 1000;
                
                try {
                    // The audio field holds a duration and a path split by '|'. For example,
                    // "12|/a.amr" gives duration 12 and audioUrl "/a.amr". A message with no audio
                    // key is left with its default AudioInfo by the catch.
                    String url = child.getString("audio");
                    AudioInfo info = q.audio;
                    info.audioUrl = url.substring(url.indexOf("|") + 1,
                            url.length());
                    info.duration = Integer.parseInt(url.substring(0,
                            url.indexOf("|")));
                    try {
                        info.isListened = child.getInt("IsPlay")==1;
                    } catch (Exception e) {
                    }
                    info.isMyAudio = false;
                   
                } catch (Exception e) {
                }
                // An existing entry may already have been made negative to hide its time, so the
                // match uses its absolute value. A message sharing a timestamp with one already
                // held is skipped.
                int i = 0;
                for(Re r:tmp){
                    if(Math.abs(r.saytime) == q.saytime){
                        break;
                    }i++;
                }
                // Only messages written by the post author or the replier are kept.
                if (i == tmp.size()&&( q.userid.equals(reply.userid)||q.userid.equals(post.userid))) {
                    tmp.add(q);
                }
            }
            long time = 0;
            if(tmp.size()>0){
                for(int s = tmp.size()-1;s>=0;s--){
                    list.add(tmp.get(s));
                }
            }
            // a negative saytime hides the timestamp of messages within 30 minutes of the last shown one
            for(int j = 0;j<list.size();j++){
                Re r = list.get(j);
                // Example: messages at 10:00, 10:10 and 10:40 show times at 10:00 and 10:40. 10:10
                // is not more than 30 minutes after 10:00, but 10:40 is more than 30 minutes after
                // the 10:00 that was last shown.
                if(time < Math.abs(r.saytime)-30*60*1000){
                    time = Math.abs(r.saytime); 
                }else{
                    r.saytime = -Math.abs(r.saytime);
                }
            }
        
        }
        
    }

    /**
     * Fetches the conversation and hands the result to handler. It is called from the timer thread
     * and from started threads, never on the UI thread, because it does network I/O. The method
     * lock serializes callers.
     */
    private synchronized void getComments(int type) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        synchronized(list){
            try {
               
                    String path;
                    // Full refresh: it asks page 0 for the current count plus 10 lines, so one
                    // request covers everything loaded and up to ten newer messages. For example,
                    // 25 loaded gives Line=35. The list is cleared, so the merge keeps nothing
                    // old.
                    if(type != -1){
                        path = "http://api.example/e/extend/android/?t=ShowReText&PlId="
                                +reply.id+"&Page=0&Line="+(list.size()+10);
                        list.clear();
                    }else{
                        // Load more: the page is the loaded count divided by 10, so 25 loaded asks
                        // for page 2 with 10 lines, and the results are merged with the existing
                        // list.
                        page = list.size()/10;
                        path = "http://api.example/e/extend/android/?t=ShowReText&PlId="
                                +reply.id+"&Page="+page+"&Line=10";
                    }               
                if(MyApplication.mApplication.isIslogin())
                    path+="&Token="+MyApplication.mApplication.getTokenuser();
                String json = Internet.getJson(path);
                Log.i("", "get reply json : " + json);
                // A reply without the "pls" key is dropped silently, with no message to handler.
                if (!json.contains("pls")) {
                    refreshing = false;
                    return;
                }
                parseJson(json);
                // page is set to -1 when the server says there is no more, but the next load-more
                // works it out again from the list size.
                if(!ispage)page = -1;
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            }
        }
        refreshing = false;
    }
    /**
     * Runs on the UI thread. On 0 it copies the merged list into the adapter. A -1 from a failed
     * fetch matches no case and changes nothing.
     */
    private Handler handler = new Handler(){
         public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
               
                // A fetch that has fewer entries than are already shown is not applied, so the
                // rows on screen never shrink.
                if(adapter.getCount()<=list.size()){
                    adapter.setContent(list);
                    // Only the first delivery scrolls to the newest message. This also turns on
                    // load-more.
                    if(first){
                        content.smoothScrollToPosition(adapter.getCount()-1);
                        first = false;
                    }
                }
                
                content.sethasmore(ispage);
                break;
            }
        };
    };

    /**
     * One chat message.
     */
    public static class Re {
        public String plid;
        public String repid;
        /**
         * In milliseconds. parseJson makes it negative to hide the time label, and getView shows a
         * time only when it is positive.
         */
        public long saytime;
        public String userid;
        public String userpic;
        public String username;
        public String saytext;
        /**
         * Always created, so parsing and getView can use audio without a null check. A non-null
         * audioUrl is what marks a voice message.
         */
        public AudioInfo audio = new AudioInfo();
        public int CommentFen;
    }

    /**
     * Asks before leaving with an unsent draft. The context passed in must be an Activity, because
     * confirming finishes it.
     */
    public static class BackDialog extends Dialog {
        Activity context;

        public BackDialog(Context context) {
            super(context);
            this.context = (Activity) context;
        }

        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.prompt_back);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // Confirming finishes the activity, and the draft is dropped without being
                    // sent.
                    context.finish();
                }
            });
        };
    }

    /**
     * Leaves at once when there is no draft text and no audio. Otherwise it asks first through
     * BackDialog.
     */
    private void back() {
        if (TextUtils.isEmpty(pendingReply.saytext)
                && pendingReply.audio.audioUrl == null) {
            finish();
        } else {
            BackDialog b = new BackDialog(ReplyActivity.this);
            b.setCancelable(true);
            b.setCanceledOnTouchOutside(true);
            b.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops list audio so playback does not go on after the screen is hidden.
        Util.stopPlaying();
    }

    @Override
    protected void onDestroy() {
        // Stops the five-second polling. A fetch thread that is already running still finishes.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Draws each message as a left or right chat bubble, with optional text and audio, and a time
     * label that is shown only when the stored timestamp is positive.
     */
    class Adapter extends BaseAdapter {

        private List<Re> items = new ArrayList<ReplyActivity.Re>();

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Replaces the whole copy and redraws. It is called only from handler on the UI thread.
         */
        public void setContent(List<Re> list) {
            items.clear();
            items.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Re re = items.get(position);
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so views are looked up only once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReplyActivity.this).inflate(
                        R.layout.reply_comment, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears any listener left by an earlier use of this recycled row.
            convertView.setOnClickListener(null);

            // True only when the viewer is the replier.
            boolean right = false;

            try {
                String userid = MyApplication.mApplication.getData_user()
                        .get(0).get("userid").toString();
                if (userid.equals(reply.userid)) {
                    right = true;
                }
            } catch (Exception e) {
            }

            // The right side shows the replier's messages when the replier is viewing, and the
            // post author's messages for anyone else.
            if ((!right && re.userid.equals(post.userid))
                    || (right && re.userid.equals(reply.userid))) {
                convertView.findViewById(R.id.left).setVisibility(View.GONE);
                convertView.findViewById(R.id.right)
                        .setVisibility(View.VISIBLE);
                if (re.audio.audioUrl != null) {
                    re.audio.isMyAudio = true;
                    holder.audio_r.setVisibility(View.VISIBLE);
                    holder.audio_r.setAudios(re.audio, false);
                    AudioInfo audio = re.audio;
                    // The row whose URL matches the clip playing now shows the playing state.
                    // Every other row is reset, which also clears state left on recycled views.
                    if (Util.audioPath != null
                            && audio.audioUrl.equals(Util.audioPath)) {
                        holder.audio_r.showPlaying(0);
                    } else {
                        holder.audio_r.stopLoading();
                    }
                    final AudioViewLayout layout = holder.audio_r;
                    holder.audio_r
                            .setListener(new AudioViewLayout.OnClickListener() {

                                @Override
                                public void clickAudio(AudioInfo audio) {
                                    // The first play of a clip is reported to the server and
                                    // marked locally, and refreshHandler redraws once the report
                                    // comes back.
                                    if (!audio.isListened) {
                                        Internet.listen(re.plid, refreshHandler);
                                        audio.isListened = true;
                                    }
                                    // The recorder is stopped, or its recording thrown away,
                                    // before list audio plays, so only one source is heard.
                                    if (recordState == STATE_PLAYING) {
                                        recordUtil.stop();
                                        micHandler.sendEmptyMessage(1);
                                    } else if (recordState == STATE_RECORDING) {
                                        micHandler.sendEmptyMessage(0);
                                        recordUtil.stop();
                                        recordUtil.reset();
                                    }
                                    Log.i("", "util audio path:"
                                            + Util.audioPath
                                            + "---click audio url:"
                                            + audio.audioUrl);
                                    // Tapping the clip that is playing stops it. Tapping any other
                                    // clip stops the current one and starts this one.
                                    // notifyDataSetChanged updates the indicators on all rows.
                                    if (Util.audioPath != null
                                            && Util.audioPath
                                                    .equals(audio.audioUrl)) {
                                        Util.stopPlaying();
                                        audio.isLoading = false;
                                        layout.stopPlay(-1);
                                        layout.stopLoading();
                                        notifyDataSetChanged();
                                    } else {
                                        audio.isLoading = true;
                                        layout.stopPlay(-1);
                                        layout.stopLoading();
                                        Util.stopPlaying();
                                        Util.playAudioPath(audio, layout);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                } else {
                    holder.audio_r.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(re.saytext)) {
                    holder.content_r.setVisibility(View.VISIBLE);
                    holder.content_r.setText(re.saytext);
                } else {
                    holder.content_r.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(re.userpic, holder.userimg_r);
            } else {
                convertView.findViewById(R.id.right).setVisibility(View.GONE);
                convertView.findViewById(R.id.left)
                        .setVisibility(View.VISIBLE);
                // The left side mirrors the right side, but it leaves isMyAudio as parseJson set
                // it.
                if (re.audio.audioUrl != null) {
                    holder.audio_l.setVisibility(View.VISIBLE);
                    holder.audio_l.setAudios(re.audio, false);
                    AudioInfo audio = re.audio;
                    if (Util.audioPath != null
                            && audio.audioUrl.equals(Util.audioPath)) {
                        holder.audio_l.showPlaying(0);
                    } else {
                        holder.audio_l.stopLoading();
                    }
                    final AudioViewLayout layout = holder.audio_l;
                    holder.audio_l
                            .setListener(new AudioViewLayout.OnClickListener() {

                                @Override
                                public void clickAudio(AudioInfo audio) {
                                    if (!audio.isListened) {
                                        Internet.listen(re.plid, refreshHandler);
                                        audio.isListened = true;
                                    }

                                    if (recordState == STATE_PLAYING) {
                                        recordUtil.stop();
                                        micHandler.sendEmptyMessage(1);
                                    } else if (recordState == STATE_RECORDING) {
                                        micHandler.sendEmptyMessage(0);
                                        recordUtil.stop();
                                        recordUtil.reset();
                                    }
                                    Log.i("", "util audio path:"
                                            + Util.audioPath
                                            + "---click audio url:"
                                            + audio.audioUrl);
                                    if (Util.audioPath != null
                                            && Util.audioPath
                                                    .equals(audio.audioUrl)) {
                                        Util.stopPlaying();
                                        audio.isLoading = false;
                                        layout.stopPlay(-1);
                                        layout.stopLoading();
                                        notifyDataSetChanged();
                                    } else {
                                        audio.isLoading = true;
                                        layout.stopPlay(-1);
                                        layout.stopLoading();
                                        Util.stopPlaying();
                                        Util.playAudioPath(audio, layout);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                } else {
                    holder.audio_l.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(re.saytext)) {
                    holder.content_l.setVisibility(View.VISIBLE);
                    holder.content_l.setText(re.saytext);
                } else {
                    holder.content_l.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(re.userpic, holder.userimg_l);
            }
            // A negative time means this message is within 30 minutes of the last shown time, so
            // its label is hidden.
            if(re.saytime>0){
                String time = DateFormat.format("MM-dd HH:mm:ss", re.saytime).toString();
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(time);
            }else{
                holder.time.setVisibility(View.GONE);
            }
           
            return convertView;
        }

        /**
         * Redraws the rows after a listen report, so the listened state is shown.
         */
        Handler refreshHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                notifyDataSetChanged();
            }

        };

        /**
         * Caches the views of both halves of one row layout.
         */
        class ViewHolder {
            ImageView userimg_l, userimg_r;
            TextView time;
            AudioViewLayout audio_l, audio_r;
            TextView content_l, content_r;

            /**
             * Both halves use the same child ids, so each lookup is made inside its own half.
             */
            public ViewHolder(View v) {
                time = (TextView) v.findViewById(R.id.time);
                View v_l = v.findViewById(R.id.left);
                View v_r = v.findViewById(R.id.right);

                userimg_l = (ImageView) v_l.findViewById(R.id.reply_userImgV);
                content_l = (TextView) v_l.findViewById(R.id.reply_contentTv);
                audio_l = (AudioViewLayout) v_l.findViewById(R.id.reply_audiosV);

                userimg_r = (ImageView) v_r.findViewById(R.id.reply_userImgV);
                
                content_r = (TextView) v_r.findViewById(R.id.reply_contentTv);
                audio_r = (AudioViewLayout) v_r.findViewById(R.id.reply_audiosV);

            }
        }

    }
}
