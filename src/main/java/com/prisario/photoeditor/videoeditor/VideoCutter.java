/*
 * Copies a time range of a video into a new MP4 without re-encoding: MediaExtractor reads
 * compressed samples and MediaMuxer writes them with the rotation as orientation hint. cutVideo
 * checks the range against the video track and adds the video and audio tracks to the muxer. It
 * copies video from the sync frame at or before the start, then audio, and restamps each sample
 * from zero by a fixed step. Progress reaches the listener as up to 90 for video, above 90 for
 * audio, then 100, and any failure shows a blocking dialog.
 */
package com.prisario.photoeditor.videoeditor;

import android.content.DialogInterface;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.prisario.photoeditor.R;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoCutter {
    /**
     * Static and overwritten by cutVideo with any accepted outputPath, so that directory stays the
     * default for later cuts, including cuts made by other instances.
     */
    public static String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ Environment.DIRECTORY_MOVIES;
    private MediaExtractor extractor;
    private MediaMuxer muxer;
    private String outputPath;
    private VideoCutActivity activity;
    private long clipDuration;
    private int rotation;
    private CutListener listener;

    private MediaFormat format;
    private String mimeType = null;
    private String resultPath = null;

    /**
     * onProgress takes a whole percentage. onFinished gets true with both paths on success, or
     * false with two nulls once an error dialog is dismissed.
     */
    public interface CutListener{
        void onProgress(int progress);
        void onFinished(boolean isSuccess, String resultPath, String outputPath);
    }

    /**
     * startTime and duration are in microseconds, the unit of KEY_DURATION and
     * MediaExtractor.seekTo, and a duration of 0 means copy to the end. Returns true after
     * onFinished(true, ...) and false after an error dialog closes.
     */
    public boolean cutVideo(VideoCutActivity activity, Video video, int rotation, long startTime, long duration, String outputName, CutListener listener, String outputPath) {
        this.activity = activity;
        this.clipDuration = duration;
        this.rotation = rotation;
        this.listener = listener;
        String inPath = video.getPath();
        // Only a non-empty outputPath containing the external storage root replaces saveDirectory;
        // any other value keeps the previous one.
        if(!TextUtils.isEmpty(outputPath)&&outputPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
            saveDirectory = outputPath;
        }
        File saveDir=new File(saveDirectory);
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }
        try {
            long videoEnd;
            this.outputPath = saveDirectory + "/" + outputName;
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(video.getPath());
                // resultPath joins the input's directory with outputName and is only reported,
                // while this.outputPath is the file actually written. For example,
                // /sdcard/DCIM/a.mp4 with b.mp4 gives /sdcard/DCIM/b.mp4.
                resultPath = inPath.substring(0, inPath.lastIndexOf("/")) + "/" + outputName;
                File f = new File(this.outputPath);
                if(!f.exists()){
                    f.createNewFile();
                }

                // MediaMuxer exists only from API 18, so older devices get the version dialog
                // instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    muxer = new MediaMuxer(this.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    // The hint only sets metadata. Values other than 0, 90, 180 or 270 throw
                    // IllegalArgumentException, which the catch turns into the save error.
                    muxer.setOrientationHint(rotation);
                } else {
                    return showVersionError();
                }
            } catch (Exception e) {
                return showSaveError();
            }

            if( muxer == null ){
                return showSaveError();
            }

            // The plain indices are extractor track numbers, and the *TrackIndex values are muxer
            // track numbers, which stay -1 until a track of that kind is found.
            int videoIndex = 0;
            int videoTrackIndex = -1;
            int videoMaxInputSize = 0;
            int audioIndex = 0;
            int audioTrackIndex = -1;

            try {
                // All tracks must be added before muxer.start(). A format without one of the keys
                // read below makes getInteger or getLong throw, which leads to the save error.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    format = extractor.getTrackFormat(i);
                    mimeType = format.getString(MediaFormat.KEY_MIME);
                    if (mimeType.startsWith("video/")) {
                        int videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                        int videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                        videoMaxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        long videoDur = format.getLong(MediaFormat.KEY_DURATION);
                        videoEnd = videoDur;
                        // For example, with a track of 10,000,000 µs, startTime 8,000,000 and
                        // duration 5,000,000, duration is trimmed to 2,000,000. A startTime of
                        // 10,000,000 or more is rejected.
                        if(startTime >= videoDur){
                            return showSaveError();
                        }
                        // The range is capped at the end of the video track, which can be shorter
                        // than the player's duration; a range that still runs past it is rejected.
                        if (startTime + duration > videoDur) {
                            duration = videoDur - startTime;
                        }
                        if(duration != 0){
                            if (startTime + duration > videoEnd) {
                                return showSaveError();
                            }
                        }
                        videoIndex = i;
                        videoTrackIndex = muxer.addTrack(format);
                    }else if (mimeType.startsWith("audio/")) {
                        audioIndex = i;
                        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        int audioMaxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        long audioDur = format.getLong(MediaFormat.KEY_DURATION);

                        audioTrackIndex = muxer.addTrack(format);
                    }
                }
            } catch (Exception ex){
                return showSaveError();
            }

            // one buffer, sized from the video track, is shared by the video and audio copies
            ByteBuffer buffer = ByteBuffer.allocate(videoMaxInputSize);
            muxer.start();
            extractor.selectTrack(videoIndex);
            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            videoInfo.presentationTimeUs = 0;

            // These reads only measure frame spacing. A leading sync sample is skipped, and the
            // next two sample times give videoDiffTime, e.g. 33,333 and 66,666 µs give 33,333.
            extractor.readSampleData(buffer, 0);
            if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                extractor.advance();
            }

            extractor.readSampleData(buffer, 0);
            long firstVideoPTS = extractor.getSampleTime();
            extractor.advance();
            extractor.readSampleData(buffer, 0);
            long secondVideoPTS = extractor.getSampleTime();

            long videoDiffTime = Math.abs(secondVideoPTS - firstVideoPTS);
            // Output starts at the key frame at or before startTime so the first written frame can
            // be decoded, which means the clip may begin slightly before startTime.
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            while (true) {
                int chunkSize = extractor.readSampleData(buffer, 0);
                if (chunkSize < 0) {
                    extractor.unselectTrack(videoIndex);
                    break;
                }
                else {
                    long presentationTimeUs = extractor.getSampleTime();
                    int flags = extractor.getSampleFlags();
                    videoEnd = duration + startTime;
                    // Progress divides absolute time by the range end rather than measuring from
                    // the start. With a 4 s start and a 6 s end, the first sample reports about
                    // 66. The cap of 90 leaves room for audio.
                    float progress = ((float)presentationTimeUs*100)/((float)videoEnd);
                    if(progress > 90.0f){
                        progress = 90.0f;
                    }
                    listener.onProgress((int) progress);

                    // With duration 0 there is no end check, and the loop stops only when
                    // readSampleData returns a negative size.
                    if(duration != 0){
                        // A sample stamped exactly at the range end is still written, and the
                        // first sample past it ends the loop without being written.
                        if (presentationTimeUs > videoEnd) {
                            extractor.unselectTrack(videoIndex);
                            break;
                        }
                    }

                    extractor.advance();

                    videoInfo.offset = 0;
                    videoInfo.size = chunkSize;
                    // Copying the flags keeps key frames marked as sync in the output.
                    videoInfo.flags = flags;
                    muxer.writeSampleData(videoTrackIndex, buffer, videoInfo);

                    // Frames are spaced evenly by videoDiffTime whatever their source times, so
                    // the first written frame sits at 0.
                    videoInfo.presentationTimeUs += videoDiffTime;
                }
            }

            // A video without an audio track has nothing more to copy.
            if (audioTrackIndex >= 0) {
                extractor.selectTrack(audioIndex);
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                audioInfo.presentationTimeUs = 0;

                // As with video, a sample at time 0 is skipped and the next two give the step. AAC
                // at 44.1 kHz with 1024-sample frames gives about 23,220 µs.
                extractor.readSampleData(buffer, 0);
                if (extractor.getSampleTime() == 0) {
                    extractor.advance();
                }

                extractor.readSampleData(buffer, 0);
                long firstAudioPTS = extractor.getSampleTime();
                extractor.advance();
                extractor.readSampleData(buffer, 0);
                long secondAudioPTS = extractor.getSampleTime();

                long audioDiffTime = Math.abs(secondAudioPTS - firstAudioPTS);
                // The audio start lands on the sync sample nearest startTime, which may fall
                // slightly after it.
                extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                while (true) {
                    int chunkSize = extractor.readSampleData(buffer, 0);
                    if (chunkSize < 0) {
                        break;
                    }
                    {
                        long presentationTimeUs = extractor.getSampleTime();
                        if (duration != 0){
                            if (presentationTimeUs > startTime + duration) {
                                break;
                            }
                        }


                        if (presentationTimeUs == 0){
                            listener.onProgress(91);
                        }else{
                            // audio progress is reported above 90 on a logarithmic curve
                            double progress = Math.log(((double)presentationTimeUs*Math.pow(Math.E,10))/(duration - startTime)+1);
                            if(!Double.isNaN(progress)){
                                listener.onProgress((int)(90+(progress - 0.5)));
                            }
                        }

                        extractor.advance();

                        audioInfo.offset = 0;
                        audioInfo.size = chunkSize;
                        muxer.writeSampleData(audioTrackIndex, buffer, audioInfo);

                        audioInfo.presentationTimeUs += audioDiffTime;
                    }
                }

                extractor.unselectTrack(audioIndex);
            }
            listener.onProgress(100);
            try {
                // stop() completes the MP4 file, and the release calls free the native muxer and
                // extractor.
                muxer.stop();
                muxer.release();
                extractor.release();
                extractor = null;
            } catch (Exception ex){
                return showSaveError();
            }
        } catch (Exception ex){
            return showSaveError();
        }

        listener.onFinished(true, resultPath, this.outputPath);
        return true;
    }

    /**
     * Must run on a thread without a Looper, since Looper.prepare throws otherwise. Looper.loop
     * blocks the cutting thread until OK quits it, so the caller gets false only after the user
     * dismisses the dialog.
     */
    public boolean showSaveError(){
        Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.save_error)
        .setMessage(R.string.save_error_message)
        .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onFinished(false, null, null);
                Looper.myLooper().quit();
            }
        }).show();
        Looper.loop();
        return false;
    }

    /**
     * Uses the same blocking dialog as showSaveError, with the version message, for devices below
     * API 18.
     */
    public boolean showVersionError(){
        Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.save_error)
                .setMessage(R.string.version_error_message)
                .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onFinished(false, null, null);
                Looper.myLooper().quit();
            }
        }).show();
        Looper.loop();
        return false;
    }
}
