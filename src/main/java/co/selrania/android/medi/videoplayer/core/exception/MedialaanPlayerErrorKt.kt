@file:JvmName("MedialaanPlayerErrorKt")

package co.selrania.android.medi.videoplayer.core.exception

// General
@Suppress("unused")
const val ERROR_GENERAL = 0

const val ERROR_OFFLINE = 1

// ProviderSet
const val ERROR_PROVIDER_SET = 1000

/**
 * Codes group by thousands per component: x000 is the component's general code, higher numbers are
 * specific failures.
 */
const val ERROR_PROVIDER_SET_NO_RESULTS = 1001

// StreamProvider
const val ERROR_STREAM_PROVIDER = 2000

@Suppress("unused")
const val ERROR_STREAM_PROVIDER_REQUEST_FAILED = 2001

const val ERROR_STREAM_PROVIDER_INIT_FAILED = 2002

// AdProvider
const val ERROR_AD_PROVIDER = 3000

const val ERROR_AD_PROVIDER_REQUEST_FAILED = 3001

/**
 * The container view is not the child of an Activity
 */
internal const val ERROR_AD_PROVIDER_MISSING_ACTIVITY = 3098

/**
 * No container view is configured at all
 */
internal const val ERROR_AD_PROVIDER_MISSING_VIEW = 3099

// DrmProvider
const val ERROR_DRM_PROVIDER = 4000

const val ERROR_DRM_PROVIDER_NO_ACCOUNT = 4001

/**
 * DRM license failures start at 4100, apart from the 4001 account code.
 */
const val ERROR_DRM_PROVIDER_LICENSE_CALL_FAILED = 4100

// MedialaanPlayer
const val ERROR_PLAYER = 5000

const val ERROR_PLAYER_BRANOVEX = 5001
