/*
 * Exposes a JavaScript postMessage method that accepts any value and ignores it.
 */
package co.selrania.android.medi.core.gigya.view

import android.webkit.JavascriptInterface

class MLAccountWebKitBridge {

	@JavascriptInterface
	fun postMessage(any: Any) {
	}
}
