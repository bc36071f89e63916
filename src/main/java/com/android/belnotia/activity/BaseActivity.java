/*
 * Base for the app's screens. It rescales every content view by the screen-width scale, reports
 * resume and pause to the analytics library, and offers shared helpers for titles, toasts, dialing
 * and the SD card check. One cached progress dialog is driven by the startProgressBar overloads:
 * they store the message and the thread or AsyncTask in fields that onCreateDialog reads when it
 * builds the dialog. closeProgressBar removes the dialog, so the next show rebuilds it with the
 * current values. showOnKeyDown turns back presses into a press-twice-to-exit gesture, and
 * getMessage checks a phone number before queueing a GetMessageRequestArgs request whose result
 * goes to the caller's handler.
 */
package com.android.belnotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.garrozo.belnotia.util.ViewTreeObserverForMeasure;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.GetMessageRequestArgs;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends CommonActivity {

    public static final int PLAYTYPE_DOUBLECOLORBALL = 10000;
    public static final int PLAYTYPE_BIGLOTTERY = 2000;
    public static final int PLAYTYPE_ROWFIVE = 2001;
    public static final int PLAYTYPE_ROWSEVEN = 2002;
    public static final int PLAYTYPE_ROWTHREE = 2003;
    public static final int PLAYTYPE_3D = 2004;
    public static final int PLAYTYPE_TOTO9 = 3000;
    public static final int PLAYTYPE_TOTO14 = 3001;

    public static Context context;
    /**
     * Read once when the activity is constructed; setContentView applies it to every layout.
     */
    protected float scale = BelnotiaApplication.screenWidthScale;
    protected Thread thread;
    private ProgressDialog progressDialog_Pop;
    private boolean showProgressBar = false;
    protected int message_baseActivity;
    protected String phone_message_baseActivity;
    public static final int COMMON_DIALOG_IDENTITY = 1022;
    public static final int COMMON_DIALOG_IDENTITY_ = 10220;
    public static final int COMMON_DIALOG_IDENTITY_POP = 1023;
    GetMessageRequestArgs requestArgs;
    private boolean isShowOnKeyDown = false;
    public boolean isLodingAlipay = false;
    public boolean isbeting = false;
    public Dialog dialog = null;
    private AsyncTask asyncTask = null;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    protected void toPhoneService(String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(it);
    }

    public static Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates without a parent so the tree passes through setContentView(View) and gets rescaled
     * like any view passed in directly.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // The view is rescaled before it is attached, so every screen's layout is sized by the
        // width scale.
        RelayoutViewTool.relayoutViewWithScale(view, scale);
        super.setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        //　友盟
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics library sees each period this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        //　友盟
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs a layout with a DTextView of id title_DText already set; otherwise the lookup returns
     * null and setText throws.
     */
    protected void setTitleStr(String str) {
        DTextView title = (DTextView) findViewById(R.id.title_DText);
        title.setText(str);
    }

    /**
     * Climbs at most one level, unlike getTopActivity, which follows the whole parent chain;
     * dialogs are built on this activity, so an embedded activity shows them through its parent.
     */
    public Activity getActivityParent() {
        return getParent() != null ? getParent() : this;
    }

    public Activity getTopActivity() {
        Activity activity = this;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or a missing card gives false.
     */
    public boolean ExistSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    //	获取activity的topActivity
    public static Activity getTopActivity(Activity startActivity) {
        Activity topActivity = startActivity;
        while (topActivity.getParent() != null) {
            topActivity = topActivity.getParent();
        }
        return topActivity;
    }

    /**
     * Clears any string message, so the resource id is the text onCreateDialog shows.
     */
    public synchronized void startProgressBar(int message, Thread thread) {
        message_baseActivity = message;
        phone_message_baseActivity = null;
        this.thread = thread;
        showProgressBar = true;
        showDialog(COMMON_DIALOG_IDENTITY);
    }

    /**
     * Leaves the message fields as the last call set them, so a rebuilt dialog can show an earlier
     * message instead of the default.
     */
    public synchronized void startProgressBar() {
        showProgressBar = true;
        showDialog(COMMON_DIALOG_IDENTITY);
    }

    public synchronized void startProgressBar(String message, Thread thread) {
        phone_message_baseActivity = message;
        this.thread = thread;
        showProgressBar = true;
        showDialog(COMMON_DIALOG_IDENTITY);
    }

    /**
     * The string overloads do not reset message_baseActivity, but a non-null string wins in
     * onCreateDialog anyway.
     */
    public synchronized void startProgressBar(String message, AsyncTask async) {
        phone_message_baseActivity = message;
        this.asyncTask = async;
        showProgressBar = true;
        showDialog(COMMON_DIALOG_IDENTITY);
    }

    public synchronized boolean closeProgressBar() {
        try {
            // removeDialog drops the cached dialog, unlike dismissDialog, so the next showDialog
            // calls onCreateDialog again with the current message and task; any exception here is
            // ignored.
            removeDialog(COMMON_DIALOG_IDENTITY);
        } catch (Exception e) {
        }

        // Returns true only when this call turns the flag off; two calls in a row give true, then
        // false.
        boolean b = false;
        if (showProgressBar == true) {
            showProgressBar = false;
            b = true;
        }
        return b;
    }

    /**
     * Creates and shows the spinner only while the field is null; later calls do nothing.
     */
    public synchronized void startProgressBar_Pop() {
        if (progressDialog_Pop == null) {
            progressDialog_Pop = new ProgressDialog(getActivityParent());
            progressDialog_Pop.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog_Pop.show();
        }
    }

    /**
     * Cancels the spinner if it exists and returns false in every case.
     */
    public synchronized boolean closeProgressBar_Pop() {
        if (progressDialog_Pop == null) {
        } else {
            progressDialog_Pop.cancel();
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case COMMON_DIALOG_IDENTITY:
                ProgressDialog progressDialog = new ProgressDialog(
                        getActivityParent());
                dialog = progressDialog;
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Message precedence: an explicit string first, then a non-zero string resource
                // id, then the default text.
                if (phone_message_baseActivity != null) {
                    progressDialog.setMessage(phone_message_baseActivity);
                } else if (message_baseActivity != 0) {
                    progressDialog.setMessage(getString(message_baseActivity));
                } else {
                    progressDialog.setMessage("请稍等....");
                }
                progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
                // With cancel disabled, back acts only through this listener. It closes the dialog
                // and stops the stored thread or task unless isLodingAlipay or isbeting is set; in
                // that case it returns false and back is ignored.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean returnKey = false;

                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                !isLodingAlipay && !isbeting) {
                            returnKey = true;
                            closeProgressBar();
                            // interrupt only sets the thread's interrupt status; the running code
                            // has to check it to actually stop.
                            if (thread != null && thread.isAlive()) {
                                thread.interrupt();
                            }
                            if (asyncTask != null) {
                                // cancel(true) also interrupts the task's worker thread if the
                                // task is running.
                                asyncTask.cancel(true);
                            }
                        }
                        return returnKey;
                    }
                });
                break;
            default:
                // Other ids go to the platform, which returns null for ids it does not know.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Turns on the double-back exit in onKeyDown; nothing in this class turns it off again.
     */
    protected void showOnKeyDown() {
        isShowOnKeyDown = true;
    }

    private long firstTime = 0;

    protected void setLodingAlipay(boolean tag) {
        isLodingAlipay = tag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from a held key. Example: a first press at 10000
        // ms with firstTime 0 gives a gap above 2000, so a toast shows and firstTime becomes
        // 10000; a second press at 11500 gives 1500 and exits the process.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && isShowOnKeyDown) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(getActivityContext(), "再按一次退出程序...",
                        Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
                return true;
            } else { // 两次按键小于2秒时，退出应用
                // Notifies the analytics library before System.exit ends the process.
                MobclickAgent.onKillProcess(this);
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every id must exist in the current layout, or findViewById returns null and adding the
     * pre-draw listener throws.
     */
    protected void setViewSize(int[] adjustViewIdArr) {
        int viewNum = adjustViewIdArr.length;
        for (int i = 0; i < viewNum; i++) {
            View pView = findViewById(adjustViewIdArr[i]);
            pView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserverForMeasure(pView));
        }
    }

    public Context getActivityContext() {
        return this;
    }

    // Toast 提示
    public void toastMessage(String str) {
        Toast.makeText(getActivityContext(), str, Toast.LENGTH_SHORT).show();
    }

    public void getMessage(String account, String type, Handler mHandler) {
        // account must be non-null, since equals is called on it, and only exactly 11 characters
        // pass; a 10-character entry gives the wrong-number toast.
        if (!account.equals("") && account.length() == 11) {

            // The progress dialog is shown before the request is queued, and nothing in this
            // method closes it.
            startProgressBar();
            requestArgs = new GetMessageRequestArgs(account, type);
            try {
                // The response is delivered through mHandler; an exception while building or
                // queueing the request is only printed, and the progress dialog stays up.
                ArgsJsonObjectRequest sr = new ArgsJsonObjectRequest(
                        Request.Method.GET, requestArgs, mHandler);
                mQueue.add(sr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (account.equals("")) {
            Toast.makeText(this.getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }
}
