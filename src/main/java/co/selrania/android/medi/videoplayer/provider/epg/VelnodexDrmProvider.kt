/*
 * Calls a DRM license URL with OkHttp and keeps the cookies it sets. requestDrm sends an
 * asynchronous GET. On a 2xx reply, storeCookies saves each Set-Cookie header into the client's
 * cookie jar before the callback gets true. A network error or a non-2xx reply is logged and
 * reported as false with ERROR_DRM_PROVIDER_LICENSE_CALL_FAILED, on OkHttp's background thread.
 */
package co.selrania.android.medi.videoplayer.provider.epg

import android.content.Context

import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.exception.ERROR_DRM_PROVIDER_LICENSE_CALL_FAILED
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerDrmProvider
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.branovex.android.drm.DrmConfiguration

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class VelnodexDrmProvider(private val licenseUrl: String, private val okhttpClient: OkHttpClient) :
    MedialaanPlayerDrmProvider {
    override val drmProviderName: String
        get() = "EPG-DRM"
    override var drmConfiguration: DrmConfiguration? = null

    override fun requestDrm(
        context: Context,
        account: MedialaanPlayerAccount?,
        callback: (Boolean, MedialaanPlayerError?) -> Unit
    ) {
        val request = Request.Builder()
            .url(licenseUrl)
            .build()

        okhttpClient.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, ex: IOException) {
                    ServiceProvider.get(LoggingService::class.java).log(ex)
                    callback(false, MedialaanPlayerError(ERROR_DRM_PROVIDER_LICENSE_CALL_FAILED))
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response on both branches, even though its body is never
                    // read.
                    response.use {
                        if (response.isSuccessful) {
                            // Cookies are saved first, so they are already in the jar when the
                            // caller learns of success.
                            storeCookies(response)
                            callback(true, null)
                        } else {
                            ServiceProvider.get(LoggingService::class.java).log(response)
                            callback(false, MedialaanPlayerError(ERROR_DRM_PROVIDER_LICENSE_CALL_FAILED))
                        }
                    }
                }
            })
    }

    private fun storeCookies(response: Response) {
        // The request URL supplies the default host and path, and it is the base that Cookie.parse
        // checks the header against.
        val url = response.request().url()

        // Each Set-Cookie header is saved under the URL built from its own "Domain" and "Path"
        // attributes (e.g. sessionID=...; Path=/; Domain=host.example), falling back to the request URL.
        for (setCookie in response.headers().values("set-cookie")) {
            val cookieParts: List<String> = setCookie.split(";")
                .map { it.trim() }
                .toList()
            var domain = url.host();
            var path = url.encodedPath();
            for (cookiePart in cookieParts) {
                // A part sets the domain or path only if it splits into exactly two pieces with an
                // exact-case name. For example, "Path=/media" gives /media, while "domain=x" or a
                // bare "Secure" is skipped.
                val cp = cookiePart.split("=")
                if (cp.size == 2) {
                    if ("Domain" == cp[0]) {
                        domain = cp[1].trim()
                    } else if ("Path" == cp[0]) {
                        path = cp[1].trim()
                    }
                }
            }
            // A header that cannot be parsed is skipped. The parsed cookie is stored whole; only
            // the storage URL changes.
            val cookie = Cookie.parse(url, setCookie) ?: continue
            val thisUrl = HttpUrl.parse(url.scheme() + "://" + domain + path)
            if (thisUrl != null) {
                okhttpClient.cookieJar().saveFromResponse(thisUrl, listOf(cookie))
            }
        }
    }
}
