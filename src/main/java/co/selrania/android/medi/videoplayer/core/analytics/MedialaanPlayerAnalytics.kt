/*
 * Fans each player event out to every registered analytics service in registration order; position
 * defaults to the player's current position.
 */
package co.selrania.android.medi.videoplayer.core.analytics

import co.selrania.android.medi.videoplayer.player.MedialaanPlayer

object MedialaanPlayerAnalytics {

    private val services = mutableListOf<MedialaanPlayerAnalyticsService>()

    @JvmStatic
    fun registerAnalyticsService(service: MedialaanPlayerAnalyticsService) {
        // There is no duplicate check, so a service registered twice receives each event twice.
        services.add(service)
    }

    @JvmStatic
    fun trackPlayerEvent(
        event: MedialaanPlayerEvent,
        medialaanPlayer: MedialaanPlayer,
        position: Int = medialaanPlayer.position
    ) {
        for (service in services) {
            service.trackPlayerEvent(event, position, medialaanPlayer)
        }
    }
}
