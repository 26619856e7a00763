/*
 * Checked exception whose message names the missing Android permission.
 */
package co.ronash.pushe.util;

public class InsufficientPermissionsException extends Exception {

    public InsufficientPermissionsException(String message) {
        super(message);
    }
}
