package co.ronash.pushe.analytics.goal;

import android.content.Context;

import co.ronash.pushe.internal.PusheMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new GoalStore on each get() from a Context, a PusheMoshi and a GoalFragmentObfuscatedNameExtractor.
 */
public final class GoalStoreFactory implements Factory<GoalStore> {
  private final Provider<Context> contextProvider;

  private final Provider<PusheMoshi> pusheMoshiProvider;

  private final Provider<GoalFragmentObfuscatedNameExtractor> goalFragmentObfuscatedNameExtractorProvider;

  public GoalStoreFactory(
      Provider<Context> contextProvider,
      Provider<PusheMoshi> pusheMoshiProvider,
      Provider<GoalFragmentObfuscatedNameExtractor> goalFragmentObfuscatedNameExtractorProvider) {
    this.contextProvider = contextProvider;
    this.pusheMoshiProvider = pusheMoshiProvider;
    this.goalFragmentObfuscatedNameExtractorProvider = goalFragmentObfuscatedNameExtractorProvider;
  }

  @Override
  public GoalStore get() {
    // All three providers are read when get() runs. Under the component's DoubleCheck, this
    // happens once, so the resulting GoalStore keeps the Context the core returned at that
    // first call.
    return new GoalStore(
        contextProvider.get(), pusheMoshiProvider.get(), goalFragmentObfuscatedNameExtractorProvider.get());
  }

  public static GoalStoreFactory create(
      Provider<Context> contextProvider,
      Provider<PusheMoshi> pusheMoshiProvider,
      Provider<GoalFragmentObfuscatedNameExtractor> goalFragmentObfuscatedNameExtractorProvider) {
    return new GoalStoreFactory(contextProvider, pusheMoshiProvider, goalFragmentObfuscatedNameExtractorProvider);
  }
}
