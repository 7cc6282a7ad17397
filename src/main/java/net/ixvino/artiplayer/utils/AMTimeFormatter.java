/*
 * Turns a time into a zero-padded minutes:seconds label, converting milliseconds to seconds first
 * for content times.
 */
package net.ixvino.artiplayer.utils;

import java.util.Locale;

/**
 * Formats the player's time labels like string default_time (mm:ss).
 */
public class AMTimeFormatter {

    /**
     * Content time, which VideoView gives in milliseconds.
     */
    public static String formatContentTime(float milliseconds) {
        return formatAdTime(milliseconds / 1000f);
    }

    /**
     * Ad time, which the SDK gives in seconds.
     */
    public static String formatAdTime(float seconds) {
        // Fractions are cut off, not rounded, so 83.9 s gives 01:23. Minutes are not capped, so
        // 3725 s gives 62:05.
        int total = (int) seconds;
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
