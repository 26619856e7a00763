/*
 * Checks analytics end to end by scripting a Device with commands and reading what it prints, then
 * unit-tests the goal rules (target checks, funnel paths, replacement by name) directly. run()
 * concatenates the output of several commands, and the tests advance the clock before reading
 * upstream messages. onlyData requires exactly one message of a type and returns its unescaped
 * data. Goal fixtures are JSON strings assembled from view() and wrapped by newGoals into a
 * type-110 downstream message. Persisted goals and session flow are read back straight from shared
 * preferences.
 */
package co.ronash.pushe.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.ronash.pushe.analytics.goal.ActivityReachGoalData;
import co.ronash.pushe.analytics.goal.GoalDataKt;
import co.ronash.pushe.analytics.goal.GoalFragmentObfuscatedNameExtractor;
import co.ronash.pushe.analytics.goal.GoalStore;
import co.ronash.pushe.analytics.goal.ViewGoalData;
import co.ronash.pushe.analytics.goal.ViewGoalTargetValue;
import co.ronash.pushe.analytics.goal.ViewGoalType;
import co.ronash.pushe.analytics.messages.downstream.FragmentFlowInfo;
import co.ronash.pushe.analytics.messages.downstream.NewGoalMessage;
import co.ronash.pushe.analytics.messages.downstream.SessionFragmentFlowConfigMessage;
import co.ronash.pushe.dagger.CoreComponentImpl;
import co.ronash.pushe.internal.PusheMoshi;
import co.ronash.pushe.messaging.PostOffice;
import co.ronash.pushe.utils.ApplicationInfoHelper;
import kotlin.Unit;

