/*
 * Records microphone audio to a raw PCM file, plays it back, and converts it to an MP3 whose path
 * and length end up in the public audio field. record starts a RecordTask that streams 16-bit mono
 * 8000 Hz samples into audioFile until stop clears isRecording, while a Timer posts the elapsed
 * seconds to proHandler. saveFile encodes that file on a worker thread and reports through its
 * handler. PlayTask reads the same PCM file back through an AudioTrack.
 */
package com.garrozo.belnotia.util;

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

import com.android.belnotia.activity.view.AudioViewLayout;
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

/**
 * 录音播放及语音文件获取类 录音获取Androidmanifest的申明权限： >
 * <uses-permission android:name="android.permission.RECORD_AUDIO">
 * </uses-permission> >
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE">
 * </uses-permission> >
 * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE">
 * </uses-permission> 播放Androidmanifest的申明权限： >
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE">
 * </uses-permission> >
 * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE">
 * </uses-permission>
 */
public class RecordUtil {

	// 相关参数
	private int frequence = 8000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	// 录音对象
	private RecordTask recorder;
	// 播放对象
	private PlayTask player;
	// 录音文件
	private File audioFile;
	// 录音状态
	public boolean isRecording = false;
	// 播放状态
	public boolean isPlaying = false;
	// 录音是否完成
	public boolean complete = false;

	// 播放结束时调用的Handler
	private Handler handler;

	private Context context;

