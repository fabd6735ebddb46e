/*
 * Shows and dismisses an indeterminate progress overlay on the given activity through
 * ProgressHelper, using one config built in the constructor: a custom spinner drawable at 36 dp, a
 * transparent background, 35% dimming and the cancelable flag set.
 */
package com.prisario.photoeditor.puzzle.select;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.prisario.photoeditor.R;
import photo.view.hd.gallery.tool.DisplayUtil;
import com.lb.library.progress.ProgressHelper;

/**
 * 加载图片进度条
 */

public class PuzzleLoadingView {

    private Activity activity;
    private ProgressHelper.Config progressConfig;

    public PuzzleLoadingView(Activity activity) {
        this.activity = activity;
        progressConfig = ProgressHelper.Config.create(activity);
        progressConfig.indeterminateDrawable = activity.getResources().getDrawable(R.drawable.puzzle_indeterminate);
        // Color value 0 is fully transparent, so only the spinner and the dim layer are visible.
        progressConfig.backgroundDrawable = new ColorDrawable(0);
        progressConfig.progressSize = DisplayUtil.dpToPx(36);
        progressConfig.cancelable = true;
        progressConfig.dimAmount = 0.35F;
    }

    public void show() {
        ProgressHelper.show(activity, progressConfig);
    }

    public void hide() {
        ProgressHelper.dismiss(activity);
    }
}
