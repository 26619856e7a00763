/*
 * A checked exception signalling that no usable location is available; it carries only a message.
 */
package co.ronash.pushe.location;

/**
 * Thrown when no usable last known location is available, so the location reply must be retried.
 */
public class NoGoodLocationException extends Exception {

    public NoGoodLocationException(String detailMessage) {
        super(detailMessage);
    }
}