/**
 * Jobs 12-14: events and e-commerce data, goals (110, 111, reached goals) and session flow (100, 112),
 * through the example app; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Activity goal with four view goals and no target values, so it is reached on start and
     * reports each view's current value; the test expects the fragment_container entry among the
     * views with error.
     */
    private static final String MAIN_GOAL = "{\"goal_type\":\"ACTIVITY_REACH\",\"name\":\"reach_main\",\"activity\":\"MainActivity\","
            + "\"funnel\":[],\"view_goals\":[" + view("text", "status_text", "") + "," + view("switch", "news_switch", "") + ","
            + view("button", "buy_button", "") + "," + view("text", "fragment_container", "") + "]}";
    /**
     * Needs status_text to equal "Hello", ignoring case; the text is empty at start, so this goal
     * is expected not to fire.
     */
    private static final String HELLO_GOAL = "{\"goal_type\":\"ACTIVITY_REACH\",\"name\":\"reach_hello\",\"activity\":\"MainActivity\","
            + "\"funnel\":[],\"view_goals\":[" + view("text", "status_text", "{\"value\":\"Hello\",\"ignore_case\":true}") + "]}";
    /**
     * Fragment goal for ExampleFragment inside fragment_container; one test copies it for
     * other_container, and that copy must not fire.
     */
    private static final String FRAGMENT_GOAL = "{\"goal_type\":\"FRAGMENT_REACH\",\"name\":\"reach_fragment\",\"activity\":\"MainActivity\","
            + "\"fragment_info\":{\"actual_name\":\"co.ronash.pushe.example.ExampleFragment\",\"id\":\"fragment_container\","
            + "\"obfuscated_names\":{}},\"funnel\":[]}";
    /**
     * Two goals joined by a comma so they drop into one JSON array. click_button requires
     * status_text to read "bought", which only the app's own listener writes, so it checks that
     * the listener runs first.
     */
    private static final String BUTTON_GOALS = "{\"goal_type\":\"BUTTON_CLICK\",\"name\":\"click_status\",\"activity\":\"MainActivity\","
            + "\"id\":\"status_text\"},{\"goal_type\":\"BUTTON_CLICK\",\"name\":\"click_button\",\"activity\":\"MainActivity\","
            + "\"id\":\"buy_button\",\"view_goals\":[" + view("text", "status_text", "{\"value\":\"bought\"}") + "]}";

    /**
     * JUnit creates a new instance per test, so every test gets a fresh device.
     */
    private final Device mDevice = new Device();
    private final Application mApp = RuntimeEnvironment.getApplication();

    // Job 12: the app's analytics calls reach the push stand-in as one upstream message each

    @Test
    public void sendEventWithAnActionGoesUpstream() {
        // onlyData fails unless exactly one type-101 message appears after the clock advance.
        String data = onlyData(run("initialize", "event signup SIGN_UP", "advance 15m"), 101);
        assertTrue(data, data.contains("\"name\":\"signup\"") && data.contains("\"action\":\"SIGN_UP\""));
    }

    @Test
    public void sendEventByNameGoesUpstreamAsCustom() {
        String data = onlyData(run("initialize", "event opened", "advance 15m"), 101);
        assertTrue(data, data.contains("\"name\":\"opened\"") && data.contains("\"action\":\"CUSTOM\""));
    }

    @Test
    public void sendEcommerceDataGoesUpstreamWithCategoryAndQuantity() {
        // Arguments are name, price, category and quantity, in that order.
        String data = onlyData(run("initialize", "ecommerce shoe 30.5 shoes 2", "advance 15m"), 102);
        assertTrue(data, data.contains("\"name\":\"shoe\"") && data.contains("\"price\":30.5")
                && data.contains("\"category\":\"shoes\"") && data.contains("\"quantity\":2"));
    }

    @Test
    public void sendEcommerceDataByNameAndPriceGoesUpstream() {
        String data = onlyData(run("initialize", "ecommerce coffee 12.5", "advance 15m"), 102);
        // With only name and price, the category and quantity keys are absent from the data
        // altogether.
        assertTrue(data, data.contains("\"name\":\"coffee\"") && data.contains("\"price\":12.5")
                && !data.contains("category") && !data.contains("quantity"));
    }

    @Test
    public void anUnknownDownstreamTypeReachesNoHandler() {
        // receive returns false when no handler is registered for the type, and the device prints
        // nothing for it; type 111 has a handler and returns true.
        assertFalse(PostOffice.getInstance(mApp).receive(999, "{\"type\":\"999\"}"));
        assertEquals("", mDevice.run("downstream {\"type\":999,\"goals\":[\"a\"]}"));
        assertTrue(PostOffice.getInstance(mApp).receive(111, "{\"type\":\"111\",\"goals\":[\"a\"]}"));
    }

    @Test
    public void aHandlersMessageIsParsedFromItsJsonAsThePushDataCarriesIt() {
        List<SessionFragmentFlowConfigMessage> got = new ArrayList<>();
        // Registers an extra handler for type 112; the Kotlin callback must return Unit.INSTANCE.
        PostOffice.getInstance(mApp).mailBox(new SessionFragmentFlowConfigMessage.Parser(), m -> {
            got.add(m);
            return Unit.INSTANCE;
        });
        // The parsed fields checked below show how is_enabled, depth_limit and exception_list map
        // onto the message object.
        mDevice.run("downstream {\"type\":112,\"is_enabled\":false,\"depth_limit\":2,"
                + "\"exception_list\":[{\"activity_name\":\"MainActivity\",\"fragment_id\":\"other_container\"}]}");
        assertEquals(1, got.size());
        assertFalse(got.get(0).isEnabled());
        assertEquals(Integer.valueOf(2), got.get(0).getDepthLimit());
        assertEquals(Collections.singletonList(new FragmentFlowInfo("MainActivity", "other_container")),
                got.get(0).getExceptionList());
    }

    // Job 13: goals

    @Test
    public void goalsAreStoredRestoredAfterARestartAndRemoved() throws Exception {
        // Empty fragment list; the activity goal and both button goals are stored at once.
        run("initialize", newGoals(MAIN_GOAL, "", BUTTON_GOALS));
        String stored = storedGoals();
        assertTrue(stored, stored.contains("\"reach_main\"") && stored.contains("\"click_button\""));
        // Goals must survive the restart through the goal_store preferences.
        mDevice.run("restart");
        // After the restart, type 111 removes both button goals, so pressing buy_button sends
        // nothing and the only type-103 message is reach_main on start.
        String out = run("initialize", "downstream {\"type\":111,\"goals\":[\"click_button\",\"click_status\"]}",
                "start", "press buy_button", "advance 15m");
        assertEquals(out, 1, RegistrationTest.count(out, "\"type\":\"103\""));
        // The data sits inside the upstream JSON as an escaped string, hence the backslashes.
        assertTrue(out, out.contains("\\\"name\\\":\\\"reach_main\\\""));
        // Removal is persisted as well as applied in memory.
        assertFalse(storedGoals().contains("click_button"));
    }

    @Test
    public void startingAnActivitySendsItsReachedGoalWithViewValues() {
        String out = run("initialize", newGoals(MAIN_GOAL + "," + HELLO_GOAL, "", ""),
                "start", "advance 15m");
        // Exactly one 103 is expected: reach_hello stays unreached because status_text is empty.
        String data = onlyData(out, 103);
        assertTrue(data, data.contains("\"name\":\"reach_main\"") && data.contains("\"type\":\"ACTIVITY_REACH\"")
                && data.matches(".*\"session_id\":\"[0-9a-f-]{36}\".*") && data.contains("\"activity_funnel\":[]"));
        // Values are keyed as id, activity and a trailing underscore; the switch reports "false"
        // and the button its label "Buy".
        assertTrue(data, data.contains("\"status_text_MainActivity_\":\"\"") && data.contains("\"news_switch_MainActivity_\":\"false\"")
                && data.contains("\"buy_button_MainActivity_\":\"Buy\""));
        assertTrue(data, data.contains("\"view_goals_with_error\":[{\"target_values\":[],\"activity\":\"MainActivity\","
                + "\"id\":\"fragment_container\",\"type\":\"text\"}]"));
    }

    @Test
    public void showingTheFragmentSendsItsReachedGoal() {
        // The second goal is a copy with its name and container swapped, so it watches a container
        // the fragment never enters.
        String out = run("initialize", newGoals("", FRAGMENT_GOAL + ","
                + FRAGMENT_GOAL.replace("reach_fragment", "reach_other").replace("\"fragment_container\"", "\"other_container\""), ""), "start");
        // Nothing is reached at start because the fragment has not been shown yet.
        assertFalse(out, out.contains("\"type\":\"103\""));
        // Both outputs are joined so onlyData still sees exactly one 103, which is reach_fragment.
        String data = onlyData(out + run("fragment", "advance 15m"), 103);
        assertTrue(data, data.contains("\"name\":\"reach_fragment\"") && data.contains("\"type\":\"FRAGMENT_REACH\"")
                && data.contains("\"fragment_funnel\":[]"));
    }

    @Test
    public void pressingTheButtonSendsItsGoalAfterTheAppsOwnListener() {
        String out = run("initialize", newGoals("", "", BUTTON_GOALS), "start", "press buy_button",
                "press status_text", "advance 15m");
        // Only one 103 is expected even though status_text is pressed too; click_status is not
        // reported.
        String data = onlyData(out, 103);
        // status_text reading "bought" in the goal's view values proves the app's listener ran
        // before the goal captured them.
        assertTrue(data, data.contains("\"name\":\"click_button\"") && data.contains("\"type\":\"BUTTON_CLICK\"")
                && data.contains("\"status_text_MainActivity_\":\"bought\""));
    }

    @Test
    public void checkTargetsNeedsEveryTargetedViewToMatchOneValue() {
        ViewGoalTargetValue hello = new ViewGoalTargetValue("Hello", true);
        // An empty list of view goals passes.
        assertTrue(GoalDataKt.checkTargets(Collections.emptyList()));
        // A view with no targets passes whatever its value, and "HELLO" matches "Hello" when case
        // is ignored.
        assertTrue(GoalDataKt.checkTargets(Arrays.asList(viewGoal(null, null), viewGoal(hello, "HELLO"))));
        // A null current value fails a view that has a target.
        assertFalse(GoalDataKt.checkTargets(Collections.singletonList(viewGoal(hello, null))));
        assertFalse(GoalDataKt.checkTargets(Collections.singletonList(viewGoal(new ViewGoalTargetValue("Hello", false), "hello"))));
        // A current value equal to this literal passes even though it differs from the target.
        assertTrue(GoalDataKt.checkTargets(Collections.singletonList(viewGoal(hello, "stat_error_view_goal"))));
    }

    @Test
    public void aFunnelMatchesTheStepsJustBeforeTheLast() {
        List<String> path = Arrays.asList("Splash", "List", "Detail");
        // An empty funnel matches any path.
        assertTrue(GoalDataKt.matchesPath(Collections.emptyList(), path));
        // The funnel must equal the steps just before the last one: Splash, List before Detail.
        assertTrue(GoalDataKt.matchesPath(Arrays.asList("Splash", "List"), path));
        // Splash alone fails because the step just before Detail is List.
        assertFalse(GoalDataKt.matchesPath(Collections.singletonList("Splash"), path));
        // A funnel longer than the steps before the last one fails.
        assertFalse(GoalDataKt.matchesPath(Arrays.asList("Start", "Splash", "List"), path));
        // A non-empty funnel never matches an empty path.
        assertFalse(GoalDataKt.matchesPath(Collections.singletonList("Splash"), Collections.emptyList()));
    }

    @Test
    public void aGoalWithTheNameOfAStoredOneReplacesIt() throws Exception {
        PusheMoshi moshi = CoreComponentImpl.getInstance(mApp).moshi();
        // A second GoalStore over the same preferences the app uses, so the stored JSON can be
        // checked afterwards.
        GoalStore store = new GoalStore(mApp, moshi, new GoalFragmentObfuscatedNameExtractor(new ApplicationInfoHelper(mApp)));
        // one batch may name a goal twice
        store.addGoals(goals(moshi, MAIN_GOAL + "," + MAIN_GOAL));
        // The new batch reuses the name reach_main for OtherActivity with the Hello target; it
        // must replace the stored goal, not sit beside it.
        store.addGoals(goals(moshi, HELLO_GOAL.replace("reach_hello", "reach_main").replace("MainActivity", "OtherActivity")));
        assertTrue(store.getActivityReachGoals("MainActivity").isEmpty());
        List<ActivityReachGoalData> other = store.getActivityReachGoals("OtherActivity");
        assertEquals(1, other.size());
        assertEquals(1, other.get(0).getViewGoalDataList().size());
        assertEquals("Hello", other.get(0).getViewGoalDataList().get(0).getTargetValues().get(0).getTargetValue());
        // The stored JSON names reach_main once, so the duplicate within the first batch collapsed
        // as well.
        assertEquals(1, RegistrationTest.count(storedGoals(), "\"reach_main\""));
    }

    // Job 14: session flow

    @Test
    public void aSessionEndingInTheBackgroundSendsItsFlow() {
        // Going to the background for 5 and starting again stays within one session, so no
        // type-100 message is sent yet.
        String before = run("initialize", "start", "fragment", "advance 10", "background 5", "start");
        assertFalse(before, before.contains("\"type\":\"100\""));
        // Backgrounding and then advancing 15 minutes ends the session, which sends its flow as
        // type 100.
        String data = onlyData(run("background", "advance 15m"), 100);
        // The expected shape: the activity entry holds its duration and fragment_flows keyed by
        // container id, each a list of fragment entries with their own, here empty,
        // fragment_flows.
        Matcher m = Pattern.compile("\\{\"duration\":(\\d+),\"start_time\":\\d+,\"fragment_flows\":\\{\"fragment_container\":\\[\\{"
                + "\"duration\":(\\d+),\"start_time\":\\d+,\"fragment_flows\":\\{\\},\"name\":\"co.ronash.pushe.example.ExampleFragment\"\\}\\]\\},"
                + "\"name\":\"MainActivity\"\\}").matcher(data);
        // Both durations must cover the earlier advance of 10, checked as at least 10000.
        assertTrue(data, m.find() && Long.parseLong(m.group(1)) >= 10_000 && Long.parseLong(m.group(2)) >= 10_000);
        // The session id is a 36-character hex-and-dash string.
        assertTrue(data, data.matches(".*\"id\":\"[0-9a-f-]{36}\".*"));
    }

    @Test
    public void theFragmentFlowConfigSwitchesLimitsAndSkips() {
        // Enabled with a depth limit of 1 and an exception only for other_container, so the
        // fragment in fragment_container is still recorded.
        run("initialize", "downstream {\"type\":112,\"is_enabled\":true,\"depth_limit\":1,"
                + "\"exception_list\":[{\"activity_name\":\"MainActivity\",\"fragment_id\":\"other_container\"}]}", "start", "fragment");
        assertTrue(storedFlow(), storedFlow().contains("ExampleFragment"));
        // Each config alone must stop recording the fragment: flow disabled, depth limit 0, or
        // fragment_container listed as an exception.
        for (String config : new String[]{"\"is_enabled\":false", "\"is_enabled\":true,\"depth_limit\":0",
                "\"is_enabled\":true,\"exception_list\":[{\"activity_name\":\"MainActivity\",\"fragment_id\":\"fragment_container\"}]"}) {
            // Going to the background for 10 and starting again starts a new session, so the
            // stored flow reflects the new config.
            run("background 10", "downstream {\"type\":112," + config + "}", "start", "fragment");
            assertTrue(config + storedFlow(), storedFlow().contains("MainActivity") && !storedFlow().contains("ExampleFragment"));
        }
    }

    /**
     * Joins the output of all commands so a test can search one string.
     */
    private String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) out.append(mDevice.run(command));
        return out.toString();
    }

    /** The "data" of the one upstream message of the given type in out. */
    private static String onlyData(String out, int type) {
        // Fails unless the type tag appears exactly once in the whole output.
        assertEquals(out, 1, RegistrationTest.count(out, "\"type\":\"" + type + "\""));
        // Relies on the printed key order data, message_id, type; the greedy group is safe because
        // only one message of this type is present.
        Matcher m = Pattern.compile("upstream: \\{\"data\":\"(.*)\",\"message_id\":\"\\w+\",\"type\":\"" + type + "\"\\}").matcher(out);
        assertTrue(out, m.find());
        // Unescapes the quotes so callers can match plain JSON text.
        return m.group(1).replace("\\\"", "\"");
    }

    private String storedGoals() {
        // Empty string when no goal was ever stored.
        return mApp.getSharedPreferences("goal_store", Context.MODE_PRIVATE).getString("defined_goals", "");
    }

    private String storedFlow() {
        // The flow of the current session as the library persists it; empty when none exists.
        return mApp.getSharedPreferences("pushe_store", Context.MODE_PRIVATE).getString("session_flow", "");
    }

    /** The server's new-goal message (110) with the given activity, fragment and button goals. */
    private static String newGoals(String activity, String fragment, String button) {
        return "downstream {\"type\":110,\"activity\":[" + activity + "],\"fragment\":[" + fragment + "],\"button\":[" + button + "]}";
    }

    private static String view(String type, String id, String target) {
        // target is the raw JSON of the target-value objects, or empty for none.
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"activity\":\"MainActivity\",\"target_values\":[" + target + "]}";
    }

    private static ViewGoalData viewGoal(ViewGoalTargetValue target, String current) {
        // A null target means a view with no target values, which checkTargets always passes.
        List<ViewGoalTargetValue> targets = target == null ? Collections.emptyList() : Collections.singletonList(target);
        return new ViewGoalData("goal", targets, current, ViewGoalType.TEXT_VIEW, "status_text", "MainActivity", null);
    }

    private static List<co.ronash.pushe.analytics.goal.Goal> goals(PusheMoshi moshi, String activityGoal) throws Exception {
        // A plain Moshi turns the JSON into generic maps and lists, because the parser takes an
        // already-parsed value rather than a string.
        Object value = new Moshi.Builder().build().adapter(Object.class)
                .fromJson("{\"activity\":[" + activityGoal + "],\"fragment\":[],\"button\":[]}");
        NewGoalMessage message = new NewGoalMessage.Parser().parse(moshi.getMoshi(), value);
        // Copied into a new list typed as Goal so it can be passed to addGoals.
        return new ArrayList<>(message.getActivityReachGoals());
    }
}
