/*
 * Declares what an app exposes for injection: its Dagger object graph and injecting any object.
 */
package co.selrania.android.medi.core.gigya.dagger

import dagger.ObjectGraph

interface MediCoreDaggerAppController {
    fun getObjectGraph(): ObjectGraph

    fun inject(`object`: Any)
}
