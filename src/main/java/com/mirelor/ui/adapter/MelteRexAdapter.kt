/*
 * Shows a MelteRexListVO in a RecyclerView and hands view types, item count, holder creation and
 * binding to a PhoneListDelegate, passing the list and this adapter to it. setData and
 * setDataWithFlags store the list and the anonymous and verification flags, push them to the
 * renderer, then redraw every row. resetData, reloadData and setLoadingState do the same after
 * changing the renderer's state. Clicks the renderer reports come back through an
 * OnItemClickListener, which redraws and may report the chosen phone to the MelteRexListener.
 * phoneCount and binding use listVO!!, so a list must be set first.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils as StringUtils
import phonelist.PhoneListDelegate
import app.phonelist.PhoneListPresenter
import app.phonelist.MelteRexListAdapter

open class MelteRexAdapter(
    val activity: BaseActivity,
    val listener: MelteRexListener,
    private var mode: Int = 1
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var phoneClickListener: OnPhoneClickListener? = null
    // 虚拟电话列表
    var listVO: MelteRexListVO? = null
        private set
    private var anonymous: Boolean = false
    private var verification: Boolean = false
    private var allowEmpty = true
    /**
     * Mode 1 picks MelteRexListAdapter and any other value picks PhoneListPresenter. View
     * types, item count and binding are all delegated to it, and subclasses may replace it in
     * init.
     */
    protected var renderer: PhoneListDelegate = when (mode) {
        1 -> MelteRexListAdapter(activity, this)
        else -> {
            PhoneListPresenter(activity, this)
        }
    }

    // 列表是否为空判断
    val isListNull: Boolean
        get() = listVO == null

    /**
     * The !! throws while listVO is null; setData reads this only after it has assigned listVO.
     */
    val phoneCount: Int
        get() = listVO!!.virtualPhones.size

    /**
     * Example: a non-blank myOwnPhone with setData(vo, false) gives 0, because allowEmpty is
     * false.
     */
    val headerCount: Int
        get() = if (!StringUtils.isBlank(listVO?.myOwnPhone) && allowEmpty) 1 else 0

    /**
     * Gates onPhoneSelected in the item click callback below.
     */
    val isReady: Boolean
        get() = renderer.canConfirm()

    // 匿名权限是否开启
    val anonymousFlag: Int
        get() = if (anonymous) 1 else 0

    fun resetData() {
        renderer.reset()
        notifyDataSetChanged()
    }

    fun reloadData() {
        renderer.reload()
        notifyDataSetChanged()
    }

    /**
     * With no header and no phones, anonymous becomes allowEmpty, so setData(emptyVO, false) turns
     * it off. Otherwise the && reads handShaking.canAnonymous only once isInitialized() has
     * returned true.
     */
    fun setData(listVO: MelteRexListVO, allowEmpty: Boolean = true) {
        this.listVO = listVO
        this.allowEmpty = allowEmpty
        LogUtils.w(listVO)
        // 列表非空时按应用配置决定是否允许匿名
        anonymous = if (headerCount + phoneCount == 0) allowEmpty else PingMeApplication.getInstance().isInitialized() && PingMeApplication.getInstance().cacheDaoManager.handShaking.canAnonymous
        verification = PingMeApplication.getInstance().cacheDaoManager.handShaking.canVerification
        // The renderer gets the new list and flags before the refresh, so counts and view types
        // come from the new data.
        renderer.setData(this.listVO!!, anonymous, verification)
        notifyDataSetChanged()
    }

    /**
     * The caller's anonymous value is used as given, with no count rule and no isInitialized
     * check. Verification is still read from handShaking.
     */
    fun setDataWithFlags(listVO: MelteRexListVO, allowEmpty: Boolean, anonymous: Boolean) {
        this.listVO = listVO
        this.allowEmpty = allowEmpty
        this.anonymous = anonymous
        renderer.setData(listVO, anonymous, PingMeApplication.getInstance().cacheDaoManager.handShaking.canVerification)
        notifyDataSetChanged()
    }

    /**
     * Keeps an existing list and creates an empty one only when there is none. The renderer is not
     * called, so it sees the flag only through the listVO passed to getItemViewType and
     * getItemCount.
     */
    fun markEmpty() {
        if (listVO == null) listVO = MelteRexListVO()
        listVO?.isEmpty = true
        notifyDataSetChanged()
    }

    fun setPhoneClickListener(l: OnPhoneClickListener) {
        phoneClickListener = l
        renderer.setPhoneClickListener(l)
    }

    fun setLoadingState(loading: Boolean) {
        renderer.setLoading(loading)
        notifyDataSetChanged()
    }

    /**
     * listVO is passed as it is and may be null here, unlike in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return renderer.getItemViewType(position, listVO)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses holder.adapterPosition, not the position argument; RecyclerView reports NO_POSITION
        // (-1) while a layout update is pending.
        renderer.bindViewHolder(holder, holder.adapterPosition, listVO!!, listener,
            object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Redraws the whole list before checking isReady; the position given is used
                    // directly as an index into virtualPhones.
                    notifyDataSetChanged()
                    if (isReady) listener.onPhoneSelected(listVO!!.virtualPhones[position])
                }
            })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return renderer.createViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return renderer.getItemCount(listVO)
    }

    interface OnPhoneClickListener {
        fun onPhoneClick(phone: MelteRex)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Forwards to onAddPhone, whose default body does nothing.
     */
    fun notifyEmpty() {
        listener.onAddPhone()
    }

    /**
     * onAddPhone and onPhoneSelected have empty defaults; implementers must supply the other
     * three.
     */
    interface MelteRexListener {
        fun onCallNumber(number: String, originNumber: String)
        fun onAddPhone() {}
        fun onPhoneSelected(vo: MelteRex) {}
        fun onAnonymousChanged(isChecked: Boolean)
        fun onVerificationChanged(isChecked: Boolean)
    }
}
