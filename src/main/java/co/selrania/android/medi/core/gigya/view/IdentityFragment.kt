/*
 * Hosts the Gigya account pages in a WebView and reports the outcome through closeAction.
 * onViewCreated attaches the Gigya bridge, registers this fragment as the AccountWebBridge
 * JavaScript interface and loads baseUrl with its config in the URL fragment. After the first page
 * finishes, a script from assets is injected with a ready call chosen from action. The page then
 * calls logoutSuccess, onRequestConsumptionResult or screenChange, each of which invokes
 * closeAction and clears it. Popup windows are stacked in webviews, which onBackPressed unwinds.
 */
package co.selrania.android.medi.core.gigya.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import co.selrania.android.medi.core.R
import co.selrania.android.medi.core.gigya.DashboardAction
import co.selrania.android.medi.core.gigya.IdentityAction
import co.selrania.android.medi.core.gigya.LoginAction
import co.selrania.android.medi.core.gigya.LogoutAction
import co.selrania.android.medi.core.gigya.RegisterAction
import co.selrania.android.navigation.kotlin.FragmentExtras

import com.facebook.login.LoginManager
import com.gigya.socialize.android.GSAPI
import com.gigya.socialize.android.GSWebBridge
import co.selrania.android.ui.util.requireView

class IdentityFragment : Fragment() {

	/**
	 * Receives the result of the flow; it is set to null after each call, so a result is delivered
	 * once.
	 */
	var closeAction: ((success: Boolean) -> Unit)? = null

	/**
	 * Set when the LoginAction script is chosen, so closing the screen without a consumption
	 * result counts as failure in screenChange.
	 */
	private var requiresConsumptionCallback = false

	var baseUrl: String? by FragmentExtras()
	var apiKey: String? by FragmentExtras()
	var apiRootUrl: String? by FragmentExtras()
	var firebaseInstanceId: String? by FragmentExtras()
	var database: String? by FragmentExtras()
	var brand: String? by FragmentExtras()
	var action: IdentityAction? by FragmentExtras()

