/*
 * Launches an activity or swaps a fragment into a container, letting the caller configure the
 * target through a lambda that gets a fresh instance of the target class. For activities, the
 * intent passed to startActivity is the one stored on that instance, so any changes the lambda
 * makes to it reach the launched activity. For fragments, the lambda fills a temporary instance,
 * and only that instance's arguments Bundle is moved onto a second instance before replace and
 * commit.
 */
package co.selrania.android.navigation.kotlin

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.annotation.IdRes
import kotlin.reflect.KClass
import kotlin.jvm.java

inline fun <K : KClass<A>, A : Activity> Context.startActivity(activityClass: K, intent: Intent = Intent(), noinline params: ((A) -> Unit)? = null) {
    // Pointing the component at activityClass in this context's package makes the intent explicit.
    intent.component = ComponentName(this, activityClass.java)
    // newInstance calls the no-argument constructor. This instance is never shown; it only carries
    // the intent for params.
    activityClass.java.newInstance().let {
        it.intent = intent
        params?.invoke(it)
        // The intent is read back after params runs, so an intent replaced by the lambda is the
        // one launched.
        startActivity(it.intent)
    }
}

inline fun <K : KClass<A>, A : Activity> Activity.startActivityForResult(activityClass: K, intent: Intent = Intent(), requestCode: Int, noinline params: ((A) -> Unit)? = null) {
    intent.component = ComponentName(this, activityClass.java)
    activityClass.java.newInstance().let {
        it.intent = intent
        params?.invoke(it)
        startActivityForResult(it.intent, requestCode)
    }
}

inline fun <K : KClass<F>, F : Fragment> FragmentManager.open(@IdRes layoutId: Int, fragmentClass: K, noinline params: ((F) -> Unit)? = null) {
    val tmpParamFragment = fragmentClass.java.newInstance() // create tmp to accept params
    params?.invoke(tmpParamFragment) // invoke param setter
    fragmentClass.java.newInstance().let {
        // Only the arguments carry over. Any other field the lambda set on the temporary fragment
        // is discarded.
        it.arguments = tmpParamFragment.arguments // add tmp args to new instance
        beginTransaction()
            .replace(layoutId, it)
            .commit()
    }
}

inline fun <K : KClass<F>, F : android.support.v4.app.Fragment> android.support.v4.app.FragmentManager.open(@IdRes layoutId: Int, fragmentClass: K, noinline params: ((F) -> Unit)? = null) {
    val tmpParamFragment = fragmentClass.java.newInstance() // create tmp to accept params
    params?.invoke(tmpParamFragment) // invoke param setter
    fragmentClass.java.newInstance().let {
        it.arguments = tmpParamFragment.arguments // add tmp args to new instance
        beginTransaction()
            .replace(layoutId, it)
            .commit()
    }
}
