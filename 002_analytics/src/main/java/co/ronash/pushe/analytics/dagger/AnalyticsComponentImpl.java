/*
 * Builds the analytics module's object graph on top of a CoreComponent, which the Builder requires
 * before build(). The constructor stores the core and calls initialize(), which creates providers
 * only, in dependency order. Small adapter classes at the bottom read core-owned objects (post
 * office, context, Moshi, config, preferences, storage, lifecycle, scheduler) from the core on
 * every get(). Analytics objects come from factories wrapped in DoubleCheck, so each is built once
 * per component, lazily on first use. The getters and inject() read these providers, so the
 * tracker, the message handler and injected tasks share one GoalManager and one
 * SessionFlowManager.
 */
package co.ronash.pushe.analytics.dagger;

import android.content.Context;

import co.ronash.pushe.PusheLifecycle;
import co.ronash.pushe.analytics.SessionTrackerFactory;
import co.ronash.pushe.analytics.PusheAnalytics;
import co.ronash.pushe.analytics.SessionTracker;
import co.ronash.pushe.analytics.goal.ActivityReachHandler;
import co.ronash.pushe.analytics.goal.ButtonClickHandler;
import co.ronash.pushe.analytics.goal.FragmentReachHandler;
import co.ronash.pushe.analytics.goal.GoalFragmentObfuscatedNameExtractorFactory;
import co.ronash.pushe.analytics.goal.GoalManager;
import co.ronash.pushe.analytics.goal.GoalStore;
import co.ronash.pushe.analytics.goal.GoalManagerFactory;
import co.ronash.pushe.analytics.goal.GoalFragmentObfuscatedNameExtractor;
import co.ronash.pushe.analytics.goal.GoalStoreFactory;
import co.ronash.pushe.analytics.goal.ActivityReachHandlerFactory;
import co.ronash.pushe.analytics.goal.ButtonClickHandlerFactory;
import co.ronash.pushe.analytics.goal.FragmentReachHandlerFactory;
import co.ronash.pushe.analytics.messages.AnalyticsMessageHandler;
import co.ronash.pushe.analytics.messages.AnalyticsMessageHandlerFactory;
import co.ronash.pushe.analytics.session.SessionFlowManager;
import co.ronash.pushe.analytics.session.SessionFlowManagerFactory;
import co.ronash.pushe.analytics.tasks.SessionEndDetectorTask;
import co.ronash.pushe.analytics.tasks.SessionEndDetectorTaskInjector;
import co.ronash.pushe.analytics.utils.ClickDebouncerFactory;
import co.ronash.pushe.analytics.utils.ClickDebouncer;
import co.ronash.pushe.dagger.CoreComponent;
import co.ronash.pushe.internal.PusheConfig;
import co.ronash.pushe.internal.PusheMoshi;
import co.ronash.pushe.internal.task.TaskScheduler;
import co.ronash.pushe.messaging.PostOffice;
import co.ronash.pushe.utils.ApplicationInfoHelper;
import co.ronash.pushe.utils.ApplicationInfoHelper_Factory;
import co.ronash.pushe.utils.StorageFactory;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * All fields except coreComponent are assigned only in initialize(), which the constructor calls,
 * so they are set before any public method can run.
 */
public final class AnalyticsComponentImpl implements AnalyticsComponent {
  /**
   * Used directly by getContext(), getMoshi(), getAnalytics() and task injection. The adapter
   * providers keep their own reference to the same object.
   */
  private final CoreComponent coreComponent;

  /**
   * Not cached: every get() asks the core again. It feeds the three handler factories,
   * SessionFlowManager and AnalyticsMessageHandler.
   */
  private Provider<PostOffice> postOfficeProvider;

  private Provider<ActivityReachHandler> activityReachHandlerProvider;

  private Provider<FragmentReachHandler> fragmentReachHandlerProvider;

  private Provider<ButtonClickHandler> buttonClickHandlerProvider;

  private Provider<Context> contextProvider;

  private Provider<PusheMoshi> pusheMoshiProvider;

  private Provider<ApplicationInfoHelper> appInfoHelperProvider;

  private Provider<GoalFragmentObfuscatedNameExtractor> goalFragmentObfuscatedNameExtractorProvider;

  private Provider<GoalStore> goalStoreProvider;

  private Provider<GoalManager> goalManagerProvider;

  private Provider<ClickDebouncer> clickDebouncerProvider;

  private Provider<PusheConfig> pusheConfigProvider;

  private Provider<RxSharedPreferences> rxSharedPreferencesProvider;

  private Provider<StorageFactory> storageFactoryProvider;

  private Provider<SessionFlowManager> sessionFlowManagerProvider;

