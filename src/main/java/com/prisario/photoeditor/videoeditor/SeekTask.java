/*
 * Moves a MediaPlayer to a position in milliseconds on a background thread, holding the player's
 * monitor while it seeks.
 */
package com.prisario.photoeditor.videoeditor;

import android.media.MediaPlayer;
import android.os.AsyncTask;

public class SeekTask extends AsyncTask<String, String, String> {
	private final MediaPlayer player;
	private int position;
	public SeekTask(MediaPlayer player,int position){
		super();
		this.player=player;
		this.position=position;
	}
	@Override
	protected String doInBackground(String... urls) {
		synchronized(player){
			if(player!=null){
				player.seekTo(position);
			}
		}
		return null;
	}

}
