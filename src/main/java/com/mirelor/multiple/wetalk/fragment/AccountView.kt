/*
 * A contract with no code of its own. The implementer supplies its layout resource through
 * layoutId and gets the presenter through attachPresenter. It is then updated with bonus, remind,
 * balance, session and silent-mode data, and with whether the check-in, video, Tapjoy mission, ad
 * and mission entries may be shown.
 */
package com.mirelor.multiple.wetalk.fragment

import app.event.RegisterEvent
import app.model.UserInfo
import com.mirelor.been.BonusVO
import com.mirelor.mvpframework.presenter.ProfilePresenter2

/** The balance tab's view delegate: BalanceFragment hands its views and events to it. */
interface AccountView {
    val layoutId: Int
    fun attachPresenter(presenter: ProfilePresenter2)
    fun bindClickListeners()
    fun updateHeader()
    fun updateBonus(result: BonusVO)
    fun updateRemind(isOpen: Boolean)
    fun postRefreshEvent()
    fun updateBalance()
    fun refreshBalance()
    fun onLoginEvent(event: RegisterEvent)
    fun updateAccountView(userSession: UserInfo, isUserLoggedIn: Boolean)
    fun updateCheckInDaily(type: String, allowShow: Boolean)
    fun updateWatchVideo(type: String, allowShow: Boolean)
    fun updateTapjoyMission(allowShow: Boolean)
    fun updateTimeRange(isSilentModeOpen: Boolean)
    fun updateAdAndMission()
}
