/*
 * Frame layout that derives one side from the other by a ratio; the ratio and the reference side
 * are read from XML attributes, with defaults of 1 and width.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.photoeditor.R;

public class SquareFrameLayout extends FrameLayout {

    public static int REFERENCE_WIDTH = 0;
    public static int REFERENCE_HEIGHT = 1;

    private float ratio;
    private int reference;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = 1;
        reference = REFERENCE_WIDTH;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout);
            ratio = typedArray.getFloat(R.styleable.SquareFrameLayout_square_ratio, 1);
            reference = typedArray.getInt(R.styleable.SquareFrameLayout_square_reference, REFERENCE_WIDTH);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With width as reference, ratio 0.5 and a width of 400 px, the height is forced to
        // exactly 200 px.
        if (reference == REFERENCE_WIDTH) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (ratio * width), MeasureSpec.EXACTLY);
        } else if (reference == REFERENCE_HEIGHT) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // With height as reference, a height of 300 and ratio 1.5 give an exact width of 200;
            // any other reference value leaves both specs unchanged.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
