package app.account

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.net.URL

/**
 * The app's own Retrofit client, built by the application's start from the base URL setting, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

  @Before
  fun start() {
    StandInServer.start(URL(ApiClient.getBaseUrls()).port)
  }

  @After
  fun stop() = StandInServer.stop()

  @Test
  fun createsTheDeviceAccountAndShakesHandsWithIt() {
    val created = ApiClient.api.createAccount("", "").blockingFirst()
    assertEquals(0, created.retcode)
    assertTrue(created.result.callpin.isNotEmpty())
    val handshake = ApiClient.api.handShake("Google").blockingFirst()
    assertEquals(0, handshake.retcode)
    assertEquals(created.result.callpin, handshake.result.callpin)
  }
}
