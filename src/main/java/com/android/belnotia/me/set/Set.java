/*
 * Settings screen that opens the about and feedback screens and shows and clears the size of the
 * belnotia folder on external storage. getFileSize sums file sizes recursively, FormetFileSize
 * turns the total into a short text, and deleteFileSize removes files recursively. init shows the
 * size when the screen opens. Tapping catch_set deletes the files, measures again and posts to
 * handler, which swaps the progress bar back for the size text.
 */
package com.android.belnotia.me.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.me.Myprogressdailog;

import java.io.File;
import java.text.DecimalFormat;

public class Set extends Activity implements View.OnClickListener {
	private ProgressBar pr2;
	private TextView catch_show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		init();
	}
	private void init() {
		TextView titles=(TextView) findViewById(R.id.titles);
		titles.setText("设置");
		ImageView titles_img=(ImageView) findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		LinearLayout about_set=(LinearLayout) findViewById(R.id.about_set);
		LinearLayout idea_set=(LinearLayout) findViewById(R.id.idea_set);
		about_set.setOnClickListener(this);
		idea_set.setOnClickListener(this);
		TextView catch_set=(TextView) findViewById(R.id.catch_set);
		catch_set.setOnClickListener(this);
	
		catch_show=(TextView) findViewById(R.id.catch_show);
		pr2=(ProgressBar) findViewById(R.id.progressBar_set);
		// If the folder is missing it is created and no size is shown; otherwise its total size is
		// displayed.
		File catchfile=new File(Environment.getExternalStorageDirectory()+"/belnotia");
		if (!catchfile.exists()) {
			catchfile.mkdir();
		} else {
			try {
				Long len = getFileSize(catchfile);
				String slenth=FormetFileSize(len);
				catch_show.setText(slenth);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	
	}
	/**
	 * Folders add only the sizes of what they contain. listFiles returns null for a missing or
	 * unreadable path, which throws here, and every caller catches Exception.
	 */
	public long getFileSize(File f) throws Exception 
	{
	 long size = 0;
	 File flist[] = f.listFiles();
	 for (int i = 0; i < flist.length; i++) 
	 {
	  if (flist[i].isDirectory()) 
	  {
	   size = size + getFileSize(flist[i]);
	  } 
	  else 
	  {
	   size = size + flist[i].length();
	  }
	 }
	 return size;
	}
	/*递归删除目录下的所有文件
	*param方法参数为要清空的目录
	*/
	public void deleteFileSize(File f) throws Exception
	{    
	    // Only files are deleted; subfolders are emptied but left in place.
	    File flist[] = f.listFiles();
	       for(int i = 0; i < flist.length;i++)
	         {   
	            if(flist[i].isDirectory())
	              {
	            	deleteFileSize(flist[i]);
	              }
	            else
	              {
	           flist[i].delete();
	              }  
	          }
	     }
	/*
	* 转换文件大小
	* */
	public String FormetFileSize(long fileS) 
	{
		// Steps are powers of 1024 with one decimal place: 1536 gives 1.5K, 500 gives 500.0B, and
		// 3145728 gives 3.0M.
		DecimalFormat df = new DecimalFormat("#0.0");
		String fileSizeString = "";
		if (fileS < 1024) 
		{
			fileSizeString = df.format((double) fileS) + "B";
		} 
		else if (fileS < 1048576) 
		{
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} 
		else if (fileS < 1073741824) 
		{
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} 
		else 
		{
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.about_set:
			Intent about=new Intent(this,About_we.class);
			startActivity(about);
		break;
		case R.id.idea_set:
			Intent idea=new Intent(this,Idea.class);
			startActivity(idea);
			break;
		case R.id.titles_img:
			finish();
			break;
		case R.id.catch_set:
			// The progress bar replaces the size text while clearing runs; handler swaps them
			// back.
			pr2.setVisibility(View.VISIBLE);
			catch_show.setVisibility(View.INVISIBLE);
		 File catchfile=new File(Environment.getExternalStorageDirectory()+"/belnotia");
			if (catchfile.exists()) {
				try {
					deleteFileSize(catchfile);
					// deleteOnExit only marks the top folder for removal when the VM exits, so it
					// still exists when it is measured again below.
					catchfile.deleteOnExit();
					handler.sendEmptyMessage(0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			
			}
			try {
				// Runs even when the folder was missing, in which case getFileSize throws and the
				// old text stays.
				Long len = getFileSize(catchfile);
				String slenth=FormetFileSize(len);
				catch_show.setText(slenth);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
	}
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 // Blocks the handler's thread for one second so the progress bar stays visible before
			 // the size text returns.
			 SystemClock.sleep(1000);
				pr2.setVisibility(View.INVISIBLE);
				catch_show.setVisibility(View.VISIBLE);
		};
	};
	private Myprogressdailog pr;
}
