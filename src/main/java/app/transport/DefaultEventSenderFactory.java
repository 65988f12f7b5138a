/*
 * Dependency-injection factory for DefaultEventSender. Each get() takes one value from each of the
 * five providers and passes them, in constructor order, to newInstance, so every call builds a new
 * sender. Whether the dependencies are shared between senders depends on the providers. create
 * wraps a set of providers, and newInstance builds a sender directly from values already in hand.
 */
package app.transport;

import java.util.concurrent.Executor;

import inject.Provider;

import di.Factory;

import scheduling.WorkScheduler;

import backends.BackendRegistry;

import persistence.EventStore;

import concurrency.BackgroundExecutor;

/**
 * Silences unchecked and raw-type warnings for the whole class.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultEventSenderFactory implements Factory<DefaultEventSender> {
  // Providers are stored unresolved; nothing is fetched from them until get() is called.
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendsProvider;

  private final Provider<WorkScheduler> schedulerProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<BackgroundExecutor> backgroundExecutorProvider;

  public DefaultEventSenderFactory(Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider, Provider<WorkScheduler> schedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<BackgroundExecutor> backgroundExecutorProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
  }

  @Override
  public DefaultEventSender get() {
    // Arguments follow newInstance's order: executor, backend registry, work scheduler, event
    // store, background executor.
    return newInstance(executorProvider.get(), backendsProvider.get(), schedulerProvider.get(), eventStoreProvider.get(), backgroundExecutorProvider.get());
  }

  public static DefaultEventSenderFactory create(Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider, Provider<WorkScheduler> schedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<BackgroundExecutor> backgroundExecutorProvider) {
    return new DefaultEventSenderFactory(executorProvider, backendsProvider, schedulerProvider, eventStoreProvider, backgroundExecutorProvider);
  }

  // Skips the providers for callers that already hold the dependencies.
  public static DefaultEventSender newInstance(Executor executor, BackendRegistry registry,
      WorkScheduler workScheduler, EventStore eventStore, BackgroundExecutor backgroundExecutor) {
    return new DefaultEventSender(executor, registry, workScheduler, eventStore, backgroundExecutor);
  }
}
