/*
 * Dagger factory for AnalyticsMessageHandler. The constructor and create only store the three
 * providers. get delegates to newInstance, which pulls a PostOffice, a GoalManager and a
 * SessionFlowManager from them and passes them to the handler's constructor. Whether those
 * dependencies are shared between handlers depends only on the providers handed in.
 */
package co.ronash.pushe.analytics.messages;

import co.ronash.pushe.analytics.goal.GoalManager;
import co.ronash.pushe.analytics.session.SessionFlowManager;
import co.ronash.pushe.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new AnalyticsMessageHandler on every get(). Nothing is cached, so each caller holds its
 * own instance.
 */
public final class AnalyticsMessageHandlerFactory implements Factory<AnalyticsMessageHandler> {
  private final Provider<PostOffice> postOfficeProvider;

  private final Provider<GoalManager> goalManagerProvider;

  private final Provider<SessionFlowManager> sessionFlowManagerProvider;

  public AnalyticsMessageHandlerFactory(Provider<PostOffice> postOfficeProvider,
      Provider<GoalManager> goalManagerProvider,
      Provider<SessionFlowManager> sessionFlowManagerProvider) {
    this.postOfficeProvider = postOfficeProvider;
    this.goalManagerProvider = goalManagerProvider;
    this.sessionFlowManagerProvider = sessionFlowManagerProvider;
  }

  /**
   * Providers are read here, not in the constructor, so dependencies resolve anew for each
   * instance. Argument order must match the AnalyticsMessageHandler constructor.
   */
  public AnalyticsMessageHandler newInstance() {
    return new AnalyticsMessageHandler(
        postOfficeProvider.get(), goalManagerProvider.get(), sessionFlowManagerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor. Providers are not checked here, so a
   * null one fails only when get or newInstance runs.
   */
  public static AnalyticsMessageHandlerFactory create(Provider<PostOffice> postOfficeProvider,
      Provider<GoalManager> goalManagerProvider,
      Provider<SessionFlowManager> sessionFlowManagerProvider) {
    return new AnalyticsMessageHandlerFactory(
        postOfficeProvider, goalManagerProvider, sessionFlowManagerProvider);
  }

  /**
   * The Provider entry point. It adds nothing beyond newInstance, so the two always give
   * equivalent handlers.
   */
  @Override
  public AnalyticsMessageHandler get() {
    return newInstance();
  }
}
