package com.prisario.photoeditor.videoeditor;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.IOException;

public class VideoUtils {
    /**
     * One retriever is shared by every caller and created lazily, so calls from different threads
     * use the same instance; getVideoInfo holds the class lock while it uses it.
     */
    public static MediaMetadataRetriever retriever = null;

    public static MediaMetadataRetriever getRetriever(){
        if(retriever == null){
            retriever = new MediaMetadataRetriever();
        }
        return retriever;
    }

    public static synchronized VideoClip getVideoInfo(Video video){
        if(video != null){
            MediaMetadataRetriever r = getRetriever();
            r.setDataSource(video.getPath());
            String rotationText = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            int rotation;
            // A missing or empty rotation tag counts as 0 degrees.
            if( rotationText == null || rotationText.equals("") ) {
                rotation = 0;
            } else {
                rotation = Integer.parseInt(rotationText);
            }

            //This is for checking the video width and height
            MediaPlayer mediaPlayer = new MediaPlayer();
            // If prepare fails the player is released and the error goes to the caller.
            try {
                mediaPlayer.setDataSource(video.getPath());
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                throw new IllegalStateException(e);
            }
            int width = mediaPlayer.getVideoWidth();
            int height = mediaPlayer.getVideoHeight();
            mediaPlayer.stop();
            mediaPlayer.release();

            return new VideoClip(width, height, rotation);
        }

        // A null video gives a 0x0 clip with no rotation.
        return new VideoClip(0,0,0);
    }

    /**
     * Formats whole seconds as HH:MM:SS, e.g. 3725 gives "01:02:05"; zero or negative gives
     * "00:00:00".
     */
    public static String formatTime(int value){
        if(value <= 0){
            return "00:00:00";
        }

        int hours = value /3600;
        int mins = value % 3600 / 60;
        int seconds = value - (hours * 3600) - (mins * 60);

        // Hours cannot fit two digits past 99, so anything from 360000 seconds up is capped at
        // "99:59:59".
        if(hours > 99){
            return "99:59:59";
        }

        return( padTwoDigits(hours) + ":" + padTwoDigits(mins) + ":" + padTwoDigits(seconds) );
    }

    public static String padTwoDigits(int value){
        // Only 0 to 9 get a leading zero; negatives and values of 10 or more are printed as they
        // are.
        return (value >=0) && (value < 10) ?  "0" + Integer.toString(value) : Integer.toString(value);
    }

}