  private Provider<PusheLifecycle> pusheLifecycleProvider;

  private Provider<TaskScheduler> taskSchedulerProvider;

  private Provider<SessionTracker> sessionTrackerProvider;

  private Provider<AnalyticsMessageHandler> analyticsMessageHandlerProvider;

  /**
   * Private, so instances come only from Builder.build(). Construction creates providers but no
   * analytics objects.
   */
  private AnalyticsComponentImpl(CoreComponent coreComponent) {
    this.coreComponent = coreComponent;
    initialize(coreComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each create(...) receives the current value of earlier fields. For
   * example, if goalStoreProvider were assigned after goalManagerProvider, GoalManagerFactory
   * would hold null and throw on its first get().
   */
  private void initialize(final CoreComponent coreComponent) {

    this.postOfficeProvider = new PostOfficeProvider(coreComponent);
    // One handler of each kind per component. GoalManager receives these cached instances.
    this.activityReachHandlerProvider =
        DoubleCheck.provider(ActivityReachHandlerFactory.create(postOfficeProvider));
    this.fragmentReachHandlerProvider =
        DoubleCheck.provider(FragmentReachHandlerFactory.create(postOfficeProvider));
    this.buttonClickHandlerProvider = DoubleCheck.provider(ButtonClickHandlerFactory.create(postOfficeProvider));
    this.contextProvider = new ContextProvider(coreComponent);
    this.pusheMoshiProvider = new PusheMoshiProvider(coreComponent);
    // Not wrapped in DoubleCheck here, so reuse depends on ApplicationInfoHelper_Factory. Both the
    // name extractor and SessionFlowManager take this provider.
    this.appInfoHelperProvider = ApplicationInfoHelper_Factory.create(contextProvider);
    this.goalFragmentObfuscatedNameExtractorProvider =
        DoubleCheck.provider(GoalFragmentObfuscatedNameExtractorFactory.create(appInfoHelperProvider));
    // Cached, so GoalStoreFactory.get() runs at most once. The store keeps the Context, Moshi and
    // extractor that existed at that first call.
    this.goalStoreProvider =
        DoubleCheck.provider(
            GoalStoreFactory.create(
                contextProvider, pusheMoshiProvider, goalFragmentObfuscatedNameExtractorProvider));
    this.goalManagerProvider =
        DoubleCheck.provider(
            GoalManagerFactory.create(
                activityReachHandlerProvider,
                fragmentReachHandlerProvider,
                buttonClickHandlerProvider,
                goalStoreProvider,
                pusheMoshiProvider));
    // ClickDebouncerFactory is stateless and shared. DoubleCheck limits this component to a single
    // ClickDebouncer.
    this.clickDebouncerProvider = DoubleCheck.provider(ClickDebouncerFactory.getInstance());
    // The config, preferences and storage adapters are uncached. SessionFlowManagerFactory reads
    // them through the core whenever it calls get(), which DoubleCheck limits to once.
    this.pusheConfigProvider = new PusheConfigProvider(coreComponent);
    this.rxSharedPreferencesProvider = new RxSharedPreferencesProvider(coreComponent);
    this.storageFactoryProvider = new StorageFactoryProvider(coreComponent);
    this.sessionFlowManagerProvider =
        DoubleCheck.provider(
            SessionFlowManagerFactory.create(
                clickDebouncerProvider,
                postOfficeProvider,
                pusheConfigProvider,
                appInfoHelperProvider,
                rxSharedPreferencesProvider,
                storageFactoryProvider));
    // Unlike injectSessionEndDetectorTask, which calls the core directly, SessionTracker reaches
    // the lifecycle through this adapter.
    this.pusheLifecycleProvider = new PusheLifecycleProvider(coreComponent);
    this.taskSchedulerProvider = new TaskSchedulerProvider(coreComponent);
    // SessionTracker receives the cached GoalManager and SessionFlowManager. These are the same
    // instances that AnalyticsMessageHandler and injected SessionEndDetectorTasks get.
    this.sessionTrackerProvider =
        DoubleCheck.provider(
            SessionTrackerFactory.create(
                goalManagerProvider,
                sessionFlowManagerProvider,
                pusheLifecycleProvider,
                taskSchedulerProvider,
                pusheConfigProvider));
    // Shares the cached GoalManager and SessionFlowManager with SessionTracker, so messages and
    // session tracking act on the same state.
    this.analyticsMessageHandlerProvider =
        DoubleCheck.provider(
            AnalyticsMessageHandlerFactory.create(
                postOfficeProvider, goalManagerProvider, sessionFlowManagerProvider));
  }

  /**
   * Goes straight to the core rather than through contextProvider. A null context throws
   * NullPointerException with the given message.
   */
  @Override
  public Context getContext() {
    return Preconditions.checkNotNull(
        coreComponent.context(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public GoalManager getGoalManager() {
    // The first call builds the whole goal chain: the three handlers, the application info helper,
    // the extractor, the GoalStore and then the manager. Later calls return that instance.
    return goalManagerProvider.get();
  }

  @Override
  public SessionTracker getSessionTracker() {
    // The first call also creates GoalManager and SessionFlowManager if no earlier getter or
    // injection has done so.
    return sessionTrackerProvider.get();
  }

  @Override
  public AnalyticsMessageHandler getMessageHandler() {
    // Returns the same handler on every call once it has been built.
    return analyticsMessageHandlerProvider.get();
  }

  @Override
  public PusheAnalytics getAnalytics() {
    // Not cached: each call wraps the core's current PostOffice in a new PusheAnalytics.
    return new PusheAnalytics(
        Preconditions.checkNotNull(
            coreComponent.postOffice(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public PusheMoshi getMoshi() {
    // Same Moshi source that pusheMoshiProvider reads. It is fetched on every call.
    return Preconditions.checkNotNull(
        coreComponent.moshi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(SessionEndDetectorTask sessionEndDetectorTask) {
    injectSessionEndDetectorTask(sessionEndDetectorTask);
  }

  private SessionEndDetectorTask injectSessionEndDetectorTask(
      SessionEndDetectorTask instance) {
    // Uses the cached SessionFlowManager, so an injected task sees the same session state as the
    // tracker. If the manager has not been built yet, this call builds it.
    SessionEndDetectorTaskInjector.setSessionFlowManager(instance, sessionFlowManagerProvider.get());
    // The lifecycle is read from the core at injection time. If it is null, the call throws before
    // returning, and the task's session flow manager has already been set.
    SessionEndDetectorTaskInjector.setPusheLifecycle(
        instance,
        Preconditions.checkNotNull(
            coreComponent.pusheLifecycle(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A CoreComponent is the only input. build() can be called more than once, and each call creates
   * an independent component with its own cached instances.
   */
  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {}

    public Builder setCoreComponent(CoreComponent coreComponent) {
      // A null argument fails here with NullPointerException instead of later in build().
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public AnalyticsComponent build() {
      // Throws IllegalStateException if setCoreComponent was never called.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new AnalyticsComponentImpl(coreComponent);
    }
  }

  // Adapters exposing the core component's dependencies as providers.
  private static class PostOfficeProvider implements Provider<PostOffice> {
    private final CoreComponent coreComponent;

    PostOfficeProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    /**
     * Reads the core on every get(). Caching of the PostOffice happens only inside the objects
     * built from it.
     */
    @Override
    public PostOffice get() {
      return Preconditions.checkNotNull(
          coreComponent.postOffice(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ContextProvider implements Provider<Context> {
    private final CoreComponent coreComponent;

    ContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    /**
     * Read on every get(). GoalStore captures its value at the moment it is built.
     */
    @Override
    public Context get() {
      return Preconditions.checkNotNull(
          coreComponent.context(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PusheMoshiProvider implements Provider<PusheMoshi> {
    private final CoreComponent coreComponent;

    PusheMoshiProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    /**
     * Shared by GoalStoreFactory and GoalManagerFactory. Each asks the core separately.
     */
    @Override
    public PusheMoshi get() {
      return Preconditions.checkNotNull(
          coreComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PusheConfigProvider implements Provider<PusheConfig> {
    private final CoreComponent coreComponent;

    PusheConfigProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PusheConfig get() {
      return Preconditions.checkNotNull(
          coreComponent.config(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class RxSharedPreferencesProvider implements Provider<RxSharedPreferences> {
    private final CoreComponent coreComponent;

    RxSharedPreferencesProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public RxSharedPreferences get() {
      return Preconditions.checkNotNull(
          coreComponent.rxSharedPreferences(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class StorageFactoryProvider implements Provider<StorageFactory> {
    private final CoreComponent coreComponent;

    StorageFactoryProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public StorageFactory get() {
      return Preconditions.checkNotNull(
          coreComponent.storageFactory(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PusheLifecycleProvider implements Provider<PusheLifecycle> {
    private final CoreComponent coreComponent;

    PusheLifecycleProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PusheLifecycle get() {
      return Preconditions.checkNotNull(
          coreComponent.pusheLifecycle(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class TaskSchedulerProvider implements Provider<TaskScheduler> {
    private final CoreComponent coreComponent;

    TaskSchedulerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public TaskScheduler get() {
      return Preconditions.checkNotNull(
          coreComponent.taskScheduler(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
