// Stand-in for Google Play services GCM's PeriodicTask (play-services-gcm is not served here): a
// task repeated every period, given in seconds.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long mPeriod;

    private PeriodicTask(Builder builder) {
        super(builder);
        mPeriod = builder.mPeriod;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public static class Builder extends Task.Builder {
        private long mPeriod = -1;

        /**
         * No flex can be set, unlike Play services' PeriodicTask, whose builder also offers
         * setFlex.
         */
        public Builder setPeriod(long periodSeconds) {
            mPeriod = periodSeconds;
            return this;
        }

        @Override
        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        @Override
        public PeriodicTask build() {
            checkConditions();
            if (mPeriod <= 0) {
                throw new IllegalArgumentException("Must specify a positive period");
            }
            return new PeriodicTask(this);
        }
    }
}
