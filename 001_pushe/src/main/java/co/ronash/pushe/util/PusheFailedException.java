/*
 * General checked failure; UpstreamSendTask reschedules its send when attemptSend throws this
 * exception.
 */
package co.ronash.pushe.util;

public class PusheFailedException extends Exception {

    public PusheFailedException() {
    }

    public PusheFailedException(Throwable e) {
        super(e);
    }

    public PusheFailedException(String detailMessage) {
        super(detailMessage);
    }

    public PusheFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
