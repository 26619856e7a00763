package co.ronash.pushe.action;

import co.ronash.pushe.action.actions.CafeBazaarRateAction;
import co.ronash.pushe.action.actions.DialogAction;
import co.ronash.pushe.action.actions.UrlAction;

/**
 * The actions a notification, its buttons or a dialog button may carry. Each constant links the
 * code sent by the server under "action_type" to the factory that builds the action.
 */
public enum ActionType {
    URL("url", new UrlAction.Factory()),
    DIALOG("dialog", new DialogAction.Factory()),
    CAFE_BAZAAR_RATE("cafe_bazaar_rate", new CafeBazaarRateAction.Factory());

    private String mCode;
    private ActionFactory mFactory;

    ActionType(String code, ActionFactory factory) {
        mCode = code;
        mFactory = factory;
    }

    /**
     * Returns null for an unknown code, so callers must check the result.
     */
    public static ActionType fromCode(String code) {
        for (ActionType type : values()) {
            if (type.mCode.equals(code))
                return type;
        }
        return null;
    }

    public String getCode() {
        return mCode;
    }

    public ActionFactory getFactory() {
        return mFactory;
    }
}
