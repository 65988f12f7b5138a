/*
 * Injection factory for WorkScheduler. get() resolves a Context, EventStore, SchedulerConfig and
 * Clock from their providers and passes them through newInstance to
 * SchedulingModule.provideWorkScheduler. Preconditions.checkNotNull turns a null result into an
 * exception with a fixed message. create builds the factory from the four providers.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import inject.Provider;

import di.Factory;

import di.Preconditions;

import scheduling.WorkScheduler;

import persistence.EventStore;

import time.Clock;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkSchedulerFactory implements Factory<WorkScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SchedulerConfig> configProvider;

  private final Provider<Clock> clockProvider;

  public WorkSchedulerFactory(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider, Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public WorkScheduler get() {
    // Every call builds a new JobInfoScheduler rather than reusing an earlier one.
    return newInstance(contextProvider.get(), eventStoreProvider.get(), configProvider.get(), clockProvider.get());
  }

  public static WorkSchedulerFactory create(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider, Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    return new WorkSchedulerFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
  }

  public static WorkScheduler newInstance(Context context, EventStore eventStore,
      SchedulerConfig config, Clock c) {
    // The checkNotNull message is the one used for a provides method that may not return null.
    return Preconditions.checkNotNull(SchedulingModule.provideWorkScheduler(context, eventStore, config, c), "Cannot return null from a non-@Nullable @Provides method");
  }
}
