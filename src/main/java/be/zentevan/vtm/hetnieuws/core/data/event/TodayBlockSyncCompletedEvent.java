/*
 * Deprecated marker for today-block syncs; CategoryService posts FeedSyncCompletedEvent instead.
 */
package be.zentevan.vtm.hetnieuws.core.data.event;

@Deprecated
public class TodayBlockSyncCompletedEvent implements SyncCompletedEvent {

}
