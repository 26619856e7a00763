package co.ronash.pushe.analytics.goal;

import co.ronash.pushe.utils.ApplicationInfoHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new GoalMessageResolver and asks for an ApplicationInfoHelper at that time.
 * The component wraps this factory in DoubleCheck so only one resolver is kept.
 */
public final class GoalAppInfoSourceFactory implements Factory<GoalMessageResolver> {
  private final Provider<ApplicationInfoHelper> appInfoHelperProvider;

  public GoalAppInfoSourceFactory(Provider<ApplicationInfoHelper> appInfoHelperProvider) {
    this.appInfoHelperProvider = appInfoHelperProvider;
  }

  @Override
  public GoalMessageResolver get() {
    return new GoalMessageResolver(appInfoHelperProvider.get());
  }

  public static GoalAppInfoSourceFactory create(
      Provider<ApplicationInfoHelper> appInfoHelperProvider) {
    return new GoalAppInfoSourceFactory(appInfoHelperProvider);
  }
}
