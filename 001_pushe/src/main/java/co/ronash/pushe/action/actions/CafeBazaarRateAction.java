package co.ronash.pushe.action.actions;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.util.Pack;

public class CafeBazaarRateAction extends IntentAction {

    private static final String CAFE_BAZAAR_PACKAGE = "com.farsitel.bazaar";

    @Override
    public void execute(Context context) {
        // Built at execute time because the app's package name needs a Context. It points to this
        // app's own details page.
        mData = "bazaar://details?id=" + context.getPackageName();
        super.execute(context);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.CAFE_BAZAAR_RATE;
    }

    /**
     * Ignores the incoming Pack. The intent action and target package are fixed.
     */
    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack data) {
            CafeBazaarRateAction action = new CafeBazaarRateAction();
            action.mAction = Intent.ACTION_EDIT;
            action.mPackage = CAFE_BAZAAR_PACKAGE;
            return action;
        }
    }
}
