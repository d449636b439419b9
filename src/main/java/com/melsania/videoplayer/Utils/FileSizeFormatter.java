package com.melsania.videoplayer.Utils;

import java.util.Locale;

/**
 * Turns a byte count into a readable size such as "1.5 MB".
 */
public class FileSizeFormatter {

    /**
     * @param si true for units of 1000 bytes, false for units of 1024 bytes
     */
    public static String format(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        double value = bytes;
        int exponent = 0;
        while (value >= unit && exponent < 6) {
            value /= unit;
            exponent++;
        }
        if (exponent == 0) {
            return bytes + " B";
        }
        return String.format(Locale.US, "%.1f %cB", value, "KMGTPE".charAt(exponent - 1));
    }
}
