package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.internal.PusheMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Assembles a GoalManager from the three handlers, GoalManager2 and PusheMoshi. Every get()
 * creates a new manager, so having a single instance depends on the DoubleCheck wrapping in the
 * component.
 */
public final class GoalManagerFactory implements Factory<GoalManager> {
  private final Provider<ActivityReachHandler> goalReporterProvider;

  private final Provider<FragmentReachHandler> goalTrackerProvider;

  private final Provider<ButtonClickHandler> goalStoreProvider;

  private final Provider<GoalManager2> goalRepositoryProvider;

  private final Provider<PusheMoshi> pusheMoshiProvider;

  public GoalManagerFactory(
      Provider<ActivityReachHandler> goalReporterProvider,
      Provider<FragmentReachHandler> goalTrackerProvider,
      Provider<ButtonClickHandler> goalStoreProvider,
      Provider<GoalManager2> goalRepositoryProvider,
      Provider<PusheMoshi> pusheMoshiProvider) {
    this.goalReporterProvider = goalReporterProvider;
    this.goalTrackerProvider = goalTrackerProvider;
    this.goalStoreProvider = goalStoreProvider;
    this.goalRepositoryProvider = goalRepositoryProvider;
    this.pusheMoshiProvider = pusheMoshiProvider;
  }

  @Override
  public GoalManager get() {
    // The five providers are called in this order on every get(). Calling the GoalManager2
    // provider in turn resolves its own Context, PusheMoshi and GoalMessageResolver.
    return new GoalManager(
        goalReporterProvider.get(),
        goalTrackerProvider.get(),
        goalStoreProvider.get(),
        goalRepositoryProvider.get(),
        pusheMoshiProvider.get());
  }

  public static GoalManagerFactory create(
      Provider<ActivityReachHandler> goalReporterProvider,
      Provider<FragmentReachHandler> goalTrackerProvider,
      Provider<ButtonClickHandler> goalStoreProvider,
      Provider<GoalManager2> goalRepositoryProvider,
      Provider<PusheMoshi> pusheMoshiProvider) {
    return new GoalManagerFactory(
        goalReporterProvider,
        goalTrackerProvider,
        goalStoreProvider,
        goalRepositoryProvider,
        pusheMoshiProvider);
  }
}
