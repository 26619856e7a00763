/*
 * Intent action that views the URL taken from the "url" entry of its Pack and writes the same
 * entry back in toPack.
 */
package co.ronash.pushe.action.actions;

import android.content.Intent;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.util.Pack;

public class UrlAction extends IntentAction {

    @Override
    public ActionType getActionType() {
        return ActionType.URL;
    }

    @Override
    public Pack toPack() {
        final Pack pack = super.toPack();
        pack.putString("url", mData);
        return pack;
    }

    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack data) {
            UrlAction action = new UrlAction();
            // A missing url defaults to the empty string.
            action.mData = data.getString("url", "");
            action.mAction = Intent.ACTION_VIEW;
            return action;
        }
    }
}
