/*
 * Maps each feature context to the tier it requires and a parameter string; every listed context
 * requires Full, which LoginAction uses when given no explicit tier.
 */
package co.selrania.android.medi.core.gigya

enum class TierContext(val tier: Tier, val tierParam: String?) {
    VOD(Tier.Full, "vod"),
    Live(Tier.Full, "live"),
    ThumbsUp(Tier.Full, "thumbsup"),
    Standalone(Tier.Full, "standalone"),
    Voting(Tier.Full, "event"),
    Contest(Tier.Full, "contest"),
    Favorites(Tier.Full, "favourite"),
    Radio(Tier.Full, "radio"),
    Messaging(Tier.Full, "messaging"),
    UgcUpload(Tier.Full, "ugc-upload")
}
