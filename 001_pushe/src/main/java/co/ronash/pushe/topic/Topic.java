/*
 * Holds a topic code as given; nothing here checks or changes it.
 */
package co.ronash.pushe.topic;

/**
 * A push topic, known by its code.
 */
public class Topic {
    private String mCode;

    public Topic(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
