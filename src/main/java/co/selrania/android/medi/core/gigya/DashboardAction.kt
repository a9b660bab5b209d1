/*
 * Declares the parcelable identity action that opens the "dashboard" screen.
 */
package co.selrania.android.medi.core.gigya

import kotlinx.android.parcel.Parcelize

@Parcelize
class DashboardAction : IdentityAction("dashboard")
