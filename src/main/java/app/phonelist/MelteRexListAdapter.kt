/*
 * Lays out a RecyclerView list of the user's phone numbers followed by optional setting, promotion
 * and banner rows, acting as the delegate that an owning adapter calls for counts, view types,
 * holders and binding. setData has to run before counting, because it caches the header and footer
 * flags and the port, forward and voicemail switches that the count helpers read. getItemCount
 * adds one count per section, and getItemViewType walks the same sections in the same order, so
 * the two must change together. Clicks update the stored caller settings, open other screens or
 * report back through the adapter's listeners.
 */
package app.phonelist

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import phonelist.PhoneListDelegate
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder
import logging.Logger
import com.mirelor.utils.FormatUtils.Companion.isNotEmpty
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.VerifyAppActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.adapter.MelteRexAdapter
import com.mirelor.ui.viewHolder.AllNumbersViewHolder
import com.mirelor.ui.viewHolder.BannerViewHolder
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.ui.viewHolder.PhoneNumberViewHolder
import com.mirelor.ui.viewHolder.SettingItemViewHolder
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

class MelteRexListAdapter(private val activity: BaseActivity, private val adapter: MelteRexAdapter) : PhoneListDelegate {

    /**
     * These flags are cached by setData and read by the count helpers; each flag that is true adds
     * one row to the list.
     */
    private var showHeader: Boolean = false
    private var showFooter: Boolean = false
    private var portPhoneEnabled: Boolean = false
    private var canForward: Boolean = false
    private var canVoicemail: Boolean = false

    /**
     * View type values group by hex digit: phone rows 1 to 3, setting rows 0x10 to 0x70, the
     * banner 0x100 and the show-more button 0x1000, with 0 for the empty message.
     */
    private val emptyViewType: Int = 0
    private val myPhoneViewType: Int = 1
    private val melteRexViewType: Int = 2
    private val anonymousViewType: Int = 3
    private val bannerViewType = 0x100
    private val showMoreViewType = 0x1000
    private val portNumberViewType = 0x10
    private val subscribeViewType = 0x20
    private val supportViewType = 0x30
    private val forwardViewType = 0x40
    private val voicemailViewType = 0x50
    private val recentViewType = 0x60
    private val adsViewType = 0x70

    fun isLoadingMore(): Boolean {
        return false
    }

    override fun setPhoneClickListener(l: MelteRexAdapter.OnPhoneClickListener) {
    }

    /**
     * Adds one count per section, matching the sections that getItemViewType walks. Example: one
     * fixed row, five phones collapsed, header shown, and no footer, port, social, forward,
     * voicemail or banner gives 1 + 2 + 1 + 1 (more) + 1 (spacer) + 1 (footer) = 7 rows.
     */
    override fun getItemCount(data: MelteRexListVO?): Int {
        if (data == null) {
            return 0
        }
        // An empty list still shows one row, which carries the empty message.
        if (data.isEmpty) {
            return 1
        }
        val fixedCount = getFixedCount(data)
        val melteRexCount = getMelteRexCount(data)
        val headerCount = getHeaderCount()
        val moreCount = getMoreButtonCount(data)
        val bannerCount = getBannerCount()
        val socialCount = getSocialMediaCount()
        val spacerCount = getSpacerCount()
        val footerCount = getFooterFlagCount()
        val phoneCount = getPortCount()
        val footCount  = getFooterCount()
        val forwardCount = getForwardCount()
        val mailCount = getVoicemailCount()
        val count = fixedCount + melteRexCount + headerCount + moreCount + bannerCount + spacerCount + footerCount + phoneCount + footCount+ socialCount + forwardCount + mailCount
        LogUtils.t("count $count")
        return count
    }

