package photo.view.hd.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import photo.view.hd.gallery.R;

/**
 * Plays a video in the movie_view layout's VideoView, with playback controls; keeps its place
 * across a pause.
 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Activity activity;
    private final VideoView videoView;
    private int position;

    public VideoPlayer(View root, Activity activity, Uri uri) {
        this.activity = activity;
        videoView = (VideoView) root.findViewById(R.id.surface_view);
        videoView.setMediaController(new MediaController(activity));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /** The video has played to its end. */
    public void onPlaybackFinished() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackFinished();
    }

    /** Tells that the video cannot be played and ends the playback. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(activity, R.string.video_err, Toast.LENGTH_SHORT).show();
        onPlaybackFinished();
        // True marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    public void onPause() {
        // Saved before pausing, so onResume can return to the same place.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onResume() {
        // Zero means nothing was played yet, so no seek is needed.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }
}
