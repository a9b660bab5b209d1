/*
 * Marker type for per-item analytics settings; each service picks out its own implementation by
 * type.
 */
package co.selrania.android.medi.videoplayer.core.analytics

interface MedialaanPlayerAnalyticsConfig
