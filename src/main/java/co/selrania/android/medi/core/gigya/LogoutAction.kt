/*
 * Declares the parcelable identity action that sets action "logout" and leaves the screen null.
 */
package co.selrania.android.medi.core.gigya

import kotlinx.android.parcel.Parcelize

@Parcelize
class LogoutAction : IdentityAction(action = "logout")
