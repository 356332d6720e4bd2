package app.account

import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds signDate and then sign, the MD5 of the query string before it, to every request, as the
 * server checks them. The MD5 takes no secret, so anyone can sign an altered query again.
 */
class SigningInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val url = request.url().newBuilder()
        .addQueryParameter("signDate", System.currentTimeMillis().toString()).build()
    val signed = url.newBuilder().addQueryParameter("sign", sign(url.encodedQuery()!!)).build()
    return chain.proceed(request.newBuilder().url(signed).build())
  }

  companion object {
    /** The lower-case hex MD5 of the query string, as the server checks it. */
    @JvmStatic
    fun sign(query: String): String =
        MessageDigest.getInstance("MD5").digest(query.toByteArray()).joinToString("") {
          "%02x".format(it)
        }
  }
}
