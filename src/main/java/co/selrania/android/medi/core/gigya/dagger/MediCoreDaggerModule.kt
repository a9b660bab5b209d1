/*
 * Declares a Dagger module listing GigyaAccountFragment as an injection target; complete = false
 * lets its dependencies come from other modules, and library = true allows unused bindings.
 */
package co.selrania.android.medi.core.gigya.dagger

import android.content.Context
import co.selrania.android.medi.core.gigya.view.GigyaAccountFragment

@dagger.Module(
    injects = [
        GigyaAccountFragment::class
    ],
    library = true,
    complete = false
)
class MediCoreDaggerModule(applicationContext: Context) {
}
