package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.utils.ApplicationInfoHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new GoalFragmentObfuscatedNameExtractor and asks for an ApplicationInfoHelper at that time.
 * The component wraps this factory in DoubleCheck so only one extractor is kept.
 */
public final class GoalFragmentObfuscatedNameExtractorFactory implements Factory<GoalFragmentObfuscatedNameExtractor> {
  private final Provider<ApplicationInfoHelper> appInfoHelperProvider;

  public GoalFragmentObfuscatedNameExtractorFactory(Provider<ApplicationInfoHelper> appInfoHelperProvider) {
    this.appInfoHelperProvider = appInfoHelperProvider;
  }

  @Override
  public GoalFragmentObfuscatedNameExtractor get() {
    return new GoalFragmentObfuscatedNameExtractor(appInfoHelperProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor. A null provider is not checked here
   * and fails only when get() runs.
   */
  public static GoalFragmentObfuscatedNameExtractorFactory create(
      Provider<ApplicationInfoHelper> appInfoHelperProvider) {
    return new GoalFragmentObfuscatedNameExtractorFactory(appInfoHelperProvider);
  }
}
