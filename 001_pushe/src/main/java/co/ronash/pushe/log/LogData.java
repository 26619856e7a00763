/*
 * Collects key/value strings for Logger, which appends them in brackets after the message.
 */
package co.ronash.pushe.log;

/**
 * Key/value details attached to a log line, given as key, value[, key, value...].
 */
public class LogData {
    private String[] mKeyValuePairs;

    public LogData(String... keyValuePairs) {
        mKeyValuePairs = keyValuePairs;
    }

    /**
     * Example: new LogData("Message ID", "ab12") gives "Message ID=ab12". A last key without a
     * value is written alone.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Steps by two, so keys sit at even indexes with their values just after. For example,
        // ("a", "1", "b") gives "a=1, b".
        for (int i = 0; i < mKeyValuePairs.length; i += 2) {
            if (i > 0)
                sb.append(", ");
            sb.append(mKeyValuePairs[i]);
            if (i + 1 < mKeyValuePairs.length)
                sb.append('=').append(mKeyValuePairs[i + 1]);
        }
        return sb.toString();
    }
}
