/*
 * Sets the sessionFlowManager and pusheLifecycle fields on an already created
 * SessionEndDetectorTask through Dagger member injection. injectMembers delegates to injectFields,
 * which takes one value from each provider and stores it through the static setters. The setters
 * write the task's fields directly, so those fields must be visible from this package.
 */
package co.ronash.pushe.analytics.tasks;

import co.ronash.pushe.PusheLifecycle;
import co.ronash.pushe.analytics.session.SessionFlowManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionEndDetectorTaskInjector implements MembersInjector<SessionEndDetectorTask> {
  private Provider<SessionFlowManager> sessionFlowManagerProvider;

  private Provider<PusheLifecycle> pusheLifecycleProvider;

  public SessionEndDetectorTaskInjector(Provider<SessionFlowManager> sessionFlowManagerProvider,
      Provider<PusheLifecycle> pusheLifecycleProvider) {
    this.sessionFlowManagerProvider = sessionFlowManagerProvider;
    this.pusheLifecycleProvider = pusheLifecycleProvider;
  }

  /**
   * The manager is set before the lifecycle; each provider is called once per injected task.
   */
  public void injectFields(SessionEndDetectorTask instance) {
    setSessionFlowManager(instance, sessionFlowManagerProvider.get());
    setPusheLifecycle(instance, pusheLifecycleProvider.get());
  }

  /**
   * Public and static so a value can be written into a task without going through a provider.
   */
  public static void setSessionFlowManager(SessionEndDetectorTask instance,
      SessionFlowManager sessionFlowManager) {
    instance.sessionFlowManager = sessionFlowManager;
  }

  public static void setPusheLifecycle(SessionEndDetectorTask instance,
      PusheLifecycle pusheLifecycle) {
    instance.pusheLifecycle = pusheLifecycle;
  }

  @Override
  public void injectMembers(SessionEndDetectorTask instance) {
    injectFields(instance);
  }
}
