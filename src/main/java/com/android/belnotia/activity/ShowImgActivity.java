/*
 * Declares an activity whose onCreate only calls the base class and sets no layout.
 */
package com.android.belnotia.activity;

import android.app.Activity;
import android.os.Bundle;

public class ShowImgActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
