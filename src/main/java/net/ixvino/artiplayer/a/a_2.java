package net.ixvino.artiplayer.a;

import java.util.Locale;

/**
 * Formats the player's time labels like string default_time (mm:ss).
 */
public class a_2 {

    /**
     * Content time, which VideoView gives in milliseconds.
     */
    public static String a(float milliseconds) {
        return b(milliseconds / 1000f);
    }

    /**
     * Ad time, which the SDK gives in seconds.
     */
    public static String b(float seconds) {
        int total = (int) seconds;
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
