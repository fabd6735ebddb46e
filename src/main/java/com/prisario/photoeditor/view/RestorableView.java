package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view that inflates its own layout and runs a registered action when one of its children is
 * clicked.
 */
public abstract class RestorableView extends FrameLayout {
    protected final SparseArray<Runnable> clickActions = new SparseArray<>();

    public RestorableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onFinishInflate() {
        // The layout's children are added before super runs, so subclass code placed after its own
        // super call can already find them.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        super.onFinishInflate();
    }

    /**
     * Registers the action of a child, which runs when the child is clicked.
     */
    public void setClickAction(final int id, Runnable action) {
        // The listener looks the action up at click time, so a later call with the same id
        // replaces the action without a second listener. The id must be a child of the inflated
        // layout, or findViewById gives null and the call throws.
        clickActions.put(id, action);
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = clickActions.get(id);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public void setViewEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        view.setEnabled(enabled);
        // A disabled child is also faded to 40% opacity.
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void setViewSelected(int id, boolean selected) {
        findViewById(id).setSelected(selected);
    }
}
