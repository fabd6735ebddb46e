package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Mirrors the photo left to right on each tap, in the same edit step as RotateAction's turns.
 */
public class FlipAction extends EffectAction {

    public FlipAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBegin() {
        // The first tap of a visit starts a new step from no turn; later taps replace that step
        // with the combined transform.
        if (!controller.isEffectActive()) {
            RotateAction.turns = 0;
            RotateAction.flipped = false;
        }
        RotateAction.flipped = !RotateAction.flipped;
        RotateAction.applyTransform(controller);
    }
}
