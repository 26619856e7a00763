/*
 * Drives a simulated device through text commands given to Device.run and searches the output it
 * returns, and reads the manifest token through SenderInfo. One test checks that initializing
 * sends an upstream registration of type 10 that carries the sender-prefixed token and the id
 * getPusheId reports. Another checks that a bad or absent token is refused and sends nothing. The
 * last checks that boot, a package update and each week register again, while an hour alone does
 * not.
 */
package co.ronash.pushe.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.util.PusheFailedException;

/** Jobs 1 and 2: registration from initialize, and registering again. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Device mDevice = new Device();

    @Test
    public void initializeRegistersWithTheServer() {
        String out = mDevice.run("initialize") + mDevice.run("advance 30m");
        // (?s) lets .* cross lines, while [^\n]* keeps the token and the type inside the same
        // upstream line.
        assertTrue(out, out.matches("(?s).*upstream: \\{[^\\n]*\"token\":\"123456789012:[^\\n]*\"type\":\"10\".*"));
        assertTrue(mDevice.run("pusheInitialized").contains("pusheInitialized: true"));
        String id = mDevice.run("getPusheId");
        // The reply is "> pusheId: <id>\n"; substring(10) starts at the space before the id and
        // trim drops that space and the newline, so "> pusheId: ab12\n" gives ab12.
        assertTrue(id, id.matches("> pusheId: \\w+\\n") && out.contains("\"device_id\":\"" + id.substring(10).trim() + "\""));
    }

    @Test
    public void aMissingOrMalformedTokenIsRefused() throws Exception {
        assertEquals("provided token is null", refusal(null));
        assertEquals("provided senderId is not a valid integer", refusal("abc_x"));
        String noSender = refusal("abc");
        assertTrue(noSender, noSender.startsWith("provided token problem - bad token"));
        // The meta-data still holds "abc" from the last refusal call, so this run starts with a
        // bad token.
        String out = mDevice.run("initialize") + mDevice.run("advance 15m");
        // an app with no meta-data at all
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        out += mDevice.run("initialize") + mDevice.run("advance 15m");
        assertFalse(out, out.contains("upstream") || out.contains("error"));
        assertTrue(mDevice.run("pusheInitialized").contains("false"));
    }

    @Test
    public void bootUpdateAndTheWeeklyAlarmRegisterAgain() {
        mDevice.run("initialize");
        mDevice.run("advance 15m");
        // An hour alone brings no new registration, but seven days bring at least one from the
        // weekly alarm.
        assertEquals(0, count(mDevice.run("advance 1h"), "\"type\":\"10\""));
        assertTrue(count(mDevice.run("advance 7d"), "\"type\":\"10\"") >= 1);
        assertEquals(1, count(mDevice.run("boot") + mDevice.run("advance 15m"), "\"type\":\"10\""));
        assertTrue(count(mDevice.run("advance 7d"), "\"type\":\"10\"") >= 1);
        assertEquals(1, count(mDevice.run("packageReplaced") + mDevice.run("advance 15m"), "\"type\":\"10\""));
        assertTrue(mDevice.run("pusheInitialized").contains("true"));
    }

    /**
     * Puts the token into the app's shadowed manifest meta-data, where it stays for later calls,
     * and returns "accepted" or the refusal message.
     */
    private static String refusal(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.os.Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("co.ronash.pushe.token", token);
        try {
            SenderInfo.getTokensFromManifest(app);
            return "accepted";
        } catch (PusheFailedException e) {
            return e.getMessage();
        }
    }

    /**
     * Splitting with limit -1 keeps trailing empty parts, so a match at the end still counts:
     * count("a10b10", "10") splits into a, b and an empty part, giving 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
