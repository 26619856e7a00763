package co.ronash.pushe.util;

public class Utility {

    private static final int NB_CHAR = 7;

    private Utility() {
    }

    // Each long packs characters as base-255 digits; the text is rebuilt from the last digit of the last long backwards.
    public static String decrypter(long[] codedUid) {
        int len = codedUid.length;
        if (len == 0) {
            return "";
        }
        // Capacity assumes about NB_CHAR characters per long.
        StringBuilder sb = new StringBuilder(len * NB_CHAR);
        for (int i = len - 1; i >= 0; i--) {
            long tmp = codedUid[i];
            // A long of zero or below adds no characters.
            while (tmp > 0) {
                char item = (char) (tmp % 255);
                sb.insert(0, item);
                tmp = tmp / 255;
            }
        }
        return sb.toString();
    }

}
