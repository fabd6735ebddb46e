/*
 * Lets the user trim one video. The intent's data path is looked up in the media store, the video
 * plays on a SurfaceView scaled to its aspect ratio, and a RangeBar with 100 ticks picks the kept
 * range, stored as percentages in startProgress and endProgress. Player setup waits for
 * surfaceCreated, which also starts ThumbnailTask for the bar's background while three dots
 * animate. Range changes pause playback and queue seeks on a single-thread executor, and a 100 ms
 * loop mirrors the play position onto the bar. Save turns the range into microseconds for CutTask,
 * whose progress drives CutProgressDialog.
 */
package com.prisario.photoeditor.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatTextView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.videoeditor.rangeview.RangeBar;
import com.lb.library.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCutActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer;
    /**
     * True when the next tap on the video must first seek back to the range start; set by
     * pausePlayback and by end-handle moves, cleared when playback starts or the play position
     * alone moves.
     */
    private boolean seekPending = false;
    private SurfaceHolder surfaceHolder;
    private RangeBar rangeBar;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Range bounds in percent of the duration, 0 to 100, kept in step with the range bar's
     * listener.
     */
    private int startProgress = 0;
    private int endProgress = 100;
    private FrameLayout surfaceLayout;
    public Video videoInfo;
    private VideoClip clip;
    private String saveDir;
    private boolean loadFailed;
    private SurfaceView surfaceView;
    /**
     * Last progressEnd value reported by the range bar; a new value with both bounds unchanged is
     * treated as a move of the play position.
     */
    private int lastChangedProgress = 0;
    /**
     * One thread, so queued seeks run one after another in request order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private CutProgressDialog progressDialog;
    private Handler progressHandler = new Handler();
    private AppCompatTextView saveView;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                // Polls every 100 ms for as long as a player exists and stops rescheduling once
                // mediaPlayer is null. Example: at 30000 of 120000 ms, playProgress is 25.
                playProgress = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration() * 100;
                if (rangeBar != null && mediaPlayer.isPlaying()) {
                    updateStartTime();
                    rangeBar.setProgress(playProgress);
                }
                progressHandler.postDelayed(progressRunnable, 100);
            }
        }
    };
    public float playProgress;
    private LinearLayout loadingLayout;
    private ImageView pointImage1;
    private ImageView pointImage2;
    private ImageView pointImage3;
    public Drawable thumbnail;
    /**
     * Built on the main thread, so handleMessage runs there; the thumbnail task stores the
     * drawable in thumbnail before sending the message, which is why the views are changed here
     * and not in the callback.
     */
    Handler thumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingLayout.setVisibility(View.GONE);
            animHandler.removeCallbacks(animRunnable);
            rangeBar.setBackground(thumbnail);
        }
    };
    /**
     * Starts at 3 so the first tick wraps to 1; the dots then cycle 1, 2, 3 every 200 ms until the
     * thumbnail arrives.
     */
    int pointIndex = 3;
    Handler animHandler = new Handler();
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            pointIndex++;
            if (pointIndex > 3) {
                pointIndex = 1;
            }
            updatePoints(pointIndex);
            animHandler.postDelayed(animRunnable, 200);
        }
    };

    static {
        // Lets AppCompat load vector drawables from resources on older platforms; runs once when
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * start and duration are in microseconds. Progress updates reach the dialog only while it is
     * visible, and on success the activity finishes only after the media scanner reports the new
     * file, so it is indexed first.
     */
    private void exportVideo(long start, long duration, String fileName) {
        CutTask cutTask = new CutTask(this, videoInfo, clip.getRotation(), start, duration, fileName, new VideoCutter.CutListener() {
            @Override
            public void onProgress(int progress) {
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onFinished(boolean isSuccess, String inputFileName, final String outputFileName) {
                if (isSuccess) {
                    ToastUtil.show(VideoCutActivity.this, outputFileName);
                    MediaScannerConnection.scanFile(VideoCutActivity.this, new String[]{outputFileName}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            setResult(4);
                            finish();
                        }
                    });
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
        // A new cached pool per export, separate from the seek executor, so the cut does not queue
        // behind seeks; saveDir is the task's parameter.
        cutTask.executeOnExecutor(Executors.newCachedThreadPool(), saveDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Output directory chosen by the caller and handed to CutTask at export.
        saveDir = intent.getStringExtra("SAVE_DIR_KEY");
        videoInfo = new Video();

        // The path is matched against the media store's DATA column, so only indexed files load;
        // anything else sets loadFailed.
        Uri videoUri = Uri.parse("file://" + uri.getPath());
        String videoPath = videoUri.getEncodedPath();
        Cursor videoCursor = getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                null,
                MediaStore.Video.Media.DATA + "=?", new String[]{videoPath}, null);

        if (videoCursor != null && videoCursor.moveToFirst()) {
            int nameColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int dataColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int durationColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);

            videoInfo.setName(videoCursor.getString(nameColumn));
            videoInfo.setPath(videoCursor.getString(dataColumn));
            videoInfo.setDuration(videoCursor.getInt(durationColumn));
            try {
                // The clip's width, height and rotation are later used for layout, thumbnails and
                // export; any exception marks the load as failed.
                clip = VideoUtils.getVideoInfo(videoInfo);
                loadFailed = false;
            } catch (Exception e) {
                loadFailed = true;
            }
        } else {
            loadFailed = true;
        }

        if (videoCursor != null) {
            videoCursor.close();
        }
        // Runs even when loading failed, so the back button is still wired.
        initViews();
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On failure nothing further is wired, including the surface callback, so no player is
        // ever created.
        if (videoInfo == null || (videoInfo.getName() == null && videoInfo.getPath() == null) || loadFailed) {
            ToastUtil.show(this, R.string.load_error);
            return;
        }
        surfaceLayout = (FrameLayout) findViewById(R.id.surfaceView_layout);
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        if (seekPending) {
                            // Example: a 120000 ms video with start at 25 % seeks to 30000 ms.
                            int time = mediaPlayer.getDuration() * startProgress / 100;
                            mediaPlayer.seekTo(time);
                        }
                        surfaceLayout.setForeground(null);
                        mediaPlayer.start();
                        seekPending = false;
                    } else {
                        surfaceLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                        mediaPlayer.pause();
                    }
                }
            }
        });
        surfaceLayout.setForeground(null);

        saveView = (AppCompatTextView) findViewById(R.id.save_layout);
        if (loadFailed) {
            saveView.setEnabled(false);
        } else {
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            surfaceLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                            mediaPlayer.pause();
                        }
                        // positions in microseconds
                        long start = (long) mediaPlayer.getDuration() * startProgress / 100 * 1000;
                        // Example: 120000 ms with range 25 to 75 gives start 30000000 and end
                        // 90000000 µs, a duration of 60000000 µs. Casting to long before
                        // multiplying keeps the product from overflowing int.
                        long end = (long) mediaPlayer.getDuration() * endProgress / 100 * 1000;
                        long duration = end - start;
                        // The export callbacks dismiss whatever progressDialog refers to when they
                        // fire, so an earlier dialog is closed before the reference is replaced.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        progressDialog = CutProgressDialog.newInstance();
                        // Timestamped to the second, so saves made in different seconds get
                        // different names.
                        String fileName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".mp4";
                        exportVideo(start, duration, fileName);
                        // Shown after the export starts; progress that arrives before the dialog
                        // is visible is dropped.
                        progressDialog.show(getSupportFragmentManager(), null);
                    }
                }
            });
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        rangeBar = (RangeBar) findViewById(R.id.rangebar);
        rangeBar.setBackgroundColor(Color.BLACK);
        rangeBar.setStateListener(new RangeBar.StateListener() {
            @Override
            public void onStateChanged() {
                surfaceLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                pausePlayback();
            }
        });

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // 100 ticks make each tick one percent, matching startProgress and endProgress.
        rangeBar.setTickCount(100);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int start, int end, int progressEnd) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    surfaceLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                    mediaPlayer.pause();
                }
                // Three cases: the end handle moved, only the play position moved with both bounds
                // unchanged, or the start handle moved. Seek times are the player's duration times
                // a percentage, so 120000 ms at 50 gives 60000 ms.
                if (end != endProgress) {
                    // When the end comes back to or before the play position, playback seeks to
                    // one percent past that position.
                    if (end <= progressEnd) {
                        lastChangedProgress = progressEnd;
                        if (mediaPlayer != null) {
                            int time = mediaPlayer.getDuration() * (lastChangedProgress + 1) / 100;
                            new SeekTask(mediaPlayer, time).executeOnExecutor(executor, "");
                        }
                    }
                    seekPending = true;
                    endProgress = end;
                } else {
                    // Neither bound changed, so only the play position moved: the player seeks
                    // there and the elapsed time is refreshed, returning before the end time is
                    // updated.
                    if (start == startProgress) {
                        if (lastChangedProgress != progressEnd) {
                            seekPending = false;
                            lastChangedProgress = progressEnd;
                            if (endProgress == end && startProgress == start) {
                                if (mediaPlayer != null) {
                                    int time = (mediaPlayer.getDuration() * (lastChangedProgress + 1) / 100);
                                    new SeekTask(mediaPlayer, time).executeOnExecutor(executor, "");
                                    playProgress = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration() * 100;
                                }
                                updateStartTime();
                            }
                        }
                        return;
                    }
                    // When the start handle reaches or passes the play position, playback seeks to
                    // that position.
                    if (start >= progressEnd) {
                        lastChangedProgress = progressEnd;
                        if (mediaPlayer != null) {
                            int time = mediaPlayer.getDuration() * (progressEnd) / 100;
                            new SeekTask(mediaPlayer, time).executeOnExecutor(executor, "");
                        }
                    }

                    startProgress = start;
                    // Elapsed time is counted from the range start, so it resets to zero when the
                    // start moves.
                    startTimeText.setText(VideoUtils.formatTime(0));
                }
                // Reached for both end and start moves, since either changes the range length.
                updateEndTime();
            }
        });

        startTimeText = (TextView) findViewById(R.id.start_time);
        startTimeText.setText(VideoUtils.formatTime(0));
        endTimeText = (TextView) findViewById(R.id.end_time);
        updateEndTime();
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(videoInfo.getName());

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        pointImage1 = (ImageView) findViewById(R.id.point1);
        pointImage2 = (ImageView) findViewById(R.id.point2);
        pointImage3 = (ImageView) findViewById(R.id.point3);
        // The dot animation runs until thumbnailHandler removes it or the activity is destroyed.
        animHandler.post(animRunnable);
    }

    /**
     * Must run after the surface exists, because setDisplay needs the holder. IOException from
     * setDataSource is logged and the player released, so none is prepared.
     */
    private void initPlayer() {
        try {
            // Started alongside each new player; the callback runs on the task's thread, so it
            // hands the drawable over through thumbnailHandler.
            new ThumbnailTask(this, rangeBar, clip, videoInfo, new ThumbnailTask.ThumbnailCallback() {
                @Override
                public void onThumbnail(Drawable drawable) {
                    thumbnail = drawable;
                    thumbnailHandler.sendEmptyMessage(0);
                }
            }).execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A surface made again gets a new player; the one of the surface before is released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                surfaceLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                }
                rangeBar.resetProgress();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any error other than this pair disables saving; returning false in both branches
                // lets the player go on to call the completion listener.
                if (what == -38 && extra == 0) {
                    return false;
                }
                saveView.setEnabled(false);
                return false;
            }
        });


        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoInfo.getPath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Does nothing when initPlayer released the player. Playback starts from the range start once
     * preparation completes, and progressRunnable is posted here so the bar follows playback from
     * then on. Example: 120000 ms with start at 25 % starts at 30000 ms.
     */
    private void preparePlayer() {
        if (mediaPlayer != null) {
            surfaceLayout.setForeground(null);
            progressHandler.post(progressRunnable);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int startTime = mediaPlayer.getDuration() * startProgress / 100;
                    mediaPlayer.seekTo(startTime);
                    mediaPlayer.start();
                }
            });
        }

    }

    /**
     * Fits the video inside surfaceLayout while keeping its width-to-height ratio. Portrait or
     * square video takes the container height unless that makes it too wide, and landscape always
     * takes the full width. Example: in a 1080x1200 container, ratio 0.5 gives 600x1200 and ratio
     * 2 gives 1080x540.
     */
    public int[] computeVideoSize(float videoAspectRatio) {
        float containerWidth = surfaceLayout.getWidth();
        float containerHeight = surfaceLayout.getHeight();
        int fixedVideoWidth;
        int fixedVideoHeight;
        //竖屏
        if (!(videoAspectRatio > 1.0f)) {
            fixedVideoHeight = (int) containerHeight;//以容器高为准
            fixedVideoWidth = (int) (fixedVideoHeight * videoAspectRatio);

            //确定缩放后宽度是否比容器宽度宽，如果是，则按照容器宽度来适应
            if (fixedVideoWidth > containerWidth) {
                fixedVideoWidth = (int) containerWidth;
                fixedVideoHeight = (int) (fixedVideoWidth / videoAspectRatio);
            }
        } else {
            fixedVideoWidth = (int) containerWidth;
            fixedVideoHeight = (int) (fixedVideoWidth / videoAspectRatio);
        }
        return new int[]{fixedVideoWidth, fixedVideoHeight};
    }

    public int[] computeVideoSize(int width, int height) {
        float videoAspectRatio = (float) width / (float) height;
        return computeVideoSize(videoAspectRatio);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initPlayer();
        updateSurfaceSize();
        preparePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Enlarges the dot at pointIndex 1 to 3 and shrinks the others; any other value changes
     * nothing.
     */
    public void updatePoints(int pointIndex) {
        switch (pointIndex) {
            case 1:
                pointImage1.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                pointImage2.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage3.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                break;
            case 2:
                pointImage1.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage2.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                pointImage3.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                break;
            case 3:
                pointImage1.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage2.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage3.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                break;
        }
    }

    public void updateSurfaceSize() {
        if (mediaPlayer != null && surfaceView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            // Uses the clip's stored size, not the player's, since this runs before the player is
            // prepared.
            int[] wh = computeVideoSize(clip.getWidth(), clip.getHeight());
            lp.width = wh[0];
            lp.height = wh[1];
            surfaceView.setLayoutParams(lp);
        }
    }

    /**
     * Requires a non-null player; reached from the range bar's state listener and the completion
     * listener.
     */
    public void pausePlayback() {
        mediaPlayer.pause();
        seekPending = true;
    }

    public void updateStartTime() {
        // Elapsed seconds since the range start, with the start taken from the media store
        // duration. Example: position 45000 ms, duration 120000 ms and start 25 % show 45 - 30 =
        // 15.
        int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
        int startTime = videoInfo.getDuration() * startProgress / 100 / 1000;
        startTimeText.setText(VideoUtils.formatTime(currentPosition - startTime));
    }

    public void updateEndTime() {
        // Range length in seconds, with one percent added to the end. Example: 120000 ms with
        // range 25 to 75 gives 120000*76/100/1000 = 91 minus 30, shown as 61.
        endTimeText.setText(VideoUtils.formatTime(videoInfo.getDuration() * (endProgress + 1) / 100 / 1000 - videoInfo.getDuration() * startProgress / 100 / 1000));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Seeks still queued for the player are dropped before it is released.
        executor.shutdownNow();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        animHandler.removeCallbacks(animRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // seekPending is not set here, so the next tap resumes from the paused position rather
            // than from the range start.
            mediaPlayer.pause();
        }
        if (surfaceLayout != null) {
            surfaceLayout.setForeground(ContextCompat.getDrawable(this, R.drawable.video_cut_ic_play));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
