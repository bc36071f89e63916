/*
 * Records microphone audio as raw 16-bit mono PCM at 8000 Hz into a temp file in the external
 * storage cache folder, plays that file back, and converts it to an mp3 whose name carries the
 * time and length. Recording and playback run on AsyncTasks that loop while the volatile
 * isRecording or isPlaying flag stays set, and stop() clears both flags to end them. A shared
 * Timer counts recording seconds into proHandler; because stop() cancels it, reset() must run
 * before the next record(). saveFile() fills audio on success and reports 0 or -1 to its handler.
 */
package com.belnotia.english.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.belnotia.english.view.AudioViewLayout;
import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RecordUtil {
	/**
	 * These flags are volatile because the caller's thread writes them while the background loops
	 * read them.
	 */
	public volatile boolean isRecording = false;
	public volatile boolean isPlaying = false;
	public boolean complete = false;
	private int frequence = 8000;
    private int channelConfig =AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding =AudioFormat.ENCODING_PCM_16BIT; 
	private File audioFile;
	/**
	 * Seconds recorded so far; the Timer thread increments it and reset() sets it back to zero.
	 */
	public int duration = 0;
	public AudioViewLayout.AudioInfo audio;
	
	Timer timer = new Timer();
	Handler proHandler;
	
	public static final int maxDuration = 120;
	
	/**
	 * Runs first one second after it is scheduled and then every second, sending the new count as
	 * the message's what, so 3 means three seconds recorded.
	 */
	TimerTask task = new TimerTask() {		
		@Override
		public void run()
		{
			duration ++;
			proHandler.sendEmptyMessage(duration);
		}
	};
	
	/**
	 * mPlayer is used only by saveFile, to measure the mp3's length.
	 */
	public RecordUtil(Context c)
	{
		this.context = c;
		if(mPlayer == null)
		{
			mPlayer = new MediaPlayer();
		}
	}
	
	/**
	 * 重置
	 */
	public void reset()
	{
		// A cancelled Timer cannot schedule again and a TimerTask can be scheduled only once, so
		// both are rebuilt. The temp audioFile is kept, and the next recording overwrites it.
		audio = null;
		duration = 0;
		timer.cancel();
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				duration ++;
				proHandler.sendEmptyMessage(duration);
			}
		};
	}
	
	/**
	 * 开始录音
	 * @param handler 更新进度
	 */
	public void record(Handler handler)
	{
		// Only the first handler given is kept; later calls keep sending progress to that one.
		if(proHandler == null)
		{
			proHandler = handler;
		}
		// The temp file is created once and reused while it exists, so deleteCache() forces a new
		// one. If creation fails, audioFile stays null and RecordTask only logs an error.
		if(audioFile == null || !audioFile.exists()) {				
			File fpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/belnotia/cache/");
			if(!fpath.exists())
			{
				fpath.mkdirs();				
			}	
				try {
					audioFile = File.createTempFile("recording", ".pcm",fpath);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Set here, before the task runs, so that a stop() before it starts ends it at once.
		isRecording = true;
		recorder = new RecordTask();
		recorder.execute();
	}
	
	/**
	 * Removes every file in the cache folder, including the temp PCM file and any saved mp3s.
	 */
	public void deleteCache(){
		File fpath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/belnotia/cache/");
		if (fpath.exists()) {
			File[] files = fpath.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}
	/**
	 * 停止录音
	 */
	public void stop()
	{
		// Only the flags and the timer change here: RecordTask leaves its loop after its current
		// read, and PlayTask stops at its next chunk.
		timer.cancel();
		complete = true;
		isRecording = false;
		isPlaying = false;
	}
	
	/**
	 * 播放声音
	 * @param h
	 */
	public void play(Handler h)
	{
		// Plays audioFile, so a recording must have been made first.
		isPlaying = true;
		playTask = new PlayTask(h);
		playTask.execute();
	}
	
	
	class RecordTask extends AsyncTask<Void, Integer, Void>{
        @Override
        protected Void doInBackground(Void... arg0) {        	
        	try {        		        
        		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
        		// The minimum size is in bytes but is used as the length of a short array, so each
        		// read may take up to that many samples.
        		int bufferSize = AudioRecord.getMinBufferSize(frequence,channelConfig,audioEncoding);
           	    AudioRecord record =new AudioRecord(MediaRecorder.AudioSource.MIC,frequence,channelConfig,audioEncoding,bufferSize);
           	    short[] buffer =new short[bufferSize];
           	    record.startRecording();
           	 // Ticks start only once the microphone is running. Scheduling a task that has already
           	 // been scheduled throws, which is why reset() builds a new one.
           	 timer.schedule(task, 1000, 1000);
           	    int r = 0; 
           	    while(isRecording){        	    	
           	        int bufferReadResult = record.read(buffer,0,buffer.length);
           	        for(int i = 0; i<bufferReadResult;i++){
           	            // Little-endian, as the mp3 encoder reads the samples and PlayTask reads
           	            // them back.
           	            dos.writeShort(Short.reverseBytes(buffer[i])); 
           	        }
           	        publishProgress(new Integer(r));
           	        r++;
           	    }
           	    timer.cancel();
           	    record.stop();
           	    Log.v("The DOS available:", "::"+audioFile.length());
           	    dos.close();           	    
        	}catch (Exception e) {
                Log.e("", "record error:" + e);
            }
			return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        	
        }

        @Override
        protected void onPostExecute(Void result) {
        	
        }

        @Override
        protected void onPreExecute() {
        }   
    }
	
	class PlayTask extends AsyncTask<Void, Integer, Void>{
		Handler progressHandler;
		
		public PlayTask(Handler h)
		{
			progressHandler = h;
		}
		
        @Override
        protected Void doInBackground(Void... arg0) {        	
    		int bufferSize = AudioTrack.getMinBufferSize(frequence,channelConfig, audioEncoding); 
    		// Each chunk holds a quarter of the byte minimum in samples; with a minimum of 1600
    		// bytes, a chunk is 400 samples, or 800 bytes.
    		short[] buffer = new short[bufferSize/4];    		
    		try { 
    		    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile))); 
    		    AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, frequence, channelConfig, audioEncoding, bufferSize, AudioTrack.MODE_STREAM); 
    		    track.play();
    		    // The first tick runs at once, so messages go 0, 1, 2 at one-second steps. The
    		    // task cancels its own timer at the first tick after isPlaying turns false.
    		    playTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {	
						if(!isPlaying)
						{
							playTimer.cancel();
						}
						else
						{
							progressHandler.sendEmptyMessage(elapsedSeconds);
							elapsedSeconds ++;
						}				
					}
				}, 0, 1000);
    		    while (dis.available() > 0) {
    		        // When isPlaying is cleared, the track stops here and the task returns without
    		        // sending the completion message.
    		        if(isPlaying)
    		        {
        		    	int i = 0; 
        		        while (dis.available() > 0 && i < buffer.length) { 
        		            buffer[i] = Short.reverseBytes(dis.readShort()); 
        		            i++; 
        		        }
        		        track.write(buffer, 0, buffer.length); 
    		        }
    		        else
    		        {
    		        	track.stop();
    		        	dis.close();
    		        	return null;
    		        }
    		    } 
    		    track.stop();
    		    playTimer.cancel();
    		    dis.close(); 
    		    // Only a playback that reaches the end of the file sends 1 to the handler given to
    		    // setHandler.
    		    if(handler != null)
    		    {
    		    	handler.sendEmptyMessage(1);
    		    }
    		} catch (Exception e) { 
    		} 
            return null;
        }
        /**
         * Each task has its own counter, so each play() counts from 0.
         */
        int elapsedSeconds = 0;
        Timer playTimer = new Timer();
        @Override
        protected void onPostExecute(Void result) {        	
        }

        @Override
        protected void onPreExecute() {
        }   
    }
	
	/**
	 * 保存为mp3文件
	 */
	public void saveFile(final Handler handler)
	{
		// audio is replaced at once, but its fields are filled only when both the conversion and
		// the rename succeed.
		audio = new AudioViewLayout.AudioInfo();
		new Thread()
		{
			@Override
			public void run() {
	        	try {     
	        		Calendar c = Calendar.getInstance();
					// Calendar.MONTH counts from 0, so the month part of the name runs from 0 to
					// 11.
					String currentTime = c.get(Calendar.YEAR) + "-"+c.get(Calendar.MONTH) + "-"+c.get(Calendar.DATE)+ "-"+c.get(Calendar.HOUR_OF_DAY)+ "-"+c.get(Calendar.MINUTE)+ "-"+c.get(Calendar.SECOND);
	        		
	        		FLameUtils lameUtils = new FLameUtils(1, frequence, 96);
	        		String filePath = Environment.getExternalStorageDirectory() + "/belnotia/cache/record.tmp";
	        		// There are up to three tries in all: the first call plus two retries, made
	        		// while count is 0 and then 1.
	        		boolean complete = lameUtils.raw2mp3(audioFile.getAbsolutePath(), filePath);
	        		int count = 0;
	        		while(!complete && count < 2)
	        		{
	        			complete = lameUtils.raw2mp3(audioFile.getAbsolutePath(), filePath);
	        			count ++;
	        		}
	        		if(!complete)
	        		{
	        			handler.sendEmptyMessage(-1);
	        			return;
	        		}
	        		
	        		count = 0;
	        		// The player is prepared only to read the mp3's length in milliseconds, and it
	        		// is reset again right after.
	        		mPlayer.reset();
	        		mPlayer.setDataSource(filePath);
	        		mPlayer.prepare();
	        		int durationMs = mPlayer.getDuration();
	        		mPlayer.reset();
	        		
	        		// With durationMs 5420, the file is named <time>_5420.mp3 in the same cache
	        		// folder.
	        		String path = Environment.getExternalStorageDirectory() + "/belnotia/cache/" + currentTime + "_" + durationMs + ".mp3";
	        		// The rename follows the same rule of up to three tries as the conversion.
	        		complete = (new File(filePath).renameTo(new File(path)));
	        		while(!complete && count < 2)
	        		{
	        			complete = (new File(filePath).renameTo(new File(path)));
	        			count ++;
	        		}
	        		if(!complete)
	        		{
	        			handler.sendEmptyMessage(-1);
	        			return;
	        		}
	        		
	        		// 毫秒换算为秒，四舍五入
	        		audio.duration = durationMs / 1000;
	        		// Rounds half up: 5420 ms gives 5 and 5600 ms gives 6.
	        		if(durationMs % 1000 >= 500)
	        		{
	        			audio.duration ++;
	        		}
	        		audio.audioUrl = path;
	        		audio.isMyAudio = false;
	        		// Success posts 0, and every failure path, including any exception, posts -1.
	        		handler.sendEmptyMessage(0);
	        	}catch (Exception e) {
	        		e.printStackTrace();
	                Log.e("", "save as mp3 error:" + e);
	                handler.sendEmptyMessage(-1);
	            }
			};
		}.start();
	}
	
	private MediaPlayer mPlayer;
	private PlayTask playTask;
	private RecordTask recorder;
	/**
	 * Set through setHandler and used only by PlayTask for its completion message; saveFile takes
	 * its own handler instead.
	 */
	private Handler handler;
	private Context context;
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
