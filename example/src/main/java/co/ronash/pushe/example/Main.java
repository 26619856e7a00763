/*
 * Runs an interactive session against the example device. main hands its own class to JUnit so
 * that the single test runs inside Robolectric's simulated Android. That test then reads commands
 * from standard input, echoes each one and prints the device's output for it.
 */
package co.ronash.pushe.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the example device under Robolectric and runs the commands read from standard input, one
 * a line, printing after each what the device showed and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {
    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner build the app environment; calling
        // session() directly would run with no Android runtime.
        Result result = new JUnitCore().run(Main.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Device device = new Device();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with # are dropped before the echo, so a command
            // script can carry comments.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println(line);
            System.out.print(device.run(line));
            System.out.flush();
        }
    }
}
