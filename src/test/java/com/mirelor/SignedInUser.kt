package com.mirelor

import app.account.ApiClient
import com.mirelor.init.PingMeApplication
import server.StandInServer

/**
 * The user of the message tests, set up through the app's own API once the start has made the
 * device's account: that account signed up by phone (the code read off the SMS), topped up by paid store
 * purchases, with [numbers] numbers bought from the catalogue (the app's own call, which saves the handshake).
 */
object SignedInUser {
    fun setUp(numbers: Int) {
        AppHost.runUntil { PingMeApplication.mApp.userSessionManager.isLoggedIn }
        val api = ApiClient.api
        val verifyId = api.requestToVerify(1, "1", "2025550150", "").blockingFirst().result.verifyid
        val code = Regex("(\\d+)$").find(StandInServer.messagesTo("12025550150").last())!!.value
        check(api.validateCode(verifyId, code, "12025550150").blockingFirst().retcode == 0)
        check(api.createAccountByPhone("2025550150", "1").blockingFirst().retcode == 0)
        repeat(2 * numbers + 1) {
            val order = api.isPurchaseAllowed("credit_1").blockingFirst().result.orderId
            StandInServer.setPurchasePaid(order)
            check(api.validatePurchase("credit_1", order, "", "", "").blockingFirst().retcode == 0)
        }
        api.getMelteRexByAreaCode("1", "US", "Local", "213").blockingFirst().result.numbers.take(numbers)
            .forEach { PingMeApplication.mApp.domain.subscribeMelteRex("1", it, "213", "Local", "1").blockingFirst() }
    }
}
