package co.ronash.pushe.task.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.dispatch.Dispatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.upstream.event.EventBuilder;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.util.DataMap;
import co.ronash.pushe.util.DeviceIdException;
import co.ronash.pushe.util.NetworkUtils;

/**
 * This task manages notification
 *
 */
public class NotificationTask implements Task {

    @Override
    public TaskResult execute(Context context, DataMap data) {
        cancelNotification(context, data);
        dispatchAction(context, data);
        sendEventLog(context, data);
        return TaskResult.SUCCESS;
    }

    private void cancelNotification(Context context, DataMap data) {
        Integer notificationId = null;
        try {
            notificationId = Integer.parseInt(data.getString(Constants.get("")));
        } catch (NumberFormatException e) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService("");
        notificationManager.cancel(notificationId);

        String action = data.optString(Constants.get(""), "");
        if (!action.equals(Constants.get(""))) {
            context.sendBroadcast(new Intent(""));
        }
    }

    private void dispatchAction(Context context, DataMap data) {
        DataMap action = data.getDataMap(Constants.get(""));
        if (action == null) return;
        String actionStrType = action.optString(Constants.get(""), (String) null);
        if (actionStrType == null) return;

        ActionType actionType = ActionType.fromName(actionStrType);
        if (actionType == null) {
            Logger.warning("", actionStrType);
            return;
        }

        actionType.getFactory().create(action).execute(context);
    }

    private void sendEventLog(Context context, DataMap data) {
        String category = data.optString(Constants.get(""), "");
        String action = data.optString(Constants.get(""), "");
        String label = data.optString(Constants.get(""), (String) null);

        Integer value = null;
        try {
            value = Integer.parseInt(label);
        } catch (NumberFormatException e) {

        }

        if (action.equals(Constants.get("")))
            if ((label == null || label.isEmpty())) {

                Intent intent = new Intent().setAction(context.getPackageName() + Constants.get(""));
                context.sendBroadcast(intent);

            } else {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + Constants.get(""));
                intent.putExtra(Constants.get(""), label);
                context.sendBroadcast(intent);
            }
        else if (action.equals(Constants.get("")))
            context.sendBroadcast(new Intent().setAction(context.getPackageName() + Constants.get("")));

        DataMap eventContent = new EventBuilder().setEvent(category, action, value).build();

        String pusheBy;
        try {
            pusheBy = NetworkUtils.getDeviceId(context);
        } catch (DeviceIdException e) {
            pusheBy = Constants.get("");
        }

        if (Constants.get("").equals(pusheBy)) {
            eventContent.put(Constants.get(""), Constants.get(""));
        } else if (!Constants.get("").equals(pusheBy)) {
            eventContent.put(Constants.get(""), Constants.get(""));
            eventContent.put(Constants.get(""), pusheBy);
        } else {
            eventContent.put(Constants.get(""), pusheBy);
        }

        Dispatcher.getInstance(context).dispatch(Constants.get(""), eventContent);
    }
}
