/*
 * Declares six fixed event action constants, CUSTOM through LEVEL.
 */
package co.ronash.pushe;

public enum EventAction {
    CUSTOM,
    SIGN_UP,
    LOGIN,
    PURCHASE,
    ACHIEVEMENT,
    LEVEL
}
