/*
 * Builds FragmentReachHandler objects for the injector, each holding the PostOffice that the
 * provider returns when it is built.
 */
package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Returns a new FragmentReachHandler per get() call. The PostOffice is taken from the provider
 * only when get() runs.
 */
public final class FragmentReachHandlerFactory implements Factory<FragmentReachHandler> {
  private final Provider<PostOffice> postOfficeProvider;

  /**
   * Only stores the provider; create below calls this constructor and does nothing else.
   */
  public FragmentReachHandlerFactory(Provider<PostOffice> postOfficeProvider) {
    this.postOfficeProvider = postOfficeProvider;
  }

  @Override
  public FragmentReachHandler get() {
    return new FragmentReachHandler(postOfficeProvider.get());
  }

  public static FragmentReachHandlerFactory create(Provider<PostOffice> postOfficeProvider) {
    return new FragmentReachHandlerFactory(postOfficeProvider);
  }
}