    /**
     * Walks the sections in order, each starting where the earlier ones end: own number, phones,
     * anonymous row, show-more, then the port, subscribe, forward, support, ads, voicemail, recent
     * and banner rows. With the seven-row example from getItemCount, position 0 is the own number,
     * 1 and 2 are phones, 3 is anonymous, 4 is show-more, 5 is the port row and 6 is the support
     * row.
     */
    override fun getItemViewType(position: Int, data: MelteRexListVO?): Int {
        val fixedCount = getFixedCount(data)
        val melteRexCount = getMelteRexCount(data)
        val headerCount = getHeaderCount()
        val bannerCount = getBannerCount()
        val melteRexListCount = melteRexCount + fixedCount
        val headerListCount = melteRexListCount + headerCount
        val moreCount = getMoreButtonCount(data)
        val spacerCount = getSpacerCount()
        val footerCount = getFooterFlagCount()
        val socialCount = getSocialMediaCount()

        LogUtils.t(fixedCount, melteRexCount, headerCount, bannerCount, headerListCount, spacerCount, footerCount, socialCount)
        // When the data is empty, every position gets the empty-message type.
        if (data != null && data.isEmpty) {
            return emptyViewType
        } else{
            // Position 0 is the own-number row only when the fixed count is positive; otherwise
            // the phone rows start at position 0.
            if(position == 0){
                if(fixedCount > 0 ){
                    return myPhoneViewType
                }
            }

            if(melteRexCount>0){
                if (position < melteRexListCount) {
                    return melteRexViewType
                }
            }

            if(headerCount > 0){
                if(position == melteRexListCount){
                    return anonymousViewType
                }
            }

            if(moreCount > 0){
                if(position == headerListCount) {
                    return showMoreViewType
                }
            }

            // getSpacerCount is always 1, so this row is always present, right after the show-more
            // slot.
            if(spacerCount > 0){
                if(position == headerListCount + moreCount){
                    return portNumberViewType
                }
            }

            if(footerCount > 0){
                if(position == headerListCount + moreCount + spacerCount){
                    return subscribeViewType
                }
            }
            // From here on, each offset adds the counts of every earlier section, so adding a
            // section means extending every later sum as well as getItemCount.
            if (getPortCount() > 0) {
                if (position == headerListCount + moreCount + spacerCount + footerCount) {
                    return forwardViewType
                }
            }

            if (getFooterCount() > 0) {
                if (position == headerListCount + moreCount + spacerCount + footerCount + getPortCount()) {
                    return supportViewType
                }
            }

            if(socialCount > 0){
                if(position == headerListCount + moreCount + spacerCount + footerCount + getPortCount() + getFooterCount()){
                    return adsViewType
                }
            }

            if(getForwardCount() > 0){
                if(position == headerListCount + moreCount + spacerCount + footerCount + getPortCount() + getFooterCount() + socialCount){
                    return voicemailViewType
                }
            }

            if(getVoicemailCount() > 0) {
                if(position == headerListCount + moreCount + spacerCount + footerCount + getPortCount() + getFooterCount() + socialCount + getForwardCount()){
                    return recentViewType
                }
            }

            if(bannerCount > 0){
                if(position == headerListCount + moreCount + spacerCount + footerCount + getPortCount() + getFooterCount() + socialCount + getForwardCount()  + getVoicemailCount()){
                    return bannerViewType
                }
            }
        }
        // Positions outside every section fall back to 0, the empty-message type.
        return 0
    }

    fun setEditable(editable: Boolean) {
    }

    /**
     * The digit tests run from the lowest digit up, so the first nonzero group picks the holder.
     * bindViewHolder uses the same tests, so each cast there matches the holder built here.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: BaseViewHolder

        // each hex digit of the view type selects one group of holders
        if (viewType == 0) {
            holder = IconTextViewHolder.create(activity, parent)
        } else if (viewType and 0xf > 0) {
            holder = PhoneNumberViewHolder.create(activity)
        } else if (viewType and 0xf0 > 0) {
            holder = SettingItemViewHolder.create(activity)
        } else if (viewType and 0xf00 > 0) {
            holder = BannerViewHolder.create(activity)
        } else if (viewType and 0xf000 > 0) {
            holder = AllNumbersViewHolder.create(activity)
        } else {
            throw IllegalStateException("not found viewType: " + viewType)
        }
        return holder

    }


    fun getHeaderSize(): Int {
        return 0
    }

    /**
     * Must run before counting, since it caches the flags and reads portPhone from the cached
     * handshake; later changes to those sources show only after the next setData. mData itself is
     * not kept, because each callback receives the data again.
     */
    override fun setData(mData: MelteRexListVO, showHeader: Boolean, showFooter: Boolean) {
        this.showHeader = showHeader
        this.showFooter = showFooter
        portPhoneEnabled = PingMeApplication.getInstance().cacheDaoManager.handShaking.portPhone
        canForward = mData.canForward
        canVoicemail = mData.canVoicemail
    }

