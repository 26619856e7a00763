/*
 * Lets the injector build ActivityReachHandler instances around a PostOffice provider.
 */
package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a new ActivityReachHandler on each get(). The PostOffice is resolved at that moment, not
 * when the factory is created.
 */
public final class ActivityReachHandlerFactory implements Factory<ActivityReachHandler> {
  private final Provider<PostOffice> postOfficeProvider;

  /**
   * Stores the provider without calling it; create below only calls this constructor, so both
   * paths give the same factory.
   */
  public ActivityReachHandlerFactory(Provider<PostOffice> postOfficeProvider) {
    this.postOfficeProvider = postOfficeProvider;
  }

  @Override
  public ActivityReachHandler get() {
    return new ActivityReachHandler(postOfficeProvider.get());
  }

  public static ActivityReachHandlerFactory create(Provider<PostOffice> postOfficeProvider) {
    return new ActivityReachHandlerFactory(postOfficeProvider);
  }
}
