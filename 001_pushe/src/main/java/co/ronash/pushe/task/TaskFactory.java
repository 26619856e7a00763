/*
 * Builds a new PusheTask; PusheTaskType pairs each factory with its kind.
 */
package co.ronash.pushe.task;

public abstract class TaskFactory {
    public abstract PusheTask buildTask();
}
