/*
 * Ties BroadcastReceiver registration to the lifecycle of a Context that is also a LifecycleOwner,
 * so receivers are registered and unregistered by lifecycle events. doOnNetworkChange listens for
 * connectivity broadcasts while the owner is started. setupReceiver registers a callback in
 * whichever create, start or resume pair still lies ahead of the current state. Both unregister
 * through safeUnRegisterReceiver, which swallows the error for a receiver that is not registered.
 */
package co.selrania.android.application.util

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.support.annotation.RequiresPermission

@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
@Suppress("DEPRECATION")
fun <T> T.doOnNetworkChange(callback: (Boolean) -> Unit) where T : Context, T : LifecycleOwner {
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also { manager ->
        val receiver = object : BroadcastReceiver() {
            @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            override fun onReceive(context: Context, intent: Intent) {
                when {
                    // The callback gets false when there is no active network, so null and
                    // disconnected look the same.
                    intent.action == ConnectivityManager.CONNECTIVITY_ACTION -> callback((manager.activeNetworkInfo?.isConnected
                        ?: false))
                }
            }
        }
        // addObserver replays ON_START to a new observer when the owner is already started, so
        // this flag stops the receiver being registered a second time.
        var registered = false
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            registered = true
        }
        lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStartListener() {
                if (!registered) {
                    registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                }
                registered = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStopListener() {
                safeUnRegisterReceiver(receiver)
                // The observer is never removed, so registration repeats on every start and stop
                // for as long as the owner lives.
                registered = false
            }
        })
    }
}


fun <T> T.setupReceiver(action: String, callback: (Intent) -> Unit) where T : Context, T : LifecycleOwner {
    setupReceiver(IntentFilter(action), callback)
}

fun <T> T.setupReceiver(
        intentFilter: IntentFilter,
        callback: (Intent) -> Unit
) where T : Context, T : LifecycleOwner {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callback(intent)
        }
    }
    // Register in the lifecycle pair that is still ahead of the current state
    val currentState = lifecycle.currentState
    // Example: called from onCreate, when the state is still INITIALIZED, the receiver lives from
    // ON_CREATE to ON_DESTROY. Called while CREATED, it lives from ON_START to ON_STOP. Called
    // while STARTED or RESUMED, it uses the resume and pause pair.
    val toggleOnCreateDestroy = currentState == Lifecycle.State.INITIALIZED
    val toggleOnStartStop = currentState == Lifecycle.State.CREATED
    val toggleOnPauseResume = !toggleOnCreateDestroy && !toggleOnStartStop
    // When the state is RESUMED, addObserver replays ON_RESUME, so the receiver registers at once.
    // It then keeps toggling on every pause and resume. From STARTED it registers at the next
    // resume, and the observer is dropped after the first pause.
    val autoRemove = currentState != Lifecycle.State.RESUMED
    lifecycle.addObserver(object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreateListener() {
            if (toggleOnCreateDestroy) {
                registerReceiver(receiver, intentFilter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStartListener() {
            if (toggleOnStartStop) {
                registerReceiver(receiver, intentFilter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResumeListener() {
            if (toggleOnPauseResume) {
                registerReceiver(receiver, intentFilter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPauseListener() {
            if (toggleOnPauseResume) {
                safeUnRegisterReceiver(receiver)
                if (autoRemove) {
                    lifecycle.removeObserver(this)
                }
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStopListener() {
            if (toggleOnStartStop) {
                safeUnRegisterReceiver(receiver)
                // The start and stop pair is one-shot: after the first ON_STOP the observer is
                // gone, so a later ON_START does not register again.
                lifecycle.removeObserver(this)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroyListener() {
            if (toggleOnCreateDestroy) {
                safeUnRegisterReceiver(receiver)
            }
        }
    })
}
