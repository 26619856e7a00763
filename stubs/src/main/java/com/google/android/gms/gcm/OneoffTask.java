// Stand-in for Google Play services GCM's OneoffTask (play-services-gcm is not served here): a task
// run once inside an execution window given in seconds from scheduling.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long mWindowStart;

    private OneoffTask(Builder builder) {
        super(builder);
        mWindowStart = builder.mWindowStart;
    }

    /**
     * The window end is checked but not kept, unlike Play services, whose task also offers
     * getWindowEnd.
     */
    public long getWindowStart() {
        return mWindowStart;
    }

    public static class Builder extends Task.Builder {
        private long mWindowStart = -1;
        private long mWindowEnd = -1;

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            mWindowStart = windowStartSeconds;
            mWindowEnd = windowEndSeconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            mPersisted = persisted;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            mRequiredNetwork = requiredNetworkState;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        @Override
        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        @Override
        public OneoffTask build() {
            checkConditions();
            if (mWindowStart < 0 || mWindowEnd < mWindowStart) {
                throw new IllegalArgumentException("Must specify a valid execution window");
            }
            return new OneoffTask(this);
        }
    }
}
