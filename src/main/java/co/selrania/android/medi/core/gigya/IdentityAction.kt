/*
 * Defines the sealed, parcelable base for identity requests, each naming a screen, an action or
 * options, all null by default.
 */
package co.selrania.android.medi.core.gigya

import android.os.Parcelable

sealed class IdentityAction(val screen: String? = null,
                              val action: String? = null,
                              val options: Map<String, String>? = null) : Parcelable
