/*
 * Drives the same text-command device while changing what Robolectric reports about the network
 * and the log, and builds a fallback task directly to read its retry times. A registration asked
 * for offline must wait through a restart until the network returns. A registration asked for
 * again while one runs must run a second time once another task is scheduled. Each retry must wait
 * longer than the last until the wait stops growing.
 */
package co.ronash.pushe.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.io.PrintStream;

import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.task.FallbackGcmNetworkManager;

/** Job 3: tasks wait for the network and their time, survive a restart, and back off. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final Device mDevice = new Device();

    @Test
    public void aTaskWaitingForTheNetworkSurvivesARestart() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can bring the connection back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Reported as a Wi-Fi network that is available but disconnected, so network-bound tasks
        // must wait.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String out = mDevice.run("initialize") + mDevice.run("advance 15m");
        assertFalse(out, out.contains("upstream"));

        out = mDevice.run("restart");
        assertFalse(out, out.contains("upstream"));
        shadowOf(cm).setActiveNetworkInfo(online);
        out += mDevice.run("advance 15m") + mDevice.run("advance 15m");
        assertTrue(out, out.contains("\"type\":\"10\""));
        assertTrue(mDevice.run("pusheInitialized").contains("true"));
    }

    @Test
    public void aTaskAskedForAgainWhileItRunsRunsAgainAfterwards() {
        int[] runs = {0};
        // registration is asked for again while the first GCM registration runs
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // Only the first such line asks again; later lines just count, so the second run
                // does not trigger a third. runs is an array so the anonymous class can change it.
                if (line.contains("Trying to register to GCM") && ++runs[0] == 1) new RegisterController(mApp).register();
            }
        };
        mDevice.run("initialize");
        // scheduling another task checks the due ones
        mDevice.run("subscribe news");
        assertEquals(2, runs[0]);
    }

    @Test
    public void aRetryWaitsLongerEachTimeUpToItsCap() {
        FallbackGcmNetworkManager manager = FallbackGcmNetworkManager.getInstance(mApp);
        long now = System.currentTimeMillis();
        FallbackGcmNetworkManager.GcmTask task = manager.createFallBackGcmTask(new OneoffTask.Builder()
                .setTag("t").setExecutionWindow(30, 40).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).build());
        assertTrue(task.isNetworkRequired());
        // Adding 500 ms before dividing rounds to the nearest second, absorbing the milliseconds
        // spent between now and building the task; the first try waits for the window start, 30 s.
        assertEquals(30, (task.getNextTryTime() - now + 500) / 1000);
        long[] waits = new long[12];
        for (int i = 0; i < waits.length; i++) {
            task.incrementBackOff();
            task.calculateNextTryTime();
            waits[i] = (task.getNextTryTime() - System.currentTimeMillis() + 500) / 1000;
        }
        assertEquals(4, waits[0]);
        assertEquals(10, waits[2]);
        // The tenth and twelfth retries both wait 1026 s, so the wait has stopped growing by then.
        assertEquals(1026, waits[9]);
        assertEquals(1026, waits[11]);
    }
}
