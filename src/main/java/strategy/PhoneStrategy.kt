package strategy

import android.view.View
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.been.PlanListVO

/** The screen of ManagerNumberActivity: its layout and views, run by the activity's callbacks. */
interface PhoneStrategy {
    fun getLayoutId(): Int
    fun initViews()
    fun bindListeners()
    fun bindPhone(vo: MelteRex)
    fun onLoadResult(canLoad: Boolean)
    fun onPlanClick(planVO: PlanListVO, btnView: View)
    fun onDestroy()
    fun onResume()
    fun onLoading(flag: Boolean)
    fun onDataLoaded(body: MelteRexListVO)
}
