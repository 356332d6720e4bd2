/*
 * Emits the stored invite tip as one value read at subscription time, then completes, and returns
 * the domain's invite-code redemption Observable unchanged.
 */
package app.api

import app.dao.manager.UserSettingsStore
import com.mirelor.been.SetInviteVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class InviteRepo {
    private fun emitInviteTip(emitter: ObservableEmitter<String>) {
        emitter.onNext(UserSettingsStore.userSettingsInfo.INVITER_TIP)
        emitter.onComplete()
    }

    fun getInviteTip(): Observable<String> {
        return Observable.create { emitInviteTip(it) }
    }

    fun redeemInviteCode(inviteCode: String): Observable<SetInviteVO> {
        return PingMeApplication.mApp.domain.setInvite(inviteCode)
    }
}
