/*
 * Checks how the repository turns a server envelope into a result or an exception. ApiClient.api
 * is swapped for a proxy that answers every call with one envelope, and sendCallback is driven
 * through the application's domain. Each test hands answer a payload and a retcode and looks at
 * the first error the call ends with. Before each test the connectivity service reports Wi-Fi with
 * internet, and the application's background start must have set the domain, since answer reaches
 * it through PingMeApplication.mApp.
 */
package app.account

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.exception.CallRateException
import app.exception.NoNetworkException
import app.exception.ServerException
import app.exception.SmsSendException
import app.exception.SubscribeException
import app.exception.VerificationRequiredException
import app.remote.ApiResponse
import app.remote.ApiService
import com.mirelor.AppHost
import com.mirelor.been.QRatesVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.been.SmsIdVO
import com.mirelor.been.SubscribeVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Proxy

/**
 * AccountRepository.getNetWorkResult: each retcode branch, and no network. The service answers
 * every call with the one envelope given, so no request is sent.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRepositoryErrorMappingTest {

  /** The device is on Wi-Fi, as under AppHost, but no server runs. */
  @Before
  fun online() {
    // The active network gets Wi-Fi and internet capabilities through Robolectric's shadows, so
    // the repository's network check passes.
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    // domain is set by the application's background initialisation
    AppHost.runUntil { PingMeApplication.mApp.isInitialized() }
  }

  /**
   * Returns null when the call ends without error, else its first error. awaitDone waits at most
   * five seconds for the call to end.
   */
  private fun answer(result: Any?, retcode: Int): Throwable? {
    // The proxy ignores the method and its arguments, so any ApiService call gets the same
    // envelope, whose message is "message " plus the retcode.
    ApiClient.api = Proxy.newProxyInstance(ApiService::class.java.classLoader,
        arrayOf(ApiService::class.java)) { _, _, _ ->
      Observable.just(ApiResponse(result, retcode, "message $retcode"))
    } as ApiService
    // sendCallback's result type is open enough to carry each payload through the mapping
    return PingMeApplication.mApp.domain.sendCallback("1", "44", "2").test().awaitDone(
        5, java.util.concurrent.TimeUnit.SECONDS).errors().firstOrNull()
  }

  @Test
  fun successGivesTheResult() {
    assertEquals(null, answer(com.mirelor.been.SendCallbackVO(), 0))
  }

  @Test
  fun codesWithPayloadsGiveTheirExceptions() {
    val rates = QRatesVO()
    // For 300007 the exception holds the very QRatesVO that was sent, which assertSame checks.
    assertSame(rates, (answer(rates, 300007) as CallRateException).qRatesVO)
    assertTrue(answer(rates, 300008) is CallRateException)
    assertTrue(answer(SmsIdVO(), 300030) is SmsSendException)
    assertTrue(answer(SubscribeVO(), 100023) is SubscribeException)
    assertTrue(answer(RequestToVerifyVO("v", "https://verify"), 100020) is VerificationRequiredException)
    assertTrue(answer(RequestToVerifyVO("v", "https://verify"), 300004) is VerificationRequiredException)
  }

  @Test
  fun payloadCodesWithoutTheirPayloadAndOtherCodesAreServerErrors() {
    // Each code that needs a payload gets one it cannot use, and 123456 has no branch at all.
    // Every pair must end as a ServerException that keeps the retcode and the envelope's message.
    for ((result, code) in listOf(Any() to 300007, Any() to 300030, Any() to 100023,
        RequestToVerifyVO("v", "") to 100020, Any() to 123456)) {
      val error = answer(result, code)
      // The classes are compared exactly, so a subclass of ServerException would not pass here.
      assertEquals(ServerException::class.java, error!!.javaClass)
      assertEquals(code, (error as ServerException).returnCode)
      assertEquals("message $code", error.message)
    }
  }

  @Test
  fun offlineSendsNothing() {
    val connectivity = RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The envelope would be a success, so a NoNetworkException can only come from the network
    // check.
    shadowOf(connectivity).setActiveNetworkInfo(null)
    assertTrue(answer(com.mirelor.been.SendCallbackVO(), 0) is NoNetworkException)
  }
}
