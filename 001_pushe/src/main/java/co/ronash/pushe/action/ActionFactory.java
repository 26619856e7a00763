/*
 * Turns an incoming Pack of data into a concrete Action.
 */
package co.ronash.pushe.action;

import co.ronash.pushe.util.Pack;

abstract public class ActionFactory {

    public abstract Action buildAction(Pack data);
}
