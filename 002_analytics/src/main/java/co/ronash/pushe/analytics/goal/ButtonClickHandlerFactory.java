/*
 * Gives the injector a way to make ButtonClickHandler objects, each built around whatever
 * PostOffice the provider returns at that call.
 */
package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() creates a new ButtonClickHandler and reads the PostOffice provider at that time, not
 * at construction.
 */
public final class ButtonClickHandlerFactory implements Factory<ButtonClickHandler> {
  private final Provider<PostOffice> postOfficeProvider;

  public ButtonClickHandlerFactory(Provider<PostOffice> postOfficeProvider) {
    this.postOfficeProvider = postOfficeProvider;
  }

  @Override
  public ButtonClickHandler get() {
    return new ButtonClickHandler(postOfficeProvider.get());
  }

  /**
   * Same as the constructor; it keeps no instance, so every call yields a separate factory.
   */
  public static ButtonClickHandlerFactory create(Provider<PostOffice> postOfficeProvider) {
    return new ButtonClickHandlerFactory(postOfficeProvider);
  }
}
