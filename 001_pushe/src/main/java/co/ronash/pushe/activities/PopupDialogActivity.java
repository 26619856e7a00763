package co.ronash.pushe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.util.Pack;

import java.util.List;

/**
 * Shows the dialog of a DialogAction, whose Pack arrives as the intent's extras: "title",
 * "content" and "buttons", each button a Pack with "text" and its own "action" Pack. A dialog
 * holds at most three buttons. The static flag is reset when the dialog closes, before the chosen
 * button's action runs.
 */
public class PopupDialogActivity extends Activity {

    private static volatile boolean mDialogShowing = false;

    private Pack mChosenAction;

    public static boolean isDialogShowing() {
        return mDialogShowing;
    }

    public static void setDialogShowing(boolean dialogShowing) {
        mDialogShowing = dialogShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(extras.getString("title"))
                .setMessage(extras.getString("content"))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setDialogShowing(false);
                        finish();
                        if (mChosenAction != null)
                            runAction(mChosenAction);
                    }
                });

        List<?> buttons = (List<?>) extras.getSerializable("buttons");
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                final Pack button = (Pack) buttons.get(i);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChosenAction = button.getPack("action");
                    }
                };
                String text = button.getString("text", "");
                if (i == 0) {
                    builder.setPositiveButton(text, listener);
                } else if (i == 1) {
                    builder.setNegativeButton(text, listener);
                } else if (i == 2) {
                    builder.setNeutralButton(text, listener);
                } else {
                    Logger.warning("Dialog button left out, a dialog holds at most three",
                            new LogData("Button", text));
                }
            }
        }
        builder.show();
    }

    private void runAction(Pack actionData) {
        ActionType actionType = ActionType.fromCode(actionData.getString("action_type", null));
        if (actionType == null) {
            Logger.warning("Dialog button with invalid action type",
                    new LogData("Action Type", actionData.getString("action_type", null)));
            return;
        }
        Action action = actionType.getFactory().buildAction(actionData);
        action.execute(getApplicationContext());
    }
}
