/*
 * Pure arithmetic for the players, with no Android state: it turns milliseconds into clock text
 * and converts between a playing position and a seek bar value on a 0 to 100 scale.
 */
package com.aldenix.biology1.paramedical;

import java.util.Locale;

/**
 * Time text and seek bar arithmetic for the players. The seek bar runs from 0 to 100.
 */
public class PlaybackTimer {

    /**
     * For example 75000 ms gives "1:15" and 3725000 ms gives "1:02:05".
     */
    public String formatTime(long milliseconds) {
        // Integer division drops the fraction, so 3599999 ms is 3599 seconds and still shows
        // 59:59.
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The seek bar value for a playing position, for example 30000 of 120000 ms gives 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Dividing as a double avoids overflow and early truncation; the cast truncates at the
        // end, so 29999 of 120000 ms gives 24.
        return (int) (currentDuration * 100.0 / totalDuration);
    }

    /**
     * The position in milliseconds that a seek bar value stands for, for example 25 of 120000 ms
     * gives 30000.
     */
    public int progressToPosition(int progress, int totalDuration) {
        // Widening to long first keeps the product within range, for example 75 times 36000000 ms.
        return (int) ((long) progress * totalDuration / 100);
    }
}