	/**
	 * Holds the main WebView first, then each popup in opening order; onBackPressed walks it from
	 * the end.
	 */
	private var webviews: MutableList<WebView> = ArrayList()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Only on a fresh start: a session that is not valid is cleared in Gigya and in the
		// Facebook login manager, so the page starts signed out; Facebook logout errors are
		// ignored.
		if (savedInstanceState == null) {
			val valid = GSAPI.getInstance().session?.isValid == true
			if (!valid) {
				GSAPI.getInstance().logout()
				try {
					LoginManager.getInstance().logOut()
				} catch (e: Exception) {
					//NOOP
				}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.lib_gigya_webview, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		GSWebBridge.attach(activity, requireView().findViewById(R.id.webview), null)

		requireView().findViewById<WebView>(R.id.webview).addJavascriptInterface(this, "AccountWebBridge")

		configureWebview(requireView().findViewById(R.id.webview))

		requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE

		// Config goes after the #, e.g. apiKey K and brand B give
		// baseUrl#config.apikey=K&config.options.brand=B&globals...=root; null optional values are
		// left out.
		requireView().findViewById<WebView>(R.id.webview)
				.loadUrl(
						"" +
								baseUrl +
								("#config.apikey=$apiKey") +
								(firebaseInstanceId?.let { "&config.options.appInstanceId=$it" }
										?: "") +
								(database?.let { "&config.options.database=$it" } ?: "") +
								(brand?.let { "&config.options.brand=$it"} ?: "") +
								"&globals.__MEDIALAAN_IDENTITY_API_CLIENT_ROOT_URL__=$apiRootUrl")
	}

	@SuppressLint("SetJavaScriptEnabled")
	private fun configureWebview(webview: WebView) {
		webviews.add(webview)
		webview.settings.javaScriptCanOpenWindowsAutomatically = true
		webview.settings.setSupportMultipleWindows(true)
		webview.settings.javaScriptEnabled = true
		webview.webChromeClient = object : WebChromeClient() {
			// Each new window the page opens gets a configured WebView, added to the container and
			// returned through the transport message, so popups share these handlers and are
			// tracked in webviews.
			override fun onCreateWindow(view: WebView,
										isDialog: Boolean,
										isUserGesture: Boolean,
										resultMsg: Message): Boolean {
				val newWebView = WebView(view.context)
				configureWebview(newWebView)
				requireView().findViewById<FrameLayout>(R.id.container).addView(newWebView)
				val transport = resultMsg.obj as WebView.WebViewTransport
				transport.webView = newWebView
				resultMsg.sendToTarget()
				return true
			}

			override fun onCloseWindow(window: WebView?) {
				super.onCloseWindow(window)
				requireView().findViewById<FrameLayout>(R.id.container)?.removeView(window)
				webviews.remove(window)
				// Only popups are destroyed; the main view stays in the layout until the view goes.
				if (window !== requireView().findViewById<WebView>(R.id.webview)) window?.destroy()
			}
		}
		webview.webViewClient = object : WebViewClient() {
			// One flag per WebViewClient, so each WebView runs the ready script after its first
			// finished page only.
			private var hasFired = false
			override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
				// URLs the Gigya bridge recognises are consumed; all others load normally.
				if (GSWebBridge.handleUrl(view, url)) {
					return true
				}
				return false
			}

			override fun onLoadResource(view: WebView?, url: String?) {
				super.onLoadResource(view, url)
			}

			override fun onPageFinished(view: WebView, url: String) {
				if (hasFired) {
					return
				}

				hasFired = true

				// For a LoginAction with tier T and no context this gives requestConsumption({
				// tier: 'T'}, callback), whose callback passes data.success to
				// onRequestConsumptionResult; a null action gives an empty call.
				val readyScript = when (val action = action) {
					is LoginAction -> {
						requiresConsumptionCallback = true
						"requestConsumption({ tier: '${action.tier.tier}'${action.context?.tierParam?.let { ", context: '$it'" } ?: ""}}, function(data) { AccountWebBridge.onRequestConsumptionResult(data.success)} );"
					}
					is RegisterAction -> {
						"showView('register', {'tier': 'full'});"
					}
					is DashboardAction -> {
						"showView('dashboard');"
					}
					is LogoutAction -> "logout();"
					null -> ""
				}

				// The asset's [READY_ACTION] placeholder is replaced by the chosen script,
				// prefixed with window.jsBridge.facade.
				val text = view.context.assets.open("AccountWebBridge.js")
						.bufferedReader()
						.use { it.readText() }
						.replace("[READY_ACTION]", "window.jsBridge.facade.$readyScript")

				// Runs after 100 ms; if the fragment's view is gone by then, nothing is hidden or
				// injected.
				view.postDelayed({
					val root = this@IdentityFragment.view ?: return@postDelayed
					root.findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE
					view.evaluateJavascript(text, null)
				}, 100)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		val main = requireView().findViewById<WebView>(R.id.webview)
		GSWebBridge.detach(main)
		// Popups are destroyed here; the main WebView is only detached from the Gigya bridge and
		// left to the layout.
		webviews.filter { it !== main }.forEach { it.destroy() }
		webviews.clear()
	}

	override fun onDestroy() {
		super.onDestroy()

		closeAction = null
	}


	@JavascriptInterface
	fun logoutSuccess() {
		GSAPI.getInstance().logout()
		try {
			LoginManager.getInstance().logOut()
		} catch (e: Exception) {
			//NOOP
		}
		closeAction?.invoke(true)
		closeAction = null
	}

	@JavascriptInterface
	fun onRequestConsumptionResult(success: Boolean) {
		closeAction?.invoke(success)
		closeAction = null
	}

	@JavascriptInterface
	fun screenChange(from: String?, to:String?) {
		// Leaving a screen with no next screen means the flow closed: success unless a consumption
		// result was expected.
		if (from != null && to == null) {
			closeAction?.invoke(!requiresConsumptionCallback)
			closeAction = null
		}
	}

	fun onBackPressed(): Boolean {
		// Newest window first: go back in its history if it can, else close that popup; the main
		// WebView at index 0 with no history returns false so the host handles back.
		for (i in webviews.size - 1 downTo 0) {
			val webview = webviews[i]
			val canGoBack = webview.canGoBack()
			if (canGoBack) {
				webview.goBack()
				return true
			} else {
				if (i > 0) {
					requireView().findViewById<FrameLayout>(R.id.container)?.removeView(webview)
					webviews.remove(webview)
					webview.destroy()
					return true
				} else if (i == 0) {
					return false
				}
			}
		}
		return false
	}
}
