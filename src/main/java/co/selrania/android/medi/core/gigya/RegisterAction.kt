/*
 * Declares the parcelable identity action that opens the "register" screen.
 */
package co.selrania.android.medi.core.gigya

import kotlinx.android.parcel.Parcelize

@Parcelize
class RegisterAction : IdentityAction("register")
