package app.account

import android.content.Context
import app.dao.manager.UserSystemInfoHolder
import app.remote.ApiService
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the Retrofit service of the app's server. The base URL is the app's setting
 * R.string.server_base_url; every request carries the device id and is signed by
 * SigningInterceptor.
 */
object ApiClient {

  lateinit var api: ApiService

  private var baseUrl = ""

  @JvmStatic
  fun init() {
    // Called from Application.onCreate, after mApp is set and before any screen.
    val app: Context = PingMeApplication.mApp
    baseUrl = app.getString(R.string.server_base_url)
    reset()
  }

  /** Builds a fresh client and service, dropping the old connections (after a logout). */
  @JvmStatic
  fun reset() {
    // Every request names the device (the server keeps its account per device), then is signed.
    val client = OkHttpClient.Builder().addInterceptor { chain ->
      val url = chain.request().url().newBuilder()
          .addQueryParameter("uniqueDeviceId", UserSystemInfoHolder.getUserSystemInfo().UNIQUE_DEVICE_ID).build()
      chain.proceed(chain.request().newBuilder().url(url).build())
    }.addInterceptor(SigningInterceptor()).build()
    api = Retrofit.Builder().baseUrl(baseUrl).client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java)
  }

  /** After the account's phone or e-mail changed. */
  @JvmStatic
  fun resetOldApiService() = reset()

  @JvmStatic
  fun getBaseUrls(): String = baseUrl

  /** The platform part of the device id the app makes for itself. */
  @JvmStatic
  fun getDeviceSuffix(): String = "android"
}
