/*
 * A checked exception, so callers must handle the case of a notification that could not be built.
 */
package co.ronash.pushe.exceptions;

/**
 * Thrown when a notification message cannot be turned into a shown notification.
 */
public class NotificationBuildFailed extends Exception {

    public NotificationBuildFailed(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Passing the cause keeps the underlying stack trace attached when the exception is logged.
     */
    public NotificationBuildFailed(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
