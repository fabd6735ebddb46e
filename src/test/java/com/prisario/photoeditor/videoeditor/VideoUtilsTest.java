/*
 * Checks that VideoUtils.formatTime turns whole seconds into HH:MM:SS, with 3725 s giving
 * 01:02:05, negative values giving zero and large values stopping at 99:59:59.
 */
package com.prisario.photoeditor.videoeditor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VideoUtilsTest {

    @Test
    public void formatsSecondsAsHoursMinutesSecondsWithinItsBounds() {
        assertEquals("01:02:05", VideoUtils.formatTime(3725));
        assertEquals("00:00:09", VideoUtils.formatTime(9));
        assertEquals("00:00:00", VideoUtils.formatTime(0));
        assertEquals("00:00:00", VideoUtils.formatTime(-5));
        assertEquals("99:59:59", VideoUtils.formatTime(360000));
    }
}
