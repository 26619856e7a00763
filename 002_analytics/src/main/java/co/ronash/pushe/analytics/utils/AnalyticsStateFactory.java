package co.ronash.pushe.analytics.utils;

import dagger.internal.Factory;

/**
 * Holds no state, so one shared INSTANCE serves every caller. Each get() returns a new
 * ClickDebouncer.
 */
public final class AnalyticsStateFactory implements Factory<ClickDebouncer> {
  private static final AnalyticsStateFactory INSTANCE = new AnalyticsStateFactory();

  @Override
  public ClickDebouncer get() {
    return new ClickDebouncer();
  }

  public static AnalyticsStateFactory getInstance() {
    return INSTANCE;
  }
}
