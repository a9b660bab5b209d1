package be.zentevan.vtm.hetnieuws.core.data.event;

/**
 * A common interface for all sync events.
 */
public interface SyncCompletedEvent {
}
