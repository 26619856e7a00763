/*
 * Enum of three actions, each tied to a one-letter code returned by getCode.
 */
package co.ronash.pushe.message;

public enum MessageAction {
    APP("A"),
    URL("U"),
    SYSTEM("S");

    private String mCode;

    MessageAction(String code) {
        this.mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
