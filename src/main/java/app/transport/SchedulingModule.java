/*
 * Supplies the WorkScheduler by building a JobInfoScheduler from the Android context, the event
 * store and the scheduler config.
 */
package app.transport;

import time.Clock;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import scheduling.JobInfoScheduler;
import scheduling.WorkScheduler;

import persistence.EventStore;

public abstract class SchedulingModule {
    static WorkScheduler provideWorkScheduler(Context context, EventStore eventStore, SchedulerConfig config, Clock c) {
        return new JobInfoScheduler(context, eventStore, config);
    }
}
