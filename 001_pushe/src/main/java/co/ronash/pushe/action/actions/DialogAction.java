/*
 * Opens PopupDialogActivity with the action's Pack as intent extras, and keeps that Pack so toPack
 * can write it back alongside the action type.
 */
package co.ronash.pushe.action.actions;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.PopupDialogActivity;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PackBundler;

public class DialogAction extends Action {

    private Pack mData;

    @Override
    public void execute(Context context) {
        // The shared showing flag is set before the activity starts, so a second DialogAction
        // arriving meanwhile does nothing instead of opening another dialog. NEW_TASK is needed
        // because the Context may not be an Activity.
        if (!PopupDialogActivity.isDialogShowing()) {
            PopupDialogActivity.setDialogShowing(true);
            Intent intent = new Intent(context, PopupDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(PackBundler.packToBundle(mData));
            intent.setAction("co.ronash.pushe.OPEN_DIALOG");
            context.startActivity(intent);
        }
    }

    @Override
    public ActionType getActionType() {
        return ActionType.DIALOG;
    }

    @Override
    public Pack toPack() {
        final Pack pack = super.toPack();
        pack.putAll(mData);
        return pack;
    }

    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack data) {
            DialogAction action = new DialogAction();
            // The whole incoming Pack is kept, not just selected keys.
            action.mData = data;
            return action;
        }
    }
}
