/*
 * Marks a message as downstream or upstream; MessageStore saves the constant's name.
 */
package co.ronash.pushe.message;

public enum MessageDirection {
    DOWNSTREAM, UPSTREAM
}
