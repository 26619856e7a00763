/*
 * Builds SessionFlowManager objects for Dagger dependency injection. The six providers are stored
 * when the factory is made. Each call to get or newInstance pulls one value from every provider
 * and passes them to the SessionFlowManager constructor. Because that constructor is called every
 * time, each call returns a new manager, though the values passed in may be shared if a provider
 * caches them. The static create method builds a factory the same way the constructor does.
 */
package co.ronash.pushe.analytics.session;

import co.ronash.pushe.analytics.utils.ClickDebouncer;
import co.ronash.pushe.internal.PusheConfig;
import co.ronash.pushe.messaging.PostOffice;
import co.ronash.pushe.utils.ApplicationInfoHelper;
import co.ronash.pushe.utils.StorageFactory;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionFlowManagerFactory implements Factory<SessionFlowManager> {
  private final Provider<ClickDebouncer> clickDebouncerProvider;

  private final Provider<PostOffice> postOfficeProvider;

  private final Provider<PusheConfig> pusheConfigProvider;

  private final Provider<ApplicationInfoHelper> applicationInfoHelperProvider;

  private final Provider<RxSharedPreferences> rxSharedPreferencesProvider;

  private final Provider<StorageFactory> storageFactoryProvider;

  public SessionFlowManagerFactory(
      Provider<ClickDebouncer> clickDebouncerProvider,
      Provider<PostOffice> postOfficeProvider,
      Provider<PusheConfig> pusheConfigProvider,
      Provider<ApplicationInfoHelper> applicationInfoHelperProvider,
      Provider<RxSharedPreferences> rxSharedPreferencesProvider,
      Provider<StorageFactory> storageFactoryProvider) {
    this.clickDebouncerProvider = clickDebouncerProvider;
    this.postOfficeProvider = postOfficeProvider;
    this.pusheConfigProvider = pusheConfigProvider;
    this.applicationInfoHelperProvider = applicationInfoHelperProvider;
    this.rxSharedPreferencesProvider = rxSharedPreferencesProvider;
    this.storageFactoryProvider = storageFactoryProvider;
  }

  /**
   * Each provider is asked for a value at this point, not when the factory is built, so any
   * provider failure shows up on the first request for a manager. The arguments are passed
   * positionally, so their order must match the SessionFlowManager constructor's parameter order
   * (debouncer, post office, config, app info helper, preferences, storage factory); several are
   * distinct types, so a mismatch would not compile.
   */
  public SessionFlowManager newInstance() {
    return new SessionFlowManager(
        clickDebouncerProvider.get(),
        postOfficeProvider.get(),
        pusheConfigProvider.get(),
        applicationInfoHelperProvider.get(),
        rxSharedPreferencesProvider.get(),
        storageFactoryProvider.get());
  }

  /**
   * Static entry point that takes the same six providers in the same order and only wraps the
   * constructor.
   */
  public static SessionFlowManagerFactory create(
      Provider<ClickDebouncer> clickDebouncerProvider,
      Provider<PostOffice> postOfficeProvider,
      Provider<PusheConfig> pusheConfigProvider,
      Provider<ApplicationInfoHelper> applicationInfoHelperProvider,
      Provider<RxSharedPreferences> rxSharedPreferencesProvider,
      Provider<StorageFactory> storageFactoryProvider) {
    return new SessionFlowManagerFactory(
        clickDebouncerProvider,
        postOfficeProvider,
        pusheConfigProvider,
        applicationInfoHelperProvider,
        rxSharedPreferencesProvider,
        storageFactoryProvider);
  }

  /**
   * Dagger's Factory contract is met by delegating to newInstance, so both paths build the manager
   * identically.
   */
  @Override
  public SessionFlowManager get() {
    return newInstance();
  }
}
