/*
 * Plain JUnit checks of PlaybackTimer at the hour boundary and on a ten-hour video, where int
 * arithmetic would overflow.
 */
package com.aldenix.biology1.paramedical;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The players' time text and seek bar arithmetic past an hour. */
public class PlaybackTimerTest {
    final PlaybackTimer timer = new PlaybackTimer();

    @Test
    public void timeTextGainsHoursPastAnHour() {
        // One millisecond short of an hour still shows only minutes and seconds.
        assertEquals("59:59", timer.formatTime(3599999));
        assertEquals("1:02:05", timer.formatTime(3725000));
    }

    @Test
    public void longVideosSeekWithoutOverflow() {
        int tenHours = 36000000;
        assertEquals(50, timer.getProgressPercentage(18000000, tenHours));
        assertEquals(27000000, timer.progressToPosition(75, tenHours));
    }
}
