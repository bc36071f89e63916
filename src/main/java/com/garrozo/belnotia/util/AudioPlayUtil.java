/*
 * Plays one audio URL at a time through a single static MediaPlayer, created on the first play and
 * then reused; each play resets it, so a new clip cuts off the current one. The static listener is
 * read when playback ends.
 */
package com.garrozo.belnotia.util;

import android.media.MediaPlayer;

import com.android.belnotia.activity.view.AudioViewLayout;

public class AudioPlayUtil{

    private static MediaPlayer player;
    private static Listener listener;

    public static void play(AudioViewLayout.AudioInfo audio) {
        if(player ==null){
            player =new MediaPlayer();
        }
        try {
            player.reset();
            player.setDataSource(audio.audioUrl);
            // prepare is synchronous, so the calling thread waits while the source loads.
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(listener!=null){
                        listener.playComplete();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static interface Listener{
        public void playComplete();
    }

    public static void setListener(Listener listener1){
        listener = listener1;
    }
    /*停止播放*/
    public static void stop(){
        try{
            player.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
