/*
 * Declares a Retrofit endpoint that asks the identity service whether a user meets the requested
 * tiers, and builds its client. newInstance picks the base URL from the package name, parses JSON
 * with Gson and runs calls on the RxJava io scheduler.
 */
package co.selrania.android.medi.core.gigya.user

import android.content.Context

import co.selrania.android.core.data.ServerSettings
import co.selrania.android.medi.core.R

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single
import rx.schedulers.Schedulers

interface UserTierApi {

	@GET("user/v2/users/{uid}/compliant")
	fun getUserTiers(@Path("uid") uid: String, @Header("Authorization") authHeader: String, @Query("tiers") tiers: String): Single<TierResponse>

	class TierResponse {
		// Filled by Gson from the JSON object in the body; stays null when that field is absent.
		var response: Map<String, Boolean>? = null
	}

	companion object {
		fun newInstance(context: Context, okHttpClient: OkHttpClient?): UserTierApi {
			val builder = Retrofit.Builder()
					.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
					.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
			// Package names ending in .stag use a fixed base URL; every other build reads it from
			// the api_identity string resource through ServerSettings.
			if (context.packageName.endsWith(".stag")) {
				builder.baseUrl("https://stag.identity-api.example")
			} else {
				builder.baseUrl(ServerSettings.url(context, R.string.api_identity))
			}
			// A null client leaves Retrofit to create its own default OkHttpClient.
			if (okHttpClient != null) {
				builder.client(okHttpClient)
			}

			return builder.build().create(UserTierApi::class.java)
		}
	}
}
