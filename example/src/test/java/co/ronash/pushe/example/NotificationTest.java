/*
 * Exercises notification handling through the Device: type-1 messages shown once per message_id,
 * delivery, click and dismiss reports going upstream as type 2, button and dialog actions, the
 * on/off switch, custom JSON reaching the app, and channels. Expected lines quote the notification
 * ids exactly as the device prints them and compare them literally. Some tests also check platform
 * state directly, such as the small icon set on the posted notification.
 */
package co.ronash.pushe.example;

import static co.ronash.pushe.example.RegistrationTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import co.ronash.pushe.fcm.FcmHandlerImpl;

/** Jobs 4, 5, 6 and 10: notifications shown, clicked and dismissed, custom JSON, channels. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * JSON fragment spliced into messages: the first button carries an icon and a url action, the
     * second only text, so a click on it has no action.
     */
    private static final String URL_BUTTONS = "\"buttons\":[{\"id\":1,\"text\":\"Open\",\"icon\":\"open-in-browser\","
            + "\"action\":{\"action_type\":\"url\",\"url\":\"https://example.com/open\"}},{\"id\":2,\"text\":\"Later\"}]";
    private final Device mDevice = new Device();

    @Test
    public void messagesShowOnceWithTheirButtonsAndReportDelivery() {
        // request_delivery asks for a "delivered" report once the message is shown.
        String first = "downstream {\"type\":\"1\",\"message_id\":\"n-1001\",\"request_delivery\":\"true\",\"title\":\"Sale\","
                + "\"content\":\"Half price\",\"icon\":\"shopping-cart\"," + URL_BUTTONS + "}";
        // The same message is sent twice; the repeat must not show again because its message_id
        // was already handled.
        String out = mDevice.run(first) + mDevice.run(first)
                + mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1002\",\"title\":\"News\",\"content\":\"Today\"}")
                + mDevice.run("advance 30m");
        assertEquals(out, 1, count(out, "> notification -1102694817: Sale | Half price | channel co.ronash.pushe.DEFAULT_CHANNEL | buttons [Open, Later]"));
        // This message has no request_delivery, so it produces no report.
        assertEquals(out, 1, count(out, "> notification -1102694816: News | Today |"));
        assertEquals(out, 1, count(out, "\"original_message_id\":\"n-1001\",\"response_action\":\"delivered\",\"type\":\"2\""));
        // The single delivery report is the only upstream message.
        assertEquals(out, 1, count(out, "upstream"));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The small icon is always the library's pushe_ic_notification drawable, looked up by
        // name, whatever the icon field says.
        assertEquals(app.getResources().getIdentifier("pushe_ic_notification", "drawable", app.getPackageName()),
                shadowOf(manager).getNotification(-1102694817).getSmallIcon().getResId());
    }

    @Test
    public void notificationOffStopsShowingAndOnShowsAgain() {
        String out = mDevice.run("notificationOff")
                + mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1\",\"title\":\"A\",\"content\":\"a\"}");
        // While notifications are off, a downstream message shows nothing.
        assertFalse(out, out.contains("notification"));
        out = mDevice.run("notificationOn") + mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-2\",\"title\":\"B\",\"content\":\"b\"}");
        assertTrue(out, out.contains("> notification 107155: B | b"));
    }

    @Test
    public void aButtonClickOpensItsUrlAndClicksAndDismissalsAreReported() {
        mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1\",\"title\":\"A\",\"content\":\"a\"," + URL_BUTTONS + "}");
        mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-2\",\"title\":\"B\",\"content\":\"b\"}");
        // Arguments are the notification id and then the button index; index 0 is the Open button.
        String out = mDevice.run("click 107154 0") + mDevice.run("dismiss 107155") + mDevice.run("advance 30m");
        // The url opens in an activity started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(out, out.contains("> activity started: https://example.com/open#Intent;launchFlags=0x10000000;end"));
        assertTrue(out, out.contains("> notification 107154 removed") && out.contains("> notification 107155 removed"));
        // response_btn_id reports the button's own id, "1", not its index 0.
        assertTrue(out, out.contains("\"original_message_id\":\"n-1\",\"response_action\":\"clicked\",\"response_btn_id\":\"1\",\"type\":\"2\""));
        assertTrue(out, out.contains("\"original_message_id\":\"n-2\",\"response_action\":\"dismissed\",\"type\":\"2\""));
    }

    @Test
    public void aDialogActionShowsTheDialogWhoseButtonRunsItsAction() {
        // The notification's main action is a dialog whose Rate button carries its own action.
        mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1\",\"title\":\"A\",\"content\":\"a\",\"action\":"
                + "{\"action_type\":\"dialog\",\"title\":\"Hi\",\"content\":\"Rate us\",\"buttons\":[{\"text\":\"Rate\","
                + "\"action\":{\"action_type\":\"cafe_bazaar_rate\"}},{\"text\":\"No\"}]}}");
        // A click with no button index runs the main action; advancing the clock lets the dialog
        // appear.
        String out = mDevice.run("click 107154") + mDevice.run("advance 1");
        assertTrue(out, out.contains("> dialog: Hi | Rate us | buttons [Rate, No]"));
        out = mDevice.run("dialogButton 0");
        // The Rate action opens the details page for this app's package with ACTION_EDIT, the
        // new-task flag and a fixed target package.
        assertTrue(out, out.contains("> activity started: bazaar://details?id=co.ronash.pushe.example#Intent;"
                + "action=android.intent.action.EDIT;launchFlags=0x10000000;package=com.farsitel.bazaar;end"));
    }

    @Test
    public void anUnknownActionTypeRunsNothingButTheClickIsReported() {
        mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1\",\"title\":\"A\",\"content\":\"a\",\"action\":{\"action_type\":\"bogus\"}}");
        String out = mDevice.run("click 107154") + mDevice.run("advance 30m");
        // An unknown action type starts nothing, yet the notification is still removed and the
        // click reported.
        assertFalse(out, out.contains("activity started"));
        assertTrue(out, out.contains("> notification 107154 removed")
                && out.contains("\"original_message_id\":\"n-1\",\"response_action\":\"clicked\",\"type\":\"2\""));
    }

    @Test
    public void aMessageMissingItsIdIsNotShown() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        data.put("title", "A");
        data.put("content", "a");
        // Built by hand without a message_id and given straight to the FCM handler, bypassing the
        // device's downstream command.
        new FcmHandlerImpl(RuntimeEnvironment.getApplication()).onMessageReceived(
                new RemoteMessage.Builder("device").setData(data).build());
        // The clock advance lets any queued work run before checking that nothing was shown.
        String out = mDevice.run("advance 1");
        assertFalse(out, out.contains("notification"));
    }

    @Test
    public void customJsonReachesTheApp() {
        String out = mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1\",\"custom_content\":{\"coupon\":\"X1\",\"n\":2}}");
        // Comparing the whole output shows that a message with only custom content shows no
        // notification.
        assertEquals("> app got json: {\"coupon\":\"X1\",\"n\":2}\n", out);
    }

    @Test
    public void channelsAreCreatedUsedAndRemoved() {
        // Arguments are id, name, description, importance, lights, vibration, badge, LED colour
        // and vibration pattern.
        String out = mDevice.run("createNotificationChannel news News \"Daily news\" 4 true true false #ff0000 0,100,50");
        assertTrue(out, out.contains("> channel news: News | Daily news | importance 4 | lights true | vibration true"
                + " | badge false | led #ff0000 | pattern [0, 100, 50]"));
        // The colour is accepted without "#"; it prints as #ff00 because the hex form drops
        // leading zeros.
        out = mDevice.run("createNotificationChannel quiet Quiet \"Low noise\" 2 false false true 00ff00 0,10");
        assertTrue(out, out.contains("> channel quiet: Quiet | Low noise | importance 2 | lights false | vibration false"
                + " | badge true | led #ff00 | pattern [0, 10]"));
        out = mDevice.run("downstream {\"type\":\"1\",\"message_id\":\"n-1\",\"title\":\"A\",\"content\":\"a\",\"channel_id\":\"news\"}");
        // channel_id routes the notification into the channel created above.
        assertTrue(out, out.contains("> notification 107154: A | a | channel news |"));
        out = mDevice.run("removeNotificationChannel news");
        // Once removed, the channel no longer appears in the output.
        assertFalse(out, out.contains("channel news"));
    }
}
