/*
 * Injection factory for SchedulerConfig. get() takes a Clock from its provider and passes it
 * through provideSchedulerConfig to SchedulerConfigModule.provideConfig, which returns the default
 * config for that clock. A null result is rejected by Preconditions.checkNotNull with a fixed
 * message.
 */
package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import inject.Provider;

import di.Factory;

import di.Preconditions;

import time.Clock;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SchedulerConfigFactory implements Factory<SchedulerConfig> {
  private final Provider<Clock> clockProvider;

  public SchedulerConfigFactory(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideSchedulerConfig(clockProvider.get());
  }

  public static SchedulerConfigFactory create(Provider<Clock> clockProvider) {
    return new SchedulerConfigFactory(clockProvider);
  }

  public static SchedulerConfig provideSchedulerConfig(Clock clock) {
    return Preconditions.checkNotNull(SchedulerConfigModule.provideConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
