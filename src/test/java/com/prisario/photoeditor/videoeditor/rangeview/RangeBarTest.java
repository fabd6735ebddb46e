/*
 * Drives a RangeBar with raw touch events and logs what its two listeners report: "pause" from the
 * state listener at each press, and the start, end and marker ticks from the change listener.
 * setUp lays the bar out so its 100 ticks are 10 px apart between the two thumb margins.
 */
package com.prisario.photoeditor.videoeditor.rangeview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RangeBarTest {
    private RangeBar bar;
    private float thumb;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        bar = new RangeBar(RuntimeEnvironment.getApplication(), null);
        thumb = 12 * bar.getResources().getDisplayMetrics().density;
        // A width of 1000 + 2 * thumb leaves exactly 1000 px for the 100 ticks.
        bar.measure(View.MeasureSpec.makeMeasureSpec((int) (1000 + 2 * thumb), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), 50);
        bar.setTickCount(100);
        bar.setStateListener(() -> events.add("pause"));
        bar.setOnRangeBarChangeListener((rangeBar, start, end, progressEnd) -> events.add(start + " " + end + " " + progressEnd));
    }

    private float x(int tick) {
        // A thumb margin plus 10 px per tick, so x(25) = thumb + 250.
        return thumb + tick * 10;
    }

    private void drag(float from, float to) {
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void thumbsAndMarkerReportTheirTicksAndAThumbTakesTheMarkerAlong() {
        // The marker at 25.4 is caught at x(25) and moved to 40 while both thumbs stay at 0 and
        // 100. Moving the end thumb to 30 pulls the marker back to 30, and the start thumb stops
        // at 30 when dragged past the end.
        bar.setProgress(25.4f);
        drag(x(25), x(40));
        drag(x(0) - thumb / 2, x(10));
        drag(x(100) + thumb / 2, x(30));
        drag(x(10) - thumb / 2, x(35));
        assertEquals(List.of("pause", "0 100 40", "pause", "10 100 40", "pause", "10 30 30", "pause", "30 30 30"), events);

        events.clear();
        bar.resetProgress();
        // With both thumbs at 30, a press half a thumb to the right takes the end thumb, and the
        // reset marker reports 30. A press that does not move logs only pause.
        drag(x(30) + thumb / 2, x(80));
        drag(x(30), x(30));
        assertEquals(List.of("pause", "30 80 30", "pause"), events);
    }
}
