/*
 * Interface for sending an event under a transport context, with the outcome reported through a
 * TransportCallback.
 */
package app.transport;

import runtime.EventInternal;
import runtime.TransportContext;

import datatransport.TransportCallback;

public interface EventSender {
    void send(
            TransportContext transportContext,
            EventInternal eventInternal,
            TransportCallback callback);
}
