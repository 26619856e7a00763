package co.ronash.pushe.analytics.goal;

import android.content.Context;

import co.ronash.pushe.internal.PusheMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new GoalManager2 on each get() from a Context, a PusheMoshi and a GoalMessageResolver.
 */
public final class GoalRepositoryFactory implements Factory<GoalManager2> {
  private final Provider<Context> contextProvider;

  private final Provider<PusheMoshi> pusheMoshiProvider;

  private final Provider<GoalMessageResolver> goalAppInfoSourceProvider;

  public GoalRepositoryFactory(
      Provider<Context> contextProvider,
      Provider<PusheMoshi> pusheMoshiProvider,
      Provider<GoalMessageResolver> goalAppInfoSourceProvider) {
    this.contextProvider = contextProvider;
    this.pusheMoshiProvider = pusheMoshiProvider;
    this.goalAppInfoSourceProvider = goalAppInfoSourceProvider;
  }

  @Override
  public GoalManager2 get() {
    // All three providers are read when get() runs. Under the component's DoubleCheck, this
    // happens once, so the resulting GoalManager2 keeps the Context the core returned at that
    // first call.
    return new GoalManager2(
        contextProvider.get(), pusheMoshiProvider.get(), goalAppInfoSourceProvider.get());
  }

  public static GoalRepositoryFactory create(
      Provider<Context> contextProvider,
      Provider<PusheMoshi> pusheMoshiProvider,
      Provider<GoalMessageResolver> goalAppInfoSourceProvider) {
    return new GoalRepositoryFactory(contextProvider, pusheMoshiProvider, goalAppInfoSourceProvider);
  }
}
