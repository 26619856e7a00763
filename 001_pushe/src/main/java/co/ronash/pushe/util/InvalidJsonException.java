/*
 * Checked exception for text or JSON that cannot become a Pack, carrying the parse cause.
 */
package co.ronash.pushe.util;

public class InvalidJsonException extends Exception {
    public InvalidJsonException() {
    }

    public InvalidJsonException(Throwable e) {
       super(e);
    }
}
