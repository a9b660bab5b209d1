package co.selrania.android.ui.util

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * Reads the view's styled attributes and recycles them afterwards.
 */
fun View.useStyledAttributes(attrs: AttributeSet?, styleable: IntArray, block: TypedArray.() -> Unit) {
    val typedArray = context.obtainStyledAttributes(attrs, styleable)
    try {
        typedArray.block()
    } finally {
        typedArray.recycle()
    }
}

val View.parentView: ViewGroup?
    get() = parent as? ViewGroup

/**
 * The activity that the view's context is or wraps, or null.
 */
fun View.getActivity(): Activity? {
    var context = context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}
