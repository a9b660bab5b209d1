/*
 * Lists the account tiers, each paired with the string code it carries.
 */
package co.selrania.android.medi.core.gigya

enum class Tier(val tier: String) {
    None(""),
    Light("light"),
    Medium("medium"),
    Full("full")
}
