/*
 * Accepts an event for a named transport backend. On the given executor, it looks up the backend,
 * lets the backend decorate the event, and hands storing and scheduling to the background
 * executor. The callback reports success once that hand-off returns, not after the event is
 * stored. An unknown backend name, or any exception during lookup, decoration or hand-off, is
 * reported to the callback instead.
 */
package app.transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import runtime.EventInternal;
import runtime.TransportContext;
import runtime.TransportRuntime;

import backends.BackendRegistry;
import backends.TransportBackend;

import datatransport.TransportCallback;

import scheduling.WorkScheduler;

import persistence.EventStore;

import concurrency.BackgroundExecutor;

public class DefaultEventSender implements EventSender {

    /**
     * Named after TransportRuntime rather than this class, so warnings appear under that logger's
     * name.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;

    private final WorkScheduler scheduler;
    private final EventStore eventStore;
    private final BackgroundExecutor backgroundExecutor;

    public DefaultEventSender(Executor executor,
                              BackendRegistry registry,
                              WorkScheduler workScheduler,
                              EventStore eventStore,
                              BackgroundExecutor backgroundExecutor) {
        this.executor = executor;
        this.backends = registry;
        this.scheduler = workScheduler;
        this.eventStore = eventStore;
        this.backgroundExecutor = backgroundExecutor;
    }

    @Override
    public void send(
            TransportContext transportContext,
            EventInternal eventInternal,
            TransportCallback callback) {
        // Returns at once; backend lookup and every callback run on the executor's thread.
        this.executor.execute(() -> scheduleSend(transportContext, callback, eventInternal));
    }

    private void scheduleSend(
            TransportContext transportContext,
            TransportCallback callback,
            EventInternal eventInternal) {

        try {
            TransportBackend backend = backends.get(transportContext.getBackendName());
            if (backend == null) {
                String errorMsg = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMsg);

                // Ends the send with an IllegalArgumentException; nothing is decorated, stored or
                // scheduled.
                callback.onResult(new IllegalArgumentException(errorMsg));
                return;
            }

            // The decorated event, not the original, is what gets stored.
            EventInternal modEvent = backend.decorate(eventInternal);

            // Success is reported only after execute returns without throwing; if it throws, the
            // catch below reports that exception instead.
            backgroundExecutor.execute(() -> saveAndSchedule(transportContext, modEvent));
            callback.onResult(null);

        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onResult(e);
        }
    }

    private Object saveAndSchedule(
            TransportContext transportContext,
            EventInternal eventInternal) {

        // Stores the event first and then calls the scheduler for the same context with the value
        // 1, so any work scheduled for the context is requested only after this event is stored.
        eventStore.persist(transportContext, eventInternal);
        scheduler.schedule(transportContext, 1);
        return null;
    }
}