	// mp3文件播放
	private MediaPlayer mPlayer;
	// 保存后的语音文件信息
	public AudioViewLayout.AudioInfo audio;
	public static final int maxDuration = 120;
	/**
	 * Gets one empty message per second while recording, whose what value is the elapsed seconds.
	 */
	Handler proHandler;
	int duration = 0;
	Timer timer = new Timer();
	/**
	 * A TimerTask and a cancelled Timer can each be scheduled only once, so reset must run between
	 * recordings; otherwise schedule throws IllegalStateException, and the record task's catch
	 * logs it before any samples are read.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			++duration;
			proHandler.sendEmptyMessage(duration);
		}
	};

	public RecordUtil(Context cx) {
		context = cx;

		// mPlayer has no initializer, so each instance gets its own MediaPlayer, used here only to
		// measure saved MP3 length.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
	}

	public void reset() {
		duration = 0;
		timer.cancel();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				++duration;
				proHandler.sendEmptyMessage(duration);
			}
		};
	}

	/**
	 * 开始录音
	 */
	public void record(Handler handler) {
		// Later calls keep the first handler even when a different one is passed.
		if (proHandler == null)
			proHandler = handler;
		// The temporary PCM file is reused while it exists; FileOutputStream truncates it, so each
		// recording replaces the previous samples.
		if (audioFile == null || !audioFile.exists()) {
			File dcim = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/belnotia/cache/");
			if (!dcim.exists()) {
				dcim.mkdirs();
			}
			try {
				audioFile = File.createTempFile("recording", ".pcm", dcim);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		recorder = new RecordTask();
		recorder.execute();
	}

	/**
	 * 删除缓存目录下的语音文件
	 */
	public void deleteCache() {
		// Clears the PCM file, record.tmp and the saved MP3s alike, since all are written to this
		// directory.
		File dfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/belnotia/cache/");
		if (dfile.exists()) {
			File[] files = dfile.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 停止录音和播放
	 */
	public void stop() {
		// Only flips flags; the record and play loops see them on their next pass and finish on
		// their own threads.
		complete = true;
		isRecording = false;
		isPlaying = false;
	}

	/**
	 * 播放
	 */
	public void play() {
		player = new PlayTask();
		player.execute();
	}

	/**
	 * 保存录音文件
	 */
	public void saveFile(final Handler handler) {
		// Runs off the caller's thread because encoding and prepare block; results come back only
		// as messages: -1 when all three encoding attempts failed, 0 once audio is filled in.
		new Thread() {
			@Override
			public void run() {

				// The new object is visible before encoding finishes, so readers should wait for
				// message 0 before using its fields.
				audio = new AudioViewLayout.AudioInfo();
				try {
					Calendar c = Calendar.getInstance();
					// Calendar months are zero-based, so January appears as 0 in the name.
					String currentTime = String.valueOf(c.get(Calendar.YEAR))
							+ "-" + String.valueOf(c.get(Calendar.MONTH))
							+ "-" + String.valueOf(c.get(Calendar.DATE)) + "-"
							+ String.valueOf(c.get(Calendar.HOUR_OF_DAY))
							+ "-" + String.valueOf(c.get(Calendar.MINUTE))
							+ "-" + String.valueOf(c.get(Calendar.SECOND));
					FLameUtils lameUtils = new FLameUtils(1,
							frequence, 96);
					String savePath = Environment.getExternalStorageDirectory()
							+ "/belnotia/cache/record.tmp";
					File saveFile = new File(savePath);
					boolean success = lameUtils.raw2mp3(
							audioFile.getAbsolutePath(), savePath);
					// At most two retries after the first attempt, three tries in total.
					for (int i = 0; !success && i < 2; i++) {
						success = lameUtils.raw2mp3(audioFile.getAbsolutePath(),
								savePath);
					}
					if (!success) {
						handler.sendEmptyMessage(-1);
					} else {
						mPlayer.reset();
						mPlayer.setDataSource(savePath);
						mPlayer.prepare();
						// This local value is in milliseconds and shadows the seconds counter
						// field.
						int duration = mPlayer.getDuration();
						mPlayer.reset();
						// The file name ends with the millisecond length, so a 2500 ms clip ends
						// in _2500.mp3.
						new File(savePath)
								.renameTo(new File(Environment
										.getExternalStorageDirectory()
										+ "/belnotia/cache/"
										+ currentTime
										+ "_" + duration + ".mp3"));
						// Whole seconds, truncated: 2500 ms gives 2, and anything under 1000 ms,
						// which would give 0, is raised to 1.
						audio.duration = duration / 1000;
						if (duration < 1000)
							audio.duration = 1;
						audio.audioUrl = Environment
								.getExternalStorageDirectory()
								+ "/belnotia/cache/"
								+ currentTime
								+ "_"
								+ duration
								+ ".mp3";
						audio.isMyAudio = true;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception no handler message is sent.
					Log.e("", "save as mp3 error:" + e);
				}
			}
		}.start();
	}

	/**
	 * 设置播放结束时调用的Handler
	 * 
	 * @param h
	 */
	public void setHandler(Handler h) {
		this.handler = h;
	}

	/**
	 * 录音任务
	 */
	class RecordTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			isRecording = true;
			try {
				DataOutputStream dos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								audioFile))); // 建立一个可存取字节的文件
				int bufferSize = AudioRecord.getMinBufferSize(frequence,
						channelConfig, audioEncoding);
				AudioRecord recordInstance = new AudioRecord(
						MediaRecorder.AudioSource.MIC, frequence,
						channelConfig, audioEncoding, bufferSize);
				short[] buffer = new short[bufferSize];
				recordInstance.startRecording();
				int r = 0;
				// First tick after one second, then every second, so proHandler sees 1, 2, 3 while
				// recording runs.
				timer.schedule(task, 1000, 1000);
				while (isRecording) { // 录音中
					int bufferReadResult = recordInstance
							.read(buffer, 0, buffer.length);
					for (int i = 0; i < bufferReadResult; i++) {
						// Little-endian samples, as the mp3 encoder reads them and PlayTask reads them back.
						dos.writeShort(Short.reverseBytes(buffer[i]));
					}
					publishProgress(new Integer(r)); // 向UI传值
					r++; // 计数器自动加1
				}
				// Ends the second count at the same moment the sample loop ends.
				timer.cancel();
				recordInstance.stop();
				Log.v("The DOS available:", "::" + audioFile.length());
				dos.close();
			} catch (Exception e) {
				Log.e("", "record error:" + e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * 播放录音
	 */
	class PlayTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			isPlaying = true;

			int bufferSize = AudioTrack.getMinBufferSize(frequence,
					channelConfig, audioEncoding);

			short[] buffer = new short[bufferSize / 4];

			try {
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(
								new FileInputStream(audioFile)));

				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
						frequence, channelConfig, audioEncoding, bufferSize,
						AudioTrack.MODE_STREAM);

				track.play();

				// Stops at end of file or as soon as stop clears isPlaying.
				while (isPlaying && dis.available() > 0) {
					int i = 0;
					while (dis.available() > 0 && i < buffer.length) {
						// readShort reads big-endian, so swapping recovers the little-endian
						// samples RecordTask wrote.
						buffer[i] = Short.reverseBytes(dis.readShort());
						i++;
					}
					track.write(buffer, 0, buffer.length);
				}

				track.stop();
				dis.close();
				// Message 1 goes to the handler set by setHandler both at end of file and when
				// stop ended playback early.
				if (handler != null) {
					// 播放结束时候调用
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
}
