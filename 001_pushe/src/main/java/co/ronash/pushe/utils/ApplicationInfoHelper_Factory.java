/*
 * A Dagger factory for ApplicationInfoHelper; the Context provider is its only state.
 */
package co.ronash.pushe.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ApplicationInfoHelper on each get() from the Context the provider gives then.
 */
public final class ApplicationInfoHelper_Factory implements Factory<ApplicationInfoHelper> {
  private final Provider<Context> contextProvider;

  public ApplicationInfoHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApplicationInfoHelper get() {
    return new ApplicationInfoHelper(contextProvider.get());
  }

  /**
   * Does the same as the constructor, as a static entry point.
   */
  public static ApplicationInfoHelper_Factory create(Provider<Context> contextProvider) {
    return new ApplicationInfoHelper_Factory(contextProvider);
  }
}
