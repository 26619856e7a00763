/*
 * Handles a user's response to a shown notification in three steps, always in the same order. It
 * cancels the notification and may close the tray, runs any attached action, then reports the
 * response upstream. Each step reads its own keys from the same input pack and returns early only
 * on its own bad input. The factory only creates the task and has no GCM builder.
 */
package co.ronash.pushe.task.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.upstream.NotificationUpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.util.Pack;

public class NotificationHandleTask extends PusheTask {

    /**
     * Always returns RESULT_SUCCESS. Each step stops only itself on bad input, so a bad
     * notification id still lets the action run and the response be sent.
     */
    @Override
    public int runTask(Context context, Pack data) {

        cancelNotification(context, data);
        executeAction(context, data);
        sendUpstreamMessage(context, data);

        return RESULT_SUCCESS;
    }

    /**
     * A non-numeric notification_id such as "abc" makes parseInt throw NumberFormatException. That
     * is logged and ends this step before any cancel or tray broadcast.
     */
    private void cancelNotification(Context context, Pack data) {
        Integer notificationId = null;
        try {
            notificationId = Integer.parseInt(data.getString("notification_id"));
        } catch (NumberFormatException e) {
            // there are values that won't convert to int so it is an exception
            Logger.error("Invalid notification id %s", data.getString("notification_id"));
            return;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The boxed id is unboxed here and cannot be null, because a failed parse already
        // returned.
        nm.cancel(notificationId);

        //collapse the notification tray unless the notification was dismissed; from Android 12
        //apps may no longer send this broadcast
        String ra = data.getString("response_action", "");
        if (!ra.equals("dismissed") && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
        }
    }

    /**
     * Runs the action in the nested action pack. A missing pack or missing action_type ends the
     * step silently. An unknown code is logged. A known code gets its type's factory, which builds
     * the Action from that same nested pack before it runs.
     */
    private void executeAction(Context context, Pack data) {
        Pack actionData = data.getPack("action");
        if (actionData == null)
            return;

        String actionCode = actionData.getString("action_type", null);
        if (actionCode == null)
            return;

        ActionType actionType = ActionType.fromCode(actionCode);
        if (actionType == null) {
            Logger.error("Attempted to handle invalid Action Type: %s", actionCode);
            return;
        }

        ActionFactory factory = actionType.getFactory();
        Action action = factory.buildAction(actionData);
        action.execute(context);
    }

    private void sendUpstreamMessage(Context context, Pack data) {
        // Empty-string defaults keep the equals checks below from meeting null.
        String messageId = data.getString("original_message_id", "");
        String responseAction = data.getString("response_action", "");
        String btnIdStr = data.getString("response_btn_id", null);
        Integer btnId = null;
        // btnId stays null when response_btn_id is absent or not a number, as on a dismissal with
        // no button. parseInt(null) also throws NumberFormatException, so both cases land in the
        // empty catch.
        try {
            btnId = Integer.parseInt(btnIdStr);
        } catch (NumberFormatException ignored) {
        }
        // The response kind changes only the log line. The upstream message is still built and
        // sent for every value, including an invalid one.
        if (responseAction.equals("clicked")) {
            Logger.debug("Notification Clicked",
                    new LogData("Message ID", messageId, "Button ID", btnIdStr));
        } else if (responseAction.equals("dismissed")) {
            Logger.debug("Notification Dismissed",
                    new LogData("Message ID", messageId));
        } else {
            Logger.warning("Invalid RESPONSE_ACTION on notification",
                    new LogData("Message ID", messageId, "Response Action", responseAction));
        }

        NotificationUpstreamMessage.Factory factory
                = new NotificationUpstreamMessage.Factory();
        // Built from the original id, the response string and a button id that may be null.
        UpstreamMessage message = factory.buildMessage(messageId,
                responseAction, btnId);
        new UpstreamSender(context).sendMessage(message);
    }

    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.NOTIFICATION_HANDLE;
    }

    public static class Factory extends TaskFactory {

        @Override
        public PusheTask buildTask() {
            return new NotificationHandleTask();
        }
    }
}
