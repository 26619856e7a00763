// Stand-in for Google Play services GCM's Task (play-services-gcm is not served here): a scheduled
// piece of work with a tag and a network requirement. Only the members the library calls.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String mTag;
    private final int mRequiredNetwork;

    protected Task(Builder builder) {
        mTag = builder.mTag;
        mRequiredNetwork = builder.mRequiredNetwork;
    }

    public String getTag() {
        return mTag;
    }

    public int getRequiredNetwork() {
        return mRequiredNetwork;
    }

    /**
     * Collects the values a task is built from; build() refuses a task without a tag.
     */
    public abstract static class Builder {
        protected String mTag;
        protected int mRequiredNetwork = NETWORK_STATE_CONNECTED;
        protected boolean mPersisted;
        protected boolean mUpdateCurrent;

        public abstract Builder setTag(String tag);

        public abstract Task build();

        /**
         * Only the tag is checked, unlike Play services, whose build also refuses a task without
         * setService.
         */
        protected void checkConditions() {
            if (mTag == null) {
                throw new IllegalArgumentException("Must provide a tag for a scheduled task");
            }
        }
    }
}
