/*
 * Supplies SessionTracker instances for dependency injection by pulling each of its five
 * dependencies from a provider. The factory holds only providers, so whether a dependency is fresh
 * or shared is decided by that provider, not here.
 */
package co.ronash.pushe.analytics;

import co.ronash.pushe.PusheLifecycle;
import co.ronash.pushe.analytics.goal.GoalManager;
import co.ronash.pushe.analytics.session.SessionFlowManager;
import co.ronash.pushe.internal.PusheConfig;
import co.ronash.pushe.internal.task.TaskScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a new SessionTracker on every get() call. A single shared tracker exists only because
 * AnalyticsComponentImpl wraps this factory in DoubleCheck.
 */
public final class SessionTrackerFactory implements Factory<SessionTracker> {
  /**
   * Held as providers rather than as values, so the object graph can be wired before any of these
   * dependencies exist.
   */
  private final Provider<GoalManager> goalManagerProvider;

  private final Provider<SessionFlowManager> sessionFlowManagerProvider;

  private final Provider<PusheLifecycle> pusheLifecycleProvider;

  private final Provider<TaskScheduler> taskSchedulerProvider;

  private final Provider<PusheConfig> pusheConfigProvider;

  /**
   * Stores the providers without calling them; each must be non-null for get() to succeed, since
   * get() calls every one of them.
   */
  public SessionTrackerFactory(
      Provider<GoalManager> goalManagerProvider,
      Provider<SessionFlowManager> sessionFlowManagerProvider,
      Provider<PusheLifecycle> pusheLifecycleProvider,
      Provider<TaskScheduler> taskSchedulerProvider,
      Provider<PusheConfig> pusheConfigProvider) {
    this.goalManagerProvider = goalManagerProvider;
    this.sessionFlowManagerProvider = sessionFlowManagerProvider;
    this.pusheLifecycleProvider = pusheLifecycleProvider;
    this.taskSchedulerProvider = taskSchedulerProvider;
    this.pusheConfigProvider = pusheConfigProvider;
  }

  @Override
  public SessionTracker get() {
    // Each provider is called once per get(), in constructor-parameter order. A provider that does
    // not cache hands every new tracker fresh dependencies.
    return new SessionTracker(
        goalManagerProvider.get(),
        sessionFlowManagerProvider.get(),
        pusheLifecycleProvider.get(),
        taskSchedulerProvider.get(),
        pusheConfigProvider.get());
  }

  /**
   * Does the same as the constructor. The providers are only stored here, so nothing is resolved
   * until get() runs.
   */
  public static SessionTrackerFactory create(
      Provider<GoalManager> goalManagerProvider,
      Provider<SessionFlowManager> sessionFlowManagerProvider,
      Provider<PusheLifecycle> pusheLifecycleProvider,
      Provider<TaskScheduler> taskSchedulerProvider,
      Provider<PusheConfig> pusheConfigProvider) {
    // Keeps no instance of its own, so every call yields a separate factory over the same
    // providers.
    return new SessionTrackerFactory(
        goalManagerProvider,
        sessionFlowManagerProvider,
        pusheLifecycleProvider,
        taskSchedulerProvider,
        pusheConfigProvider);
  }
}
