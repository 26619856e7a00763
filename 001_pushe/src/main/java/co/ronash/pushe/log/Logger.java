/*
 * Wraps android.util.Log at four levels. Messages that come with LogData get it appended in
 * brackets, the format overloads go through String.format in Locale.US, and error can also log a
 * throwable's stack trace.
 */
package co.ronash.pushe.log;

import java.util.Locale;

/**
 * Static logging front for the library; every line goes to android.util.Log under the tag "Pushe".
 * The overloads taking a format and arguments use String.format rules.
 */
public class Logger {
    public static final String TAG = "Pushe";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String message, LogData data) {
        android.util.Log.d(TAG, withData(message, data));
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void info(String message, LogData data) {
        android.util.Log.i(TAG, withData(message, data));
    }

    /**
     * Writes the record's message with its time, and its exception when there is one.
     */
    public static void info(Log log) {
        // For example, message "sync" with timestamp 1000 and no exception gives "sync (at 1000)";
        // a null message prints as "null".
        android.util.Log.i(TAG, log.getMessage() + " (at " + log.getTimestamp() + ")", log.getException());
    }

    public static void warning(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void warning(String message, LogData data) {
        android.util.Log.w(TAG, withData(message, data));
    }

    /**
     * warning("x", data) with a LogData argument picks the LogData overload because fixed-arity
     * overloads win; any other extra arguments come here.
     */
    public static void warning(String format, Object... args) {
        android.util.Log.w(TAG, format(format, args));
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(String message, LogData data) {
        android.util.Log.e(TAG, withData(message, data));
    }

    /**
     * For the same reason, error("x", throwable) picks this overload, so the stack trace is logged
     * rather than formatted into the text.
     */
    public static void error(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }

    public static void error(String format, Object... args) {
        android.util.Log.e(TAG, format(format, args));
    }

    private static String withData(String message, LogData data) {
        // A null data returns the message unchanged; otherwise the result looks like "Sent
        // [Message ID=ab12]".
        return data == null ? message : message + " [" + data + "]";
    }

    private static String format(String format, Object... args) {
        // Locale.US gives ASCII digits and a dot as the decimal separator whatever the device
        // locale. A format that does not match its arguments throws an IllegalFormatException.
        return String.format(Locale.US, format, args);
    }
}