    override fun reload() {
    }

    override fun reset() {
    }

    /**
     * Recomputes the view type from position and data, so data must match what was counted. The
     * caller ID and anonymous flag are read once here and decide each row's checked state.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: MelteRexListVO, listener: MelteRexAdapter.MelteRexListener, change: MelteRexAdapter.OnItemClickListener) {
        val itemViewType = getItemViewType(position, data)
        val callerId = UserSettingsStore.userSettingsInfo.MY_CALLER_ID
        val anonymous = UserSettingsStore.userSettingsInfo.SET_ANONYMOUS

        if (itemViewType == 0) {
            (holder as IconTextViewHolder).bindText(ResourceHelper.getString(R.string.ping_me_main_virtual_phone_list_empty))
        } else if (itemViewType and 0xf > 0) {
            holder as PhoneNumberViewHolder
            if (itemViewType == myPhoneViewType) {
                // The own-number row is checked when anonymous is off and the number with "(+" and
                // ")" removed equals the stored caller ID; for example, "(+1)5550100" becomes
                // "15550100".
                holder.bind(data.myOwnPhone, data.myOwnHint, !anonymous && data.myOwnPhone.replace("(+", "").replace(")", "") == callerId, PhoneNumberViewHolder.PhoneNumberType.Myself, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        val userSettingsInfo = UserSettingsStore.userSettingsInfo
                        // Selecting the own number stores it in that stripped form and clears
                        // anonymous before notifying the click callback.
                        userSettingsInfo.MY_CALLER_ID = data.myOwnPhone.replace("(+", "").replace(")", "")
                        userSettingsInfo.SET_ANONYMOUS = false
                        UserSettingsStore.userSettingsInfo = userSettingsInfo
                        change.onItemClick(position)
                    }
                })

            } else if (itemViewType == melteRexViewType) {
                // Phone rows follow the fixed rows, so the list index is position minus the fixed
                // count; for example, with one fixed row, position 2 reads index 1.
                val phone = data.virtualPhones.get(position - getFixedCount(data))
                // The label is shown as (+code)number, while the stored caller ID is the code
                // followed by the number, which is that label with the brackets and plus removed.
                holder.bind("(+${phone.telCode})${phone.phone}", phone.hint, !anonymous && callerId == phone.telCode + phone.phone, PhoneNumberViewHolder.PhoneNumberType.NewPhoneNumber, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        if (view?.id == R.id.call_button) {
                            // A tap on the call button only asks for confirmation. The call runs
                            // from the dialog's negative button, and the positive one is cancel.
                            MessageDialogBuilder(activity)
                                    .setMessageRes(R.string.ping_me_main_virtual_phone_text_default_dial)
                                    .setPositiveButton(R.string.ping_me_dialog_alert_cancel)
                                    .setNegativeButton(R.string.ping_me_main_virtual_phone_button_call, DialogInterface.OnClickListener { dialog: DialogInterface, i: Int ->
                                        listener.onCallNumber(phone.telCode, phone.phone)
                                        dialog.dismiss()
                                    }, true)
                                    .create()
                                    .show()
                        } else {
                            // Any other tap on the row makes this phone the caller ID and turns
                            // anonymous off.
                            val userSettingsInfo = UserSettingsStore.userSettingsInfo
                            userSettingsInfo.MY_CALLER_ID = phone.telCode + phone.phone
                            userSettingsInfo.SET_ANONYMOUS = false
                            UserSettingsStore.userSettingsInfo = userSettingsInfo
                            Logger.log("saveUserSettingsInfo : " + userSettingsInfo.MY_CALLER_ID)
                            change.onItemClick(position)
                        }

                    }
                })

            } else if (itemViewType == anonymousViewType) {
                // The anonymous row's checked state comes from SET_ANONYMOUS alone. Choosing it
                // leaves MY_CALLER_ID unchanged, so the previous number stays stored.
                holder.bind(ResourceHelper.getString(R.string.ping_me_dialog_caller_id_send_blocked), ResourceHelper.getString(R.string.ping_me_main_virtual_phone_text_private), anonymous, PhoneNumberViewHolder.PhoneNumberType.Anonymous, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        val userSettingsInfo = UserSettingsStore.userSettingsInfo
                        userSettingsInfo.SET_ANONYMOUS = true
                        UserSettingsStore.userSettingsInfo = userSettingsInfo
                        change.onItemClick(position)
                    }
                })

            }
        } else if (itemViewType and 0xf0 > 0) {
            holder as SettingItemViewHolder
            if (itemViewType == portNumberViewType) {
                holder.bindText(R.drawable.ping_me_main_list_check_history, ResourceHelper.getString(R.string.ping_me_main_virtual_phone_list_port_a_virtual_phone_number) + " \uD83D\uDD25", true, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        // Tapping the port row only calls notifyEmpty on the owning adapter.
                        adapter.notifyEmpty();
                    }
                })
            } else if (itemViewType == subscribeViewType) {
                holder.bindText(R.drawable.ping_me_main_setting_about, ResourceHelper.getString(R.string.ping_me_main_setting_force_update), false, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        VerifyAppActivity.start(activity)
                    }
                })
            } else if (itemViewType == forwardViewType) {
                holder.bindResource(R.drawable.ping_me_main_setting_privacy, R.string.ping_me_main_client_faq_bottom_port_my_phone_number, false, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        WebViewActivity.launcher.start(activity, "https://service.example/port-my-phone-number/", ResourceHelper.getString(R.string.ping_me_main_client_faq_bottom_port_my_phone_number), ResourceHelper.getString(R.string.ping_me_main_client_faq_bottom_port_my_phone_number_thank))
                    }
                })
            } else if (itemViewType == supportViewType) {
                holder.bindResource(R.drawable.ping_me_main_user_history, R.string.ping_me_main_user_subscription_history, false, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        CheckHistoryListActivity.launchWithStep(activity, CheckHistoryListActivity.Type.Subscription, 5)
                    }
                })
            } else if (itemViewType == voicemailViewType) {
                // The label is the missed-call forwarding text plus the own number, and the star
                // reflects isForwardMissedCallTag. A tap passes the negated flag to
                // onVerificationChanged without writing the flag here.
                val stringBuilder = StringBuffer(ResourceHelper.getString(R.string.ping_me_setting_forward_missed_call)).append(" ").append(data.myOwnPhone)
                holder.bindTextAndIcon(R.drawable.ping_me_setting_arrow_forward, stringBuilder.toString(), false,
                        if (UserSettingsStore.isForwardMissedCallTag) {
                            ResourceHelper.getDrawable(R.drawable.ping_me_contact_star_select)
                        } else {
                            ResourceHelper.getDrawable(R.drawable.ping_me_contact_star_un_select)
                        }, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        listener.onVerificationChanged(!UserSettingsStore.isForwardMissedCallTag)
                    }
                })
            } else if (itemViewType == recentViewType){
                // The star reflects isVoiceMailEnabled, and a tap sends the negated flag through
                // onAnonymousChanged; this row doesn't write the flag itself.
                val stringBuilder2 = StringBuffer(ResourceHelper.getString(R.string.ping_me_setting_voice_mail))
                holder.bindTextAndIcon(R.drawable.ping_me_setting_arrow_voice, stringBuilder2.toString(), false,
                        if(UserSettingsStore.isVoiceMailEnabled){
                            ResourceHelper.getDrawable(R.drawable.ping_me_contact_star_select)
                        }else{
                            ResourceHelper.getDrawable(R.drawable.ping_me_contact_star_un_select)
                        } , object : ViewClickListener {
                    override fun onClick(view: View?) {
                        listener.onAnonymousChanged(!UserSettingsStore.isVoiceMailEnabled)
                    }
                })
            } else if (itemViewType == adsViewType){
                holder.bindText(R.drawable.ping_me_main_client_faq_card, ResourceHelper.getString(R.string.ping_me_contact_social_swap_entrance), false, object : ViewClickListener {
                    override fun onClick(view: View?) {
                        // The link is read again from the cached handshake at click time; it is
                        // the same field getSocialMediaCount checks to decide whether this row
                        // exists.
                        val userInfo = PingMeApplication.getInstance().cacheDaoManager.handShaking
                        WebViewActivity.launcher.startWithLoading(activity, userInfo.socialMediaMatrixUrl, ResourceHelper.getString(R.string.ping_me_contact_social_swap_entrance), "", true)
                    }
                })
            }

        } else if (itemViewType and 0xf00 > 0) {
            holder as BannerViewHolder
            if (itemViewType == bannerViewType) {
                holder.bind()
            }
        } else if (itemViewType and 0xf000 > 0) {
            holder as AllNumbersViewHolder
            if (itemViewType == showMoreViewType) {
                holder.bindAllNumbers(object : ViewClickListener {
                    override fun onClick(view: View?) {
                        // Toggling changes getMelteRexCount and the label below. The full
                        // refresh lets the counts be recomputed.
                        data.showMoreVirtualPhones = !data.showMoreVirtualPhones
                        adapter.reloadData()
                    }
                })
                holder.setContent(if (data.showMoreVirtualPhones) (ResourceHelper.getString(R.string.ping_me_main_virtual_phone_text_more_up)) else ResourceHelper.getString(R.string.ping_me_main_virtual_phone_text_more_down))
            }
        }

    }

    /**
     * Ignores data and returns the owning adapter's headerCount, so getItemCount, getItemViewType
     * and the phone index in bindViewHolder all use that same value.
     */
    private fun getFixedCount(data: MelteRexListVO?): Int {
        return adapter.headerCount
    }

