/*
 * Supplies ClickDebouncer to dependency injection without scoping: callers reach the one factory
 * through getInstance(), and each get() builds a new debouncer.
 */
package co.ronash.pushe.analytics.utils;

import dagger.internal.Factory;

/**
 * Holds no state, so one shared INSTANCE serves every caller. Each get() returns a new
 * ClickDebouncer.
 */
public final class ClickDebouncerFactory implements Factory<ClickDebouncer> {
  private static final ClickDebouncerFactory INSTANCE = new ClickDebouncerFactory();

  @Override
  public ClickDebouncer get() {
    return new ClickDebouncer();
  }

  public static ClickDebouncerFactory getInstance() {
    return INSTANCE;
  }
}
