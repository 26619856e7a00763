package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.internal.PusheMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Assembles a GoalManager from the three handlers, GoalStore and PusheMoshi. Every get()
 * creates a new manager, so having a single instance depends on the DoubleCheck wrapping in the
 * component.
 */
public final class GoalManagerFactory implements Factory<GoalManager> {
  private final Provider<ActivityReachHandler> activityReachHandlerProvider;

  private final Provider<FragmentReachHandler> fragmentReachHandlerProvider;

  private final Provider<ButtonClickHandler> buttonClickHandlerProvider;

  private final Provider<GoalStore> goalStoreProvider;

  private final Provider<PusheMoshi> pusheMoshiProvider;

  public GoalManagerFactory(
      Provider<ActivityReachHandler> activityReachHandlerProvider,
      Provider<FragmentReachHandler> fragmentReachHandlerProvider,
      Provider<ButtonClickHandler> buttonClickHandlerProvider,
      Provider<GoalStore> goalStoreProvider,
      Provider<PusheMoshi> pusheMoshiProvider) {
    this.activityReachHandlerProvider = activityReachHandlerProvider;
    this.fragmentReachHandlerProvider = fragmentReachHandlerProvider;
    this.buttonClickHandlerProvider = buttonClickHandlerProvider;
    this.goalStoreProvider = goalStoreProvider;
    this.pusheMoshiProvider = pusheMoshiProvider;
  }

  @Override
  public GoalManager get() {
    // The five providers are called in this order on every get(). Calling the GoalStore
    // provider in turn resolves its own Context, PusheMoshi and GoalFragmentObfuscatedNameExtractor.
    return new GoalManager(
        activityReachHandlerProvider.get(),
        fragmentReachHandlerProvider.get(),
        buttonClickHandlerProvider.get(),
        goalStoreProvider.get(),
        pusheMoshiProvider.get());
  }

  public static GoalManagerFactory create(
      Provider<ActivityReachHandler> activityReachHandlerProvider,
      Provider<FragmentReachHandler> fragmentReachHandlerProvider,
      Provider<ButtonClickHandler> buttonClickHandlerProvider,
      Provider<GoalStore> goalStoreProvider,
      Provider<PusheMoshi> pusheMoshiProvider) {
    return new GoalManagerFactory(
        activityReachHandlerProvider,
        fragmentReachHandlerProvider,
        buttonClickHandlerProvider,
        goalStoreProvider,
        pusheMoshiProvider);
  }
}
