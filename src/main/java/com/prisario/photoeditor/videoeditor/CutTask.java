/*
 * Runs one video cut off the UI thread. The constructor stores the range, rotation, output name
 * and listener, and doInBackground passes them to a new VideoCutter, whose listener reports
 * progress and the result.
 */
package com.prisario.photoeditor.videoeditor;

import android.os.AsyncTask;

public class CutTask extends AsyncTask<String, String, String> {

	private final VideoCutActivity activity;
	private long startTime;
	private long duration;
	private String outputName;
	private Video video;
	private int rotation;

	private VideoCutter.CutListener listener;
	private VideoCutter cutter;
	public CutTask(VideoCutActivity activity,Video video,int rotation,long startTime,long duration, String outputName, VideoCutter.CutListener listener){
		super();
		this.activity = activity;
		this.startTime=startTime;
		this.duration=duration;
		this.outputName=outputName;
		this.listener=listener;
		this.video=video;
		this.rotation=rotation;
	}
	@Override
	protected String doInBackground(String... saveDirs) {
		cutter = new VideoCutter();
		// The first execute() argument becomes the save directory, so execute() with no arguments
		// fails here with an index error.
		cutter.cutVideo(activity,video,rotation,startTime,duration,outputName,listener,saveDirs[0]);
		return null;
	}

}
