package co.ronash.pushe.analytics.messages;

import co.ronash.pushe.analytics.goal.GoalManager;
import co.ronash.pushe.analytics.session.SessionFlowManager;
import co.ronash.pushe.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new AnalyticsMessageSender on every get(). Nothing is cached, so each caller holds its
 * own instance.
 */
public final class AnalyticsMessageSenderFactory implements Factory<AnalyticsMessageSender> {
  private final Provider<PostOffice> postOfficeProvider;

  private final Provider<GoalManager> goalTrackerProvider;

  private final Provider<SessionFlowManager> sessionFlowManagerProvider;

  public AnalyticsMessageSenderFactory(Provider<PostOffice> postOfficeProvider,
      Provider<GoalManager> goalTrackerProvider,
      Provider<SessionFlowManager> sessionFlowManagerProvider) {
    this.postOfficeProvider = postOfficeProvider;
    this.goalTrackerProvider = goalTrackerProvider;
    this.sessionFlowManagerProvider = sessionFlowManagerProvider;
  }

  /**
   * Providers are read here, not in the constructor, so dependencies resolve anew for each
   * instance. Argument order must match the AnalyticsMessageSender constructor.
   */
  public AnalyticsMessageSender newInstance() {
    return new AnalyticsMessageSender(
        postOfficeProvider.get(), goalTrackerProvider.get(), sessionFlowManagerProvider.get());
  }

  public static AnalyticsMessageSenderFactory create(Provider<PostOffice> postOfficeProvider,
      Provider<GoalManager> goalTrackerProvider,
      Provider<SessionFlowManager> sessionFlowManagerProvider) {
    return new AnalyticsMessageSenderFactory(
        postOfficeProvider, goalTrackerProvider, sessionFlowManagerProvider);
  }

  @Override
  public AnalyticsMessageSender get() {
    return newInstance();
  }
}
