/*
 * Null-tolerant string checks plus formatters for byte sizes, transfer rates and play times.
 * Formatting uses Locale.US, so the decimal separator is a dot. Megabytes here are binary,
 * 1,048,576 bytes each.
 */
package com.drareno.drareno.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    @NonNull
    public static String nonNull(@Nullable String value) {
        return value != null ? value : "";
    }

    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Downloaded and total size in megabytes, e.g. "1.25 MB / 4.00 MB".
     */
    @NonNull
    public static String getDownloadInfo(long downloadedBytes, long totalBytes) {
        // Only the total is clamped at zero; the downloaded count is passed through as given.
        // Example: 1310720 and 4194304 give "1.25 MB / 4.00 MB".
        return String.format(Locale.US, "%.2f MB / %.2f MB", toMB(downloadedBytes), toMB(Math.max(totalBytes, 0)));
    }

    /**
     * Bytes per second as megabytes per second, e.g. "0.50 MB/s".
     */
    @NonNull
    public static String getMBPS(long bytesPerSecond) {
        return String.format(Locale.US, "%.2f MB/s", toMB(Math.max(bytesPerSecond, 0)));
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    @NonNull
    public static String milliSecondsToTimer(long milliSeconds) {
        // Negative input counts as zero. For example, 3725000 ms is 3725 s, which is 1 hour, 2
        // minutes and 5 seconds, giving "1:02:05". 65000 ms gives "1:05".
        long totalSeconds = Math.max(milliSeconds, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private static double toMB(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }
}
