/*
 * Drives a scripted device. run() takes one command line, moves time on by a second, and
 * dispatches the command in execute(). settle() then drains the main looper, started services and
 * activities, upstream messages and background tasks. report() prints only what changed since the
 * previous command. All output goes through print() into a buffer that run() empties first.
 * restart() nulls static single-instance fields by reflection, so the next process starts clean
 * while stored data remains. advance() and moveClock() keep Android's clock, the wall clock and
 * alarms in step.
 */
package co.ronash.pushe.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.joshdholtz.sentry.Sentry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import anywheresoftware.b4a.BA;
import co.ronash.pushe.analytics.AnalyticsInitializer;
import co.ronash.pushe.analytics.event.Ecommerce;
import co.ronash.pushe.analytics.event.Event;
import co.ronash.pushe.EventAction;
import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.fcm.FcmService;
import co.ronash.pushe.task.FallbackGcmNetworkManager;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.wrapper.PusheWrapper;

/**
 * The host around the library on a Robolectric device: it plays B4A (a BA whose context is the
 * app, then the wrapper's own calls), the push cloud (downstream messages into FcmService, acks of
 * what the device sent), the system (boot, package replaced, alarms and the clock, services that
 * were started) and the user (activity, fragment, views, notifications, dialogs). After each
 * command it reports what the device shows and sends.
 */
public class Device {
    /**
     * The application Robolectric runs; receivers, services, preferences and system services all
     * come from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Its context is set to mApp in the constructor, before any wrapper call uses it.
     */
    private final BA mBa = new BA();
    private final PusheWrapper mPushe = new PusheWrapper();
    /**
     * Built once per device; downstream messages, new tokens and send acknowledgements all go
     * through this one service instance.
     */
    private final FcmService mFcm;
    /**
     * Holds one command's output; run() empties it first and returns it at the end.
     */
    private final StringBuilder mOut = new StringBuilder();
    /**
     * The description last printed for each notification id, so report() prints a notification
     * only when it is new or has changed.
     */
    private final Map<Integer, String> mShownNotifications = new HashMap<>();
    /**
     * Notifications active at the last report, in posting order. click and dismiss look ids up
     * here, so they act on what the previous report saw.
     */
    private final Map<Integer, StatusBarNotification> mNotifications = new LinkedHashMap<>();
    /** How far the wall clock has been moved on; it goes on from where a last run left it. */
    private static long sClockOffset = readClockOffset();
    /**
     * Repeating alarms that have already fired, keyed by the very ScheduledAlarm object, mapped to
     * the elapsedRealtime at which they next fall due. dueIn() prefers this over the alarm's own
     * trigger time.
     */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> mRepeats = new java.util.IdentityHashMap<>();
    /**
     * How many of FirebaseMessaging's sent messages have been printed and acknowledged; settle()
     * takes the next one from this index.
     */
    private int mSentCount;
    /**
     * Starts from the count already sent, so reports captured before this device existed are never
     * printed.
     */
    private int mSentReports = Sentry.getSentEvents().size();
    /**
     * Topics as last printed, kept sorted so comparison and output do not depend on order.
     */
    private Set<String> mTopics = new TreeSet<>();
    /**
     * Null until "start"; fragment, stop, resume, background, press, text and switch all need it.
     */
    private ActivityController<MainActivity> mActivity;
    /**
     * The dialog showActivity last found; dialogButton presses on it.
     */
    private AlertDialogShown mDialog;

