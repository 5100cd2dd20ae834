/*
 * Formats media lengths and parses date text to epoch milliseconds.
 */
package galteto.android.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeTool {

    /**
     * A media length as m:ss, or h:mm:ss from one hour: 75000 gives "1:15".
     */
    public static String getMediaTimeStr(long ms) {
        // Fractions of a second are dropped: 3725999 ms gives "1:02:05".
        long seconds = ms / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        if (h > 0) {
            // Locale.US keeps ASCII digits whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * The date read with the pattern, in milliseconds; 0 when it is null or does not match.
     */
    public static long getTimes(String date, String pattern) {
        try {
            // A new SimpleDateFormat is made on each call, as it is not thread-safe; a null date
            // or a failed parse throws and is caught.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
