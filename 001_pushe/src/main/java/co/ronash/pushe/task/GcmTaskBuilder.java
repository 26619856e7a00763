/*
 * Lets a class supply a GCM Task.Builder for scheduling.
 */
package co.ronash.pushe.task;

import com.google.android.gms.gcm.Task;

public interface GcmTaskBuilder {
     Task.Builder buildTaskBuilder();
}
