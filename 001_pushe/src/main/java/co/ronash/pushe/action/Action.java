/*
 * Base for push actions: each subclass names its ActionType and runs against a Context, and toPack
 * records the type code under "action_type".
 */
package co.ronash.pushe.action;

import android.content.Context;

import co.ronash.pushe.util.Pack;

public abstract class Action {
    public abstract ActionType getActionType();

    public abstract void execute(Context context);

    public Pack toPack() {
        Pack pack = new Pack();
        pack.putString("action_type", getActionType().getCode());
        return pack;
    }
}
