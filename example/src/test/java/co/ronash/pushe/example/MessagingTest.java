/*
 * Drives the example Device through topic subscription, app-list sync, location queries, sending
 * to another user, NOTIFY_APP and crash reports. Each test checks the printed output and then the
 * state behind it: TopicStore, KeyStore, Sentry's caches and the "Pushe" log tag. upstream()
 * extracts the single upstream JSON line from the output for field-by-field checks.
 */
package co.ronash.pushe.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.joshdholtz.sentry.Sentry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import co.ronash.pushe.controller.controllers.SubscriptionController;
import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.topic.TopicStore;

/** Jobs 7, 8, 9 and 11: topics, app sync, location query, sending to a user, NOTIFY_APP, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Device mDevice = new Device();
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void subscribeUnsubscribeAndTheServersUpdateKeepTopicsInStep() {
        // Every change prints the whole topic list as it stands afterwards.
        assertTrue(mDevice.run("subscribe news").contains("> topics: [news]"));
        mDevice.run("subscribe sport");
        assertTrue(mDevice.run("unSubscribe news").contains("> topics: [sport]"));
        assertEquals(Collections.singleton("sport"), TopicStore.getInstance().getTopics(mApp));
        // A server-sent type 12 adds its topics to the local ones; the printed list comes out
        // sorted.
        String out = mDevice.run("downstream {\"type\":\"12\",\"message_id\":\"u-1\",\"topics\":[\"music\",\"games\"]}");
        assertTrue(out, out.contains("> topics: [games, music, sport]"));
        // With action unsubscribe the server can remove topics, including one subscribed locally.
        out = mDevice.run("downstream {\"type\":\"12\",\"message_id\":\"u-2\",\"action\":\"unsubscribe\",\"topics\":[\"sport\",\"games\"]}");
        assertTrue(out, out.contains("> topics: [music]"));
        assertEquals(Collections.singleton("music"), TopicStore.getInstance().getTopics(mApp));
    }

    @Test
    public void aRefusedTopicAloneIsRetriedThreeTimes() {
        // The topic with "!" is refused while "good" is accepted.
        String out = mDevice.run("downstream {\"type\":\"12\",\"message_id\":\"u-1\",\"topics\":[\"good\",\"bad!\"]}");
        assertTrue(out, out.contains("> topics: [good]"));
        mDevice.run("unSubscribe good");
        // Two hours of retries print no topic output and never add the refused topic.
        out = mDevice.run("advance 1h") + mDevice.run("advance 1h");
        assertFalse(out, out.contains("topics"));
        assertTrue(TopicStore.getInstance().getTopics(mApp).isEmpty());
        // One failed attempt plus three retries, each logged under the "Pushe" tag.
        assertEquals(1 + 3, ShadowLog.getLogsForTag("Pushe").stream()
                .filter(log -> log.msg.startsWith("Topic subscription failed") && log.msg.contains("bad!")).count());
    }

    @Test
    public void topicListRoundTrip() {
        SubscriptionController controller = new SubscriptionController(mApp);
        // Empty entries between commas are dropped; dots and underscores are kept.
        assertEquals("a,b.c,d_1", controller.topicListToString(controller.topicListFromString("a,b.c,,d_1")));
        // An empty string round-trips to an empty string.
        assertEquals("", controller.topicListToString(controller.topicListFromString("")));
    }

    @Test
    public void syncAppsSendsInstalledAppsAndTheAckMovesTheRangeOn() throws Exception {
        JSONObject first = upstream(mDevice.run("downstream {\"type\":\"14\",\"message_id\":\"s-1\"}")
                + mDevice.run("advance 30m"));
        assertEquals("14", first.getString("type"));
        // The first sync starts its range at "0".
        assertEquals("0", first.getString("from_date"));
        // app_list is itself a JSON string, keyed by package name.
        assertEquals("Example", new JSONObject(first.getString("app_list"))
                .getJSONObject(mApp.getPackageName()).getString("name"));
        JSONObject second = upstream(mDevice.run("downstream {\"type\":\"14\",\"message_id\":\"s-2\"}")
                + mDevice.run("advance 30m"));
        // The second range starts where the first one ended.
        assertEquals(first.getString("to_date"), second.getString("from_date"));
    }

    @Test
    public void queryLocationIsRetriedUntilALocationIsKnown() throws Exception {
        String out = mDevice.run("downstream {\"type\":\"11\",\"message_id\":\"q-1\"}") + mDevice.run("advance 30m");
        // Without location permission, no reply is sent.
        assertFalse(out, out.contains("upstream"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        out = mDevice.run("advance 30m");
        // The permission alone is not enough while no location is known.
        assertFalse(out, out.contains("upstream"));
        mDevice.run("location 35.7 51.4");
        // Once a location exists, the pending query is answered within the next hour.
        JSONObject reply = upstream(mDevice.run("advance 1h"));
        assertEquals("11", reply.getString("type"));
        assertEquals("q-1", reply.getString("original_message_id"));
        // Coordinates are sent as strings.
        assertEquals("35.7", reply.getString("lat"));
        assertEquals("51.4", reply.getString("long"));
    }

    @Test
    public void sendToUserSendsOneMessageEachAndRefusesMalformedJson() throws Exception {
        // Quoted arguments keep their spaces.
        mDevice.run("sendSimpleNotifToUser u42 \"Hi there\" \"See you\"");
        mDevice.run("sendAdvancedNotifToUser u42 {\"title\":\"T\",\"content\":\"C\",\"icon\":\"star\"}");
        mDevice.run("sendCustomJsonToUser u42 {\"coupon\":\"SALE50\"}");
        // Truncated JSON is refused with a JSONException, and non-JSON custom content with a
        // PusheFailedException.
        assertTrue(mDevice.run("sendAdvancedNotifToUser u42 {\"title\":").contains("> error: JSONException"));
        assertTrue(mDevice.run("sendCustomJsonToUser u42 not json").contains("> error: PusheFailedException"));
        String out = mDevice.run("advance 30m");
        // Only the three well-formed requests go upstream; the refused ones send nothing.
        assertEquals(out, 3, RegistrationTest.count(out, "\"target_pushe_id\":\"u42\""));
        // Either key order is accepted, since the order of keys in a JSON object is not fixed.
        assertTrue(out, out.contains("\"notification\":\"{\\\"title\\\":\\\"Hi there\\\",\\\"content\\\":\\\"See you\\\"}\"")
                || out.contains("\"notification\":\"{\\\"content\\\":\\\"See you\\\",\\\"title\\\":\\\"Hi there\\\"}\""));
        assertTrue(out, out.contains("\\\"icon\\\":\\\"star\\\""));
        assertTrue(out, out.contains("\"custom_content\":\"{\\\"coupon\\\":\\\"SALE50\\\"}\""));
    }

    @Test
    public void anotherAppsNotifyAppStoresTheTimeAndTheAppsOwnIsIgnored() {
        // NOTIFY_APP naming this app's own package is ignored, so the stored time stays 0.
        mDevice.run("notifyApp " + mApp.getPackageName());
        assertEquals(0, KeyStore.getInstance(mApp).getLong("last_upstream_time", 0));
        long before = System.currentTimeMillis();
        mDevice.run("notifyApp other.app");
        long stored = KeyStore.getInstance(mApp).getLong("last_upstream_time", 0);
        // The stored time must fall between the moments just before and just after the call.
        assertTrue(stored + " vs " + before, stored >= before && stored <= System.currentTimeMillis());
    }

    @Test
    public void initializeSendsTheCachedCrashReports() {
        // hashCode makes the report text unique to this test instance, so leftovers in Sentry's
        // static caches cannot satisfy the checks.
        mDevice.run("crash report-" + hashCode());
        assertTrue(Sentry.getCachedCapturedEvents().contains("report-" + hashCode()));
        // Initializing sends the cached events and empties the cache.
        mDevice.run("initialize");
        assertTrue(Sentry.getCachedCapturedEvents().isEmpty());
        assertTrue(Sentry.getSentEvents().contains("report-" + hashCode()));
    }

    /** The one upstream message in the output. */
    private static JSONObject upstream(String out) throws Exception {
        assertEquals(out, 1, RegistrationTest.count(out, "> upstream: "));
        // 12 is the length of "> upstream: "; the JSON runs to the end of that line.
        String line = out.substring(out.indexOf("> upstream: ") + 12);
        return new JSONObject(line.substring(0, line.indexOf('\n')));
    }
}
