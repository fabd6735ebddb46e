/*
 * Shows a horizontally scrolling row of tappable colour swatches built from the
 * photoeditor_color_picker_colors array, and tracks which one is chosen. Each swatch is a plain
 * View whose background drawable is tinted with its colour, and the chosen swatch swaps to the
 * rect_circle background. Taps reach the registered OnColorSelectListener, while setColor selects
 * by index from code without notifying it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.R;
import photo.view.hd.gallery.tool.DisplayUtil;

public class ColorScrollBar extends HorizontalScrollView {
    private LinearLayout colorContainer;
    /**
     * Swatch colours in the same order as the children of colorContainer, so a child index doubles
     * as a colour index.
     */
    private int[] colors;
    private OnColorSelectListener colorSelectListener;
    private int selectedColor;

    public ColorScrollBar(Context context) {
        super(context);
        init(context);
    }

    public ColorScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColorScrollBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        this.colors = getResources().getIntArray(R.array.photoeditor_color_picker_colors);
        // Starts as the first colour even though no swatch is highlighted until a tap or setColor;
        // an empty colour array makes this line throw.
        this.selectedColor = colors[0];
        // Each swatch is a 28dp square with 2dp margins on every side, so neighbouring swatches
        // sit 4dp apart.
        int colorSize = DisplayUtil.dpToPx(28);
        int padding = DisplayUtil.dpToPx(2);
        colorContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.linearlayout,
                        null);
        for (int i = 0; i < this.colors.length; i++) {
            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.color_back_rect);
            colorContainer.addView(view);
            // Read only after addView, because LinearLayout fills in default
            // LinearLayout.LayoutParams when the child is added; before that the new View has none
            // to cast.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = colorSize;
            layoutParams.height = colorSize;
            layoutParams.setMargins(padding, padding, padding, padding);
            view.setLayoutParams(layoutParams);
            final int color = colors[i];
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set a tap does nothing: neither the selected colour nor the
                    // highlight changes. The listener runs before selectedColor is updated, so
                    // getColor still returns the previous colour inside the callback.
                    if (colorSelectListener != null) {
                        ColorScrollBar.this.colorSelectListener.onColorSelect(color, position);
                        selectedColor = color;
                        setState(view);
                    }
                }
            });
            // LightingColorFilter multiplies each channel of the background by the swatch colour
            // and adds 1, so one shape drawable can show every colour.
            view.getBackground().setColorFilter(new LightingColorFilter(color, 1));
        }
        addView(colorContainer);
    }

    /**
     * Each setBackgroundResource call installs a fresh drawable with no filter, so the tint has to
     * be reapplied on both branches.
     */
    private void setState(int position) {
        for (int i = 0; i < colorContainer.getChildCount(); i++) {
            View view = colorContainer.getChildAt(i);
            if (i == position) {
                view.setBackgroundResource(R.drawable.rect_circle);
                view.getBackground().setColorFilter(new LightingColorFilter(colors[i], 1));
            } else {
                view.setBackgroundResource(R.drawable.color_back_rect);
                view.getBackground().setColorFilter(new LightingColorFilter(colors[i], 1));
            }
        }
    }

    private void setState(View selectedView) {
        for (int i = 0; i < colorContainer.getChildCount(); i++) {
            View view = colorContainer.getChildAt(i);
            if (selectedView.equals(view)) {
                selectedView.setBackgroundResource(R.drawable.rect_circle);
                selectedView.getBackground().setColorFilter(new LightingColorFilter(colors[i], 1));
            } else {
                view.setBackgroundResource(R.drawable.color_back_rect);
                view.getBackground().setColorFilter(new LightingColorFilter(colors[i], 1));
            }
        }
    }

    public int getColor() {
        return this.selectedColor;
    }

    /**
     * No bounds check, so index must lie in 0 to colors.length - 1. Unlike a tap, this does not
     * call the listener.
     */
    public void setColor(int index) {
        selectedColor = colors[index];
        setState(index);
    }

    public void setColorSelectListener(OnColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelect(int color, int position);
    }
}
