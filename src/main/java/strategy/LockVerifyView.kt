package strategy

import com.mirelor.been.CountryInfo
import com.mirelor.been.LockVerificationVO
import com.mirelor.been.VerifySmsListVO

/**
 * The screen of a locked verification-code number, which the host activity hands its layout, its
 * views and the presenter's answers to.
 */
interface LockVerifyView {
    fun getLayoutId(): Int
    fun initViews()
    fun bindClickListeners()
    fun showLockVerification(result: LockVerificationVO)
    fun setTryNewNumberVisible(b: Boolean)
    fun showSmsList(result: VerifySmsListVO)
    fun showConfirmDialog()
    fun showSentState(b: Boolean)
    fun showSubscribeDialog()
    fun showCountry(countryInfo: CountryInfo)
}
