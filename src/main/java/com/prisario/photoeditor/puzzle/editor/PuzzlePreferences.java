/*
 * Stores puzzle screen settings in a private SharedPreferences file: the chosen puzzle tag, a
 * template index per tag, a free skin string and the stroke width. Unset values read as 0, 0, null
 * and 4, and writes use apply, so they are saved asynchronously.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class PuzzlePreferences {

	private SharedPreferences prefs;

	public PuzzlePreferences(Context context) {
		prefs = context.getSharedPreferences("preference_puzzle", Context.MODE_PRIVATE);
	}

	public int getPuzzleTag() {
		return prefs.getInt("key_puzzle_tag", 0);
	}

	public void setPuzzleTag(int tag) {
		prefs.edit().putInt("key_puzzle_tag", tag).apply();
	}

	public void setTemplateIndex(int tag, int index) {
		// One key per tag, so tag 3 is stored under "key_template_index_3".
		prefs.edit().putInt("key_template_index_" + tag, index).apply();
	}

	public void setFreeSkin(String skin) {
		prefs.edit().putString("key_free_skin", skin).apply();
	}

	public int getStroke() {
		return prefs.getInt("key_puzzle_stroke", 4);
	}

	public void setStroke(int strokeWidth) {
		prefs.edit().putInt("key_puzzle_stroke", strokeWidth).apply();
	}

	public int getTemplateIndex(int tag) {
		return prefs.getInt("key_template_index_" + tag, 0);
	}

	public String getFreeSkin() {
		return prefs.getString("key_free_skin", null);
	}

}
