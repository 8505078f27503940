package com.lordavia.lib.core.util;

import java.util.Locale;

/**
 * Formats a play time for the time labels.
 */
public class TimeFormatter {

    /**
     * Formats milliseconds as "mm:ss", or "h:mm:ss" from one hour on. For example 65000 gives
     * "01:05" and 3725000 gives "1:02:05". Locale.US keeps the digits ASCII.
     */
    public static String format(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
