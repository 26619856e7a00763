/*
 * A mutable record filled in by chained setters and read by Logger.info(Log), which prints its
 * message, timestamp and exception.
 */
package co.ronash.pushe.log;

/**
 * One log record: a message, an optional exception and the time it happened. The setters return
 * the record so calls can be chained.
 */
public class Log {
    private String mMessage;
    /**
     * May stay null, in which case Logger.info(Log) logs without a stack trace.
     */
    private Throwable mException;
    /**
     * Stays 0 unless setTimestamp is called; Logger prints the number as it is.
     */
    private long mTimestamp;

    public Log setMessage(String message) {
        mMessage = message;
        return this;
    }

    public Log setException(Throwable exception) {
        mException = exception;
        return this;
    }

    public Log setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getException() {
        return mException;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
