/*
 * Plays the video at the launching intent's data URI through a VideoPlayer bound to the movie_view
 * layout. It applies the MediaStore orientation and finish-on-completion extras from the intent
 * and forwards pause and resume to the player.
 */
package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.lb.library.AndroidUtil;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.module.video.VideoPlayer;

public class VideoPlayerActivity extends BaseActivity
{
	private VideoPlayer videoPlayer;
	// 播放完成后是否退出该Activity
	private boolean finishOnCompletion;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_view);

		View rootView = findViewById(R.id.root);
		Intent intent = getIntent();
		// 初始化播放器
		videoPlayer = new VideoPlayer(rootView, this, intent.getData()) {
			@Override
			public void onPlaybackFinished()
			{
				// The field is read when playback ends, so the value set after construction
				// further down is the one used.
				if (finishOnCompletion)
				{
					AndroidUtil.end(VideoPlayerActivity.this);
				}
			}
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				return super.onError(mp, what, extra);
			}
		};

		// The orientation is changed only when the extra is present and differs from the current
		// request, which avoids a needless orientation request.
		if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION))
		{
			int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, -1);
			if (orientation != getRequestedOrientation())
			{
				setRequestedOrientation(orientation);
			}
		}
		// Defaults to true, so without this extra the activity ends once playback finishes.
		finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
	}

	@Override
	public void onPause()
	{
		// The player is paused before the activity's own pause handling runs.
		videoPlayer.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		videoPlayer.onResume();
		super.onResume();
	}

}
