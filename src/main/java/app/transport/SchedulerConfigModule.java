/*
 * Builds the default SchedulerConfig for a given Clock through a package-private static method.
 */
package app.transport;

import time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

public abstract class SchedulerConfigModule {
    static SchedulerConfig provideConfig(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
