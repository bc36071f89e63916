/*
 * A one-button alert with a fixed message about the code that was sent.
 */
package com.android.belnotia.me.safeset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that the server has sent the SMS verification code.
 */
public class MyDialog extends AlertDialog {

	public MyDialog(Context context) {
		super(context);
		setMessage("验证码已发送，请注意查收短信");
		// The positive button only dismisses the dialog; nothing else reacts to it.
		setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
