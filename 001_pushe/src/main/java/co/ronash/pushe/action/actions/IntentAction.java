package co.ronash.pushe.action.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;

/**
 * An action that starts an activity: mAction on the uri mData, limited to mPackage when that is
 * set. The subclasses' factories fill the fields.
 */
public abstract class IntentAction extends Action {

    protected String mData;
    protected String mAction;
    protected String mPackage;

    @Override
    public void execute(Context context) {
        if (mData == null || mData.isEmpty()) {
            Logger.warning("Intent action without data, nothing to open",
                    new LogData("Action", mAction));
            return;
        }
        Intent intent = new Intent(mAction, Uri.parse(mData));
        if (mPackage != null)
            intent.setPackage(mPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warning("No application found to handle the intent action",
                    new LogData("Action", mAction, "Data", mData));
        }
    }
}
