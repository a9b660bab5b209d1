package co.selrania.android.medi.core.gigya

import kotlinx.android.parcel.Parcelize

/**
 * Needs a context or an explicit tier; with neither, reading tier throws.
 */
@Parcelize
class LoginAction(val context: TierContext?, private val explicitTier: Tier?) : IdentityAction("login") {
    // Without an explicit tier, the tier required by the context is used
    val tier get() = explicitTier ?: context!!.tier
}
