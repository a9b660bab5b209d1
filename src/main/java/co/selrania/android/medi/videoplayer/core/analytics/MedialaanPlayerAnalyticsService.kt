/*
 * Contract each analytics backend implements to receive player events, with the player passed
 * along for context.
 */
package co.selrania.android.medi.videoplayer.core.analytics

import co.selrania.android.medi.videoplayer.player.MedialaanPlayer

interface MedialaanPlayerAnalyticsService {
    fun trackPlayerEvent(
        event: MedialaanPlayerEvent,
        position: Int,
        medialaanPlayer: MedialaanPlayer
    )
}
