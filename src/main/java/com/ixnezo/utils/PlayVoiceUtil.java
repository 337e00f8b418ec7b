/*
 * Plays a short alert: it always vibrates for the given milliseconds, and when the ringer mode is
 * 2 (AudioManager.RINGER_MODE_NORMAL) it also plays a raw sound resource at low volume. Each call
 * creates its own MediaPlayer, which one shared completion listener releases once playback ends.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayVoiceUtil {
    
    public static void PlayVoice(Context ctx,int Milliseconds,int resouceId){
        AudioManager audioManager1 = (AudioManager) ctx.getSystemService(ctx.AUDIO_SERVICE);
        if (audioManager1.getRingerMode() == 2) {
            VibratorUtil.Vibrate(ctx, Milliseconds);
            startMediaPlayer(ctx, resouceId);
        } else {
            VibratorUtil.Vibrate(ctx, Milliseconds);

        }
    }
    
    /**
     * Shared by all players; it releases each one when its sound finishes.
     */
    private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };
    
    private static void startMediaPlayer(Context ctx,int resourceId){
        MediaPlayer mMediaPlayer = null;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(
                    resourceId);
            try {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once the data source is set, and both channels play at
                // 10% volume.
                afd.close();
                mMediaPlayer.setVolume(0.10f, 0.10f);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                // If setup fails the player is released and nothing plays.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

}
