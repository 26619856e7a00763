/*
 * Makes short random ids from UUIDs; a length above 32 or below zero makes substring throw.
 */
package co.ronash.pushe.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * The first length hex digits of a random UUID, for example "3f2a9c01" for length 8; at most
     * 32.
     */
    public static String generateUUID(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }
}
