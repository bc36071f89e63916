/*
 * Plays one audio clip at a time through a single shared MediaPlayer, and tells one shared
 * listener when a clip finishes or fails to start.
 */
package com.belnotia.english.utils;

import android.media.MediaPlayer;

import com.belnotia.english.view.AudioViewLayout;

public class AudioPlayUtil {
	private static Listener listener;
	
	private static MediaPlayer player;
	
	public static void play(AudioViewLayout.AudioInfo audio)
	{
		
		if(player == null)
		{
			player = new MediaPlayer();
		}
		
		try{
			// Resetting lets the same player take a new source even while a clip is still playing,
			// which stops that clip.
			player.reset();
			player.setDataSource(audio.audioUrl);
			// prepare() is synchronous, so the calling thread waits while the source loads.
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					if(listener != null)
					{
						listener.playComplete();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			// A clip that cannot be played ends at once, so the caller still hears of its end.
			if(listener != null)
			{
				listener.playComplete();
			}
		}
	}
	
	public static void setListener(Listener l)
	{
		listener = l;
	}
	
	public static void stop()
	{
		// Exceptions are swallowed here, including the case where play has never run and player is
		// still null.
		try{
			player.stop();
		}catch(Exception e){
			
		}
	}
	
	public interface Listener
	{
		void playComplete();
	}
}
