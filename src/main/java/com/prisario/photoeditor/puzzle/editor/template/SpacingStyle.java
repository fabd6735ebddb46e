/*
 * Holds the gap level between puzzle cells, steps it through the four presets 0, 4, 9 and 12, and
 * turns it into pixels and a matching stroke icon.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.content.Context;

import com.prisario.photoeditor.R;

public class SpacingStyle {
	private int level = 4;

	/**
	 * Scales the level by screen density, so level 9 at density 2.0 gives 18 px.
	 */
	public int getSpacingPx(Context context) {
		return (int) (level * context.getResources().getDisplayMetrics().density);
	}

	public void cycleLevel() {
		// Any level outside the four presets restarts the cycle at 0.
		if (level == 0)
			level = 4;
		else if (level == 4)
			level = 9;
		else if (level == 9)
			level = 12;
		else level = 0;
	}

	public void setLevel(int currentLevel) {
		level = currentLevel;
	}

	public int getStrokeDrawable() {
		if (level == 0)
			return R.drawable.vector_puzzle_stroke_none;
		else if (level == 9)
			return R.drawable.vector_puzzle_stroke_medium;
		else if (level == 12)
			return R.drawable.vector_puzzle_stroke_large;
		// Level 4 and any level that is not a preset get the small icon.
		return R.drawable.vector_puzzle_stroke_small;
	}

	public int getLevel() {
		return level;
	}
}
