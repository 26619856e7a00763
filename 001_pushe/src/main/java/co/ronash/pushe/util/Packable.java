/*
 * Implemented by types that can turn themselves into a Pack.
 */
package co.ronash.pushe.util;

public interface Packable {
    Pack toPack();
}
