package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager, inflatable from layouts.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
