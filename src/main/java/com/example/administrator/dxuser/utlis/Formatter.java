package com.example.administrator.dxuser.utlis;

import java.util.Locale;

public class Formatter {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long ms) {
        // Milliseconds below one second are dropped.
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            // For example, 3,725,000 ms is 3725 s, giving "1:02:05", and 65,000 ms gives "01:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