    /** A new device: the library's process and the push cloud both start afresh. */
    public Device() {
        // Besides the library's classes, FirebaseMessaging's static single-instance field is
        // nulled as well.
        restart("com.google.firebase.messaging.FirebaseMessaging");
        // With DEVICE_LOG set, Robolectric's log output is streamed to stderr.
        if (System.getenv("DEVICE_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.err;
        mBa.context = mApp;
        // setupService creates the service, so its callbacks can be called directly afterwards.
        mFcm = Robolectric.setupService(FcmService.class);
        // the system grants the manifest's normal permissions; the user allows notifications
        shadowOf(mApp).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WAKE_LOCK", "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.POST_NOTIFICATIONS");
    }

    /** Runs one command line and returns what the device showed and sent because of it. */
    public String run(String line) {
        mOut.setLength(0);
        // A limit of 2 keeps everything after the command word intact. For example, "downstream
        // {"a": 1}" gives cmd downstream and rest {"a": 1}, so JSON with blanks survives.
        String[] words = line.trim().split("\\s+", 2);
        String cmd = words[0];
        String rest = words.length > 1 ? words[1] : "";
        try {
            // a person takes a moment between two commands
            advance(Duration.ofSeconds(1));
            execute(cmd, rest);
        } catch (Exception e) {
            print("error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        settle();
        report();
        return mOut.toString();
    }

    private void execute(String cmd, String rest) throws Exception {
        // Arguments split with quote support; commands that need raw text use rest or afterFirst
        // instead.
        List<String> args = split(rest);
        switch (cmd) {
            // B4A: the wrapper's own methods
            case "initialize": mPushe.initialize(mBa); break;
            case "subscribe": mPushe.subscribe(mBa, args.get(0)); break;
            case "unSubscribe": mPushe.unSubscribe(mBa, args.get(0)); break;
            case "notificationOff": mPushe.notificationOff(mBa); break;
            case "notificationOn": mPushe.notificationOn(mBa); break;
            case "pusheInitialized": print("pusheInitialized: " + mPushe.pusheInitialized(mBa)); break;
            case "getPusheId": print("pusheId: " + mPushe.getPusheId(mBa)); break;
            case "sendSimpleNotifToUser":
                mPushe.sendSimpleNotifToUser(mBa, args.get(0), args.get(1), args.get(2));
                break;
            case "sendAdvancedNotifToUser":
                // afterFirst keeps everything after the first word unsplit, so the content may
                // contain blanks and quotes.
                mPushe.sendAdvancedNotifToUser(mBa, args.get(0), afterFirst(rest));
                break;
            case "sendCustomJsonToUser":
                mPushe.sendCustomJsonToUser(mBa, args.get(0), afterFirst(rest));
                break;
            case "createNotificationChannel": {
                // Arguments, in order: id, name, description, importance, three booleans, a colour
                // and a comma-separated vibration pattern such as 0,200,100.
                String[] pattern = args.get(8).split(",");
                long[] vibration = new long[pattern.length];
                for (int i = 0; i < pattern.length; i++) vibration[i] = Long.parseLong(pattern[i]);
                mPushe.createNotificationChannel(mBa, args.get(0), args.get(1), args.get(2),
                        Integer.parseInt(args.get(3)), Boolean.parseBoolean(args.get(4)),
                        Boolean.parseBoolean(args.get(5)), Boolean.parseBoolean(args.get(6)),
                        (int) Long.parseLong(args.get(7).replace("#", ""), 16), vibration);
                // Prints every channel that exists afterwards, so the effect of the call shows in
                // the output.
                printChannels();
                break;
            }
            case "removeNotificationChannel":
                mPushe.removeNotificationChannel(mBa, args.get(0));
                printChannels();
                break;
            // the push cloud
            case "downstream": receive(new JSONObject(rest)); break;
            case "newToken": mFcm.onNewToken(args.get(0)); break;
            // the system
            case "boot": broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
            case "packageReplaced": broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)); break;
            case "advance": advance(Duration.ofSeconds(parseSeconds(args.get(0)))); break;
            case "restart":
                // the callbacks the old process gave the application go with it
                java.lang.reflect.Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                callbacks.setAccessible(true);
                ((List<?>) callbacks.get(mApp)).clear();
                restart();
                break;
            case "notifyApp":
                broadcast(new Intent("co.ronash.pushe.NOTIFY_APP").putExtra("caller_package_name", args.get(0)));
                // Settles first, so the broadcast's work is done before the stored time is read; 0
                // means it was never stored.
                settle();
                print("last_upstream_time: " + KeyStore.getInstance(mApp).getLong("last_upstream_time", 0));
                break;
            // The captured text is the rest of the line as typed, blanks included.
            case "crash": Sentry.captureMessage(rest); break;
            case "location": {
                // the user allows the app's location permission; the network provider knows the position now
                shadowOf(mApp).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
                Location location = new Location(LocationManager.NETWORK_PROVIDER);
                location.setLatitude(Double.parseDouble(args.get(0)));
                location.setLongitude(Double.parseDouble(args.get(1)));
                // Timestamped from the wall clock, which moveClock shifts.
                location.setTime(System.currentTimeMillis());
                LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
                shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
                break;
            }
            // the user
            case "start":
                // setup() takes the activity through create, start and resume; a second "start"
                // replaces the controller kept before.
                mActivity = Robolectric.buildActivity(MainActivity.class).setup();
                break;
            case "fragment": mActivity.get().showFragment(); break;
            case "stop": mActivity.pause().stop(); break;
            case "resume": mActivity.restart().resume(); break;
            // With no argument the app stays in the background for 60 seconds; a suffix such as 2h
            // is read by parseSeconds.
            case "background": mActivity.pause().stop(); advance(Duration.ofSeconds(parseSeconds(args.isEmpty() ? "60" : args.get(0)))); break;
            case "press": view(args.get(0)).performClick(); break;
            case "text": ((TextView) view(args.get(0))).setText(afterFirst(rest)); break;
            case "switch": ((Switch) view(args.get(0))).setChecked("on".equals(args.get(1))); break;
            // An optional second number picks an action button by index; without it, -1 selects
            // the content intent.
            case "click": clickNotification(Integer.parseInt(args.get(0)), args.size() > 1 ? Integer.parseInt(args.get(1)) : -1); break;
            case "dismiss": mNotifications.get(Integer.parseInt(args.get(0))).getNotification().deleteIntent.send(); break;
            case "dialogButton": mDialog.press(Integer.parseInt(args.get(0))); break;
            // the app's analytics calls
            case "event":
                // One argument sends the name alone. Two send the name and an EventAction
                // constant, whose valueOf throws on an unknown name, and run prints that error.
                if (args.size() == 1) AnalyticsInitializer.getAnalytics(mApp).sendEvent(args.get(0));
                else AnalyticsInitializer.getAnalytics(mApp).sendEvent(new Event(args.get(0), EventAction.valueOf(args.get(1))));
                break;
            case "ecommerce":
                // Two arguments give name and amount. Otherwise four are needed: a string, a
                // number, a string and a whole number, in the Ecommerce constructor's order.
                if (args.size() == 2) AnalyticsInitializer.getAnalytics(mApp).sendEcommerceData(args.get(0), Double.parseDouble(args.get(1)));
                else AnalyticsInitializer.getAnalytics(mApp).sendEcommerceData(new Ecommerce(args.get(0), Double.parseDouble(args.get(1)), args.get(2), Long.parseLong(args.get(3))));
                break;
            // Only printed; settle and report still follow.
            default: print("unknown command: " + cmd);
        }
    }

    /** The process dies and starts again: what the library holds in memory is gone, what it
     *  stored stays. The named classes' single instances go too. */
    private static void restart(String... more) {
        // Each listed class has its static single-instance fields reset, so the next lookup cannot
        // return the old process's object.
        List<String> classes = new ArrayList<>(Arrays.asList("co.ronash.pushe.task.TaskManager",
                "co.ronash.pushe.task.FallbackGcmNetworkManager", "co.ronash.pushe.SenderInfo",
                "co.ronash.pushe.message.MessageStore", "co.ronash.pushe.topic.TopicStore",
                "co.ronash.pushe.db.NotifAndUpstreamMsgsDbOperation", "co.ronash.pushe.db.KeyStore",
                "co.ronash.pushe.db.DatabaseHelper", "co.ronash.pushe.dagger.CoreComponentImpl",
                "co.ronash.pushe.analytics.AnalyticsInitializer", "com.google.android.gms.iid.InstanceID"));
        classes.addAll(Arrays.asList(more));
        for (String name : classes) {
            try {
                for (java.lang.reflect.Field field : Class.forName(name).getDeclaredFields()) {
                    // Only static fields with exactly one of these four names are touched; every
                    // other static value keeps what it held.
                    boolean single = field.getName().matches("mInstance|sInstance|instance|component");
                    if (single && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A listed class that cannot be loaded stops the restart with an exception,
                // instead of silently leaving a stale instance behind.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The cloud hands a downstream message in as FCM does: its top-level keys as string data. */
    private void receive(JSONObject json) throws Exception {
        // Every value becomes text. For example, {"t":1,"d":{"x":2}} gives t="1" and d="{"x":2}",
        // because nested objects turn into their JSON form.
        Map<String, String> data = new HashMap<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            data.put(key, String.valueOf(json.get(key)));
        }
        // message_id is optional and becomes null when the JSON has none.
        mFcm.onMessageReceived(new RemoteMessage.Builder("device").setMessageId(json.has("message_id") ? json.getString("message_id") : null).setData(data).build());
    }

    private void broadcast(Intent intent) {
        // One explicit copy goes to each receiver the package manager resolves from the manifest;
        // receivers registered only at runtime are not in that list.
        for (ResolveInfo info : mApp.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            mApp.sendBroadcast(new Intent(intent).setComponent(
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
        }
    }

    private void clickNotification(int id, int button) throws Exception {
        Notification notification = mNotifications.get(id).getNotification();
        // A negative button selects the content intent; otherwise the action at that index is
        // used, and an index out of range throws.
        PendingIntent intent = button < 0 ? notification.contentIntent : notification.actions[button].actionIntent;
        intent.send();
    }

    private View view(String name) {
        // name is a view id resource name in the app's package; getIdentifier returns 0 when there
        // is none, and findViewById then yields null.
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        return mActivity.get().findViewById(id);
    }

    /** Moves the clock on, firing each alarm when it falls due and letting the device work. As
     *  on a device, a repeating alarm that fell due fires once and comes again an interval later. */
    private void advance(Duration duration) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Only whole seconds count; any fraction of the Duration is dropped.
        long left = duration.getSeconds();
        while (left > 0) {
            long next = left;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Each step ends at the earliest alarm, rounded up to whole seconds and never
                // below 1, so the loop always moves. For example, with 60 seconds left and an
                // alarm due in 2500 ms, (2500+999)/1000 gives a step of 3; an overdue alarm gives
                // 1.
                next = Math.min(next, Math.max(1, (dueIn(alarm) + 999) / 1000));
            }
            moveClock(next);
            left -= next;
            // A copy is iterated, because firing can schedule or cancel alarms.
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                if (dueIn(alarm) > 0) continue;
                // A repeating alarm is left scheduled: its next due time is recorded one interval
                // after now and its PendingIntent is sent directly. One-shot alarms go through
                // fireAlarm.
                if (alarm.getIntervalMs() > 0) {
                    mRepeats.put(alarm, SystemClock.elapsedRealtime() + alarm.getIntervalMs());
                    alarm.operation.send();
                } else {
                    alarms.fireAlarm(alarm);
                }
            }
            // Settling after each step lets work an alarm started finish before the clock moves
            // further.
            settle();
        }
    }

    /** Moves both clocks on: Android's (alarms, SystemClock) and the wall clock, which the device's
     *  libfaketime reads from the file named in FAKETIME_TIMESTAMP_FILE. */
    private void moveClock(long seconds) {
        // idleFor moves Robolectric's clock on and runs main-looper work that falls due along the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The offset is static and cumulative, measured from the start of the first run, so the
        // file always holds the total, e.g. +3600s.
        sClockOffset += seconds;
        long before = System.currentTimeMillis();
        try {
            java.nio.file.Files.writeString(java.nio.file.Path.of(System.getenv("FAKETIME_TIMESTAMP_FILE")),
                    "+" + sClockOffset + "s\n");
            // Waits until the wall clock shows the move, with 500 ms of slack and for at most 300
            // × 10 ms = 3 s. For example, a 60 second move waits until currentTimeMillis reaches
            // before + 59500.
            for (int i = 0; i < 300 && System.currentTimeMillis() < before + seconds * 1000 - 500; i++) Thread.sleep(10);
        } catch (Exception e) {
            // A missing variable or an unwritable file surfaces here; advance fails, and run
            // prints the error.
            throw new IllegalStateException("the wall clock can't move: run under libfaketime (see README)", e);
        }
    }

    private static long readClockOffset() {
        try {
            String text = java.nio.file.Files.readString(java.nio.file.Path.of(System.getenv("FAKETIME_TIMESTAMP_FILE")));
            // "+3600s\n" becomes 3600; a missing variable, a missing file or unreadable text all
            // give 0.
            return Long.parseLong(text.trim().replaceAll("[+s]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Milliseconds until the alarm is due, by the clock its type names. */
    private long dueIn(ShadowAlarmManager.ScheduledAlarm alarm) {
        // A repeating alarm that has fired is timed from mRepeats by elapsedRealtime, whatever its
        // type.
        if (mRepeats.containsKey(alarm)) return mRepeats.get(alarm) - SystemClock.elapsedRealtime();
        boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
        // RTC and RTC_WAKEUP alarms count against the wall clock; all other types count against
        // elapsedRealtime.
        return alarm.getTriggerAtMs() - (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
    }

    /** Runs what is waiting on the main thread, starts the services that were asked for, and
     *  waits for background work until nothing moves any more. */
    private void settle() {
        // Gives up after 30 seconds even if work keeps coming.
        long deadline = System.nanoTime() + 30_000_000_000L;
        int quiet = 0;
        // Needs 20 quiet rounds in a row, each sleeping at least 5 ms, so about 100 ms in which
        // nothing happened; any activity resets the count.
        while (quiet < 20 && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Starts services one at a time and then loops again, since a service can start
            // others.
            Intent service = shadowOf(mApp).getNextStartedService();
            if (service != null) {
                startService(service);
                quiet = 0;
                continue;
            }
            List<RemoteMessage> sent = FirebaseMessaging.getInstance().getSentMessages();
            if (mSentCount < sent.size()) {
                RemoteMessage message = sent.get(mSentCount++);
                // Each sent message is printed once, in order, with its keys sorted through
                // TreeMap so the output is stable.
                print("upstream: " + new JSONObject(new java.util.TreeMap<>(message.getData())));
                // the server acknowledges at once what reached it
                mFcm.onMessageSent(message.getMessageId());
                quiet = 0;
                continue;
            }
            Intent activity = shadowOf(mApp).getNextStartedActivity();
            if (activity != null) {
                // Only one started activity is handled per round, and the loop then looks again.
                showActivity(activity);
                quiet = 0;
                continue;
            }
            // TaskManager runs the tasks it starts at once on its own thread: a mark handed to
            // that thread is done once the tasks before it are
            java.util.concurrent.Future<?> mark = taskManagerThread().submit(() -> { });
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            // a task handed to the runner is pending until it ends
            quiet = FallbackGcmNetworkManager.getInstance(mApp).pendingTaskCount() > 0 || !mark.isDone() ? 0 : quiet + 1;
        }
    }

    /**
     * TaskManager keeps its executor in a private field, read here by reflection from the current
     * instance.
     */
    private java.util.concurrent.ExecutorService taskManagerThread() {
        try {
            java.lang.reflect.Field field = TaskManager.class.getDeclaredField("mExecutor");
            field.setAccessible(true);
            return (java.util.concurrent.ExecutorService) field.get(TaskManager.getInstance(mApp));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An implicit intent is resolved through the package manager; if nothing matches,
                // the NullPointerException is caught below and printed.
                component = mApp.getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName();
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (Exception e) {
            // A failing service is printed, and settle goes on with the rest.
            print("error: service " + intent + ": " + e);
        }
    }

    private void showActivity(Intent intent) {
        print("activity started: " + intent.toUri(0));
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        // Activities that do not resolve, or that belong to another package, are only printed.
        if (info == null || !mApp.getPackageName().equals(info.activityInfo.packageName)) return;
        try {
            Class<?> cls = Class.forName(info.activityInfo.name);
            // MainActivity is driven by the start, stop and resume commands, not from here.
            if (cls == MainActivity.class) return;
            Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), intent).setup();
            // Idling lets dialogs posted while the activity was created show up before the latest
            // one is looked for.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog() == null ? null
                    : shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            if (dialog != null) {
                mDialog = new AlertDialogShown(ShadowAlertDialog.getLatestAlertDialog());
                print("dialog: " + mDialog);
            }
        } catch (ClassNotFoundException e) {
            print("error: " + e);
        }
    }

    private void report() {
        // The receiver stores the last JSON in a static field; it is cleared once printed, so each
        // payload prints once.
        if (JsonReceiver.sLastJson != null) {
            print("app got json: " + JsonReceiver.sLastJson);
            JsonReceiver.sLastJson = null;
        }
        List<String> reports = Sentry.getSentEvents();
        // Only reports beyond mSentReports are new; the count then moves to the end.
        for (String report : reports.subList(mSentReports, reports.size())) print("crash report sent: " + report);
        mSentReports = reports.size();
        Set<String> topics = new TreeSet<>(FirebaseMessaging.getInstance().getTopics());
        // Topics are printed only when the set differs from the last one printed.
        if (!topics.equals(mTopics)) {
            mTopics = topics;
            print("topics: " + topics);
        }
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, StatusBarNotification> now = new LinkedHashMap<>();
        for (StatusBarNotification n : shadowOf(manager).getActiveNotifications()) now.put(n.getId(), n);
        // Ids present at the last report but active no longer are printed as removed.
        for (Integer id : new ArrayList<>(mNotifications.keySet())) {
            if (!now.containsKey(id)) print("notification " + id + " removed");
        }
        mNotifications.clear();
        mNotifications.putAll(now);
        for (StatusBarNotification n : now.values()) {
            String text = describe(n.getNotification());
            if (!text.equals(mShownNotifications.get(n.getId()))) print("notification " + n.getId() + ": " + text);
            mShownNotifications.put(n.getId(), text);
        }
        // Forgets the text of notifications that are gone, so one posted again under the same id
        // prints again.
        mShownNotifications.keySet().retainAll(now.keySet());
    }

    private static String describe(Notification notification) {
        Bundle extras = notification.extras;
        List<String> buttons = new ArrayList<>();
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) buttons.add(String.valueOf(action.title));
        }
        // Prints as title | text | channel | buttons; a missing title or text prints as null.
        return extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(Notification.EXTRA_TEXT)
                + " | channel " + notification.getChannelId() + " | buttons " + buttons;
    }

    private void printChannels() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (NotificationChannel c : manager.getNotificationChannels()) {
            print("channel " + c.getId() + ": " + c.getName() + " | " + c.getDescription() + " | importance "
                    + c.getImportance() + " | lights " + c.shouldShowLights() + " | vibration " + c.shouldVibrate()
                    + " | badge " + c.canShowBadge() + " | led #" + Integer.toHexString(c.getLightColor())
                    + " | pattern " + Arrays.toString(c.getVibrationPattern()));
        }
    }

    void print(String line) {
        // Each output line is prefixed with "> " and ends with a newline.
        mOut.append("> ").append(line).append('\n');
    }

    private static long parseSeconds(String text) {
        char unit = text.charAt(text.length() - 1);
        if (Character.isDigit(unit)) return Long.parseLong(text);
        long n = Long.parseLong(text.substring(0, text.length() - 1));
        // For example, "2h" gives 7200, "90" gives 90 and "3d" gives 259200; any other suffix,
        // such as 5s, counts as seconds, and empty text throws.
        return unit == 'd' ? n * 86400 : unit == 'h' ? n * 3600 : unit == 'm' ? n * 60 : n;
    }

    private static String afterFirst(String rest) {
        String[] parts = rest.trim().split("\\s+", 2);
        // "id {json}" gives "{json}"; a single word gives an empty string.
        return parts.length > 1 ? parts[1] : "";
    }

    /** Splits on blanks; "double quotes" keep blanks inside one argument. */
    private static List<String> split(String rest) {
        List<String> out = new ArrayList<>();
        // For example, ch "My channel" 3 gives [ch, My channel, 3]; quotes cannot be escaped, and
        // "" gives an empty argument.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(rest);
        while (m.find()) out.add(m.group(1) != null ? m.group(1) : m.group(2));
        return out;
    }

    /** The dialog the library showed, with its buttons. */
    private static class AlertDialogShown {
        private final android.app.AlertDialog mDialog;

        AlertDialogShown(android.app.AlertDialog dialog) {
            mDialog = dialog;
        }

        void press(int which) {
            // 0 presses the positive button, 1 the negative and 2 the neutral; any other index
            // throws.
            int[] buttons = {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE,
                    android.app.AlertDialog.BUTTON_NEUTRAL};
            mDialog.getButton(buttons[which]).performClick();
        }

        @Override
        public String toString() {
            ShadowAlertDialog shadow = shadowOf(mDialog);
            List<String> buttons = new ArrayList<>();
            for (int which : new int[]{android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE,
                    android.app.AlertDialog.BUTTON_NEUTRAL}) {
                Button b = mDialog.getButton(which);
                // Only visible buttons are listed, so a dialog without a neutral button shows two.
                if (b != null && b.getVisibility() == View.VISIBLE) buttons.add(String.valueOf(b.getText()));
            }
            return shadow.getTitle() + " | " + shadow.getMessage() + " | buttons " + buttons;
        }
    }
}