    private fun getHeaderCount(): Int {
        return if (showHeader) 1 else 0
    }

    /**
     * Expanded, every phone is shown. Collapsed, the phones are capped at 2 beside one fixed row
     * and at 3 otherwise; for example, five phones with one fixed row give 2 rows, and two phones
     * with no fixed row give 2. Requires non-null data.
     */
    private fun getMelteRexCount(data: MelteRexListVO?): Int {
        val melteRexCount: Int
        if (data!!.showMoreVirtualPhones) {
            melteRexCount = data.virtualPhones.size
        } else {
            if (getFixedCount(data) == 1) {
                melteRexCount = if(data.virtualPhones.size < 2) {
                    data.virtualPhones.size
                } else {
                    2
                }
            } else {
                melteRexCount = if (data.virtualPhones.size >= 3) {
                    3
                } else {
                    data.virtualPhones.size
                }
            }
        }
        return melteRexCount
    }

    private fun getMoreButtonCount(data: MelteRexListVO?): Int {
        // This counts the fixed row and all phones, not only the rows shown. Example: fixed 1,
        // three phones gives 4 > 3, so the button shows. Fixed 1, two phones gives 3, so there is
        // no button.
        return if (getFixedCount(data) + data!!.virtualPhones.size > 3) 1 else 0
    }

    /**
     * The banner row appears only when the cached handshake has a banner picture URL and the user
     * is not a member.
     */
    private fun getBannerCount(): Int {
        val application = PingMeApplication.getInstance()
        return if (isNotEmpty(application.cacheDaoManager.handShaking.bannerAdsPictureUrl) && !application.cacheDaoManager.handShaking.isMembership) 1 else 0
    }

    private fun getSocialMediaCount() : Int {
        val application = PingMeApplication.getInstance()
        // The ads row needs a non-empty social media URL.
        return if(!TextUtils.isEmpty(application.cacheDaoManager.handShaking.socialMediaMatrixUrl)){
            1
        }else{
            0
        }
    }

    /**
     * Always 1, so the port row is never hidden.
     */
    private fun getSpacerCount() : Int {
        return 1
    }

    private fun getFooterFlagCount() : Int {
        return if (showFooter) 1 else 0
    }

    private fun getPortCount(): Int {
        return if (portPhoneEnabled) 1 else 0
    }

    /**
     * Always 1, so the support row is always listed.
     */
    private fun getFooterCount() : Int {
        return 1
    }

    private fun getForwardCount() : Int {
        return  if(canForward) 1 else 0
    }

    private fun getVoicemailCount() : Int {
        return if(canVoicemail) 1 else 0
    }

}
