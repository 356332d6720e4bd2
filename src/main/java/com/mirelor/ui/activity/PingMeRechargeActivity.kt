/*
 * Runs a recharge screen where the user picks a payment method and a top-up amount, then starts
 * payment. Payment methods come from the presenter through showPaymentMethods. The first method is
 * preselected, and its product list feeds setProducts, which builds a grid with fixed-amount rows
 * (type 1) and a custom-amount row (type 2) edited through a picker popup. The click listeners
 * write selectedMethod, selectedProduct, selectedIndex and customAmount, and the continue button
 * wired in onPostInit reads them. The balance text is refreshed on resume, after a recharge
 * result, and when an activity result arrives with request code 254.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.GoogleRechargeVO
import com.mirelor.been.PaymentMethod
import com.mirelor.been.Prodlist
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.RechargePresenter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AdBannerLoader
import com.mirelor.utils.DividerDecoration
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.PopupManager as ActionPopupWindow
import com.mirelor.widget.CoinAmountPickerPopup
import com.mirelor.widget.MyTextView
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.WrapContentGridLayoutManager
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.PaymentView
import recycler.BaseListAdapter
import recycler.BaseRecyclerAdapter
import recycler.ItemBinder
import recycler.ViewHolder
import app.model.UserInfo

/**
 * 点击充值跳转
 */
@SuppressLint("SetTextI18n", "NotifyDataSetChanged")
class PingMeRechargeActivity : BaseMvpActivity<RechargePresenter>(), PaymentView {

    /**
     * The product the continue button pays for. setProducts and the method-switch logic only
     * overwrite it when they find a match, so it can keep a product from an earlier list.
     */
    var selectedProduct: Prodlist? = null
    var selectedMethod: PaymentMethod? = null
    /**
     * Zero means no custom amount has been chosen yet. The first bind of a type 2 row replaces it
     * with that row's customEnd. Switching methods or reloading does not reset it.
     */
    var customAmount: Int = 0
    var methodAdapter: BaseRecyclerAdapter<PaymentMethod>?=null
    var  amountAdapter: BaseListAdapter<Prodlist>?=null
    /**
     * Position of the chosen product in the current list, with -1 meaning none. The continue
     * button uses it only for the "googlewallet" path and skips the purchase while it is -1.
     */
    var  selectedIndex = -1
    /**
     * Builds a new amount adapter on every call. The adapter gets its own list holding the same
     * Prodlist objects, so isCheck changes show in both lists.
     */
    private fun setProducts(products: List<Prodlist>) {
        selectedIndex = -1
        val temps = ArrayList<Prodlist>()
        temps.addAll(products)
        // Only the first product flagged selected is checked. For example, [A, B(selected), C]
        // gives B.isCheck = true and selectedIndex = 1. If none is flagged, selectedIndex stays -1
        // and selectedProduct is left as it was.
        for (i in 0 until products.size) {
            if (products[i].selected) {
                products[i].isCheck = true
                selectedProduct = products[i]
                selectedIndex = i
                break
            }
        }
        amountAdapter = BaseListAdapter<Prodlist>(this@PingMeRechargeActivity, temps)


        // Binder for fixed-amount rows (type 1), whose background follows isCheck.
        amountAdapter?.addItemBinder(object : ItemBinder<Prodlist>(){
            override fun getItemLayoutId(): Int {
                return R.layout.item_amount
            }
            override fun bind(holder: ViewHolder, vo: Prodlist, position: Int) {
                LogUtils.w(vo)
                val contentBg = holder.itemView
                contentBg.setBackground(if (vo.isCheck) ResourceHelper.getDrawable2(R.drawable.item_select) else ResourceHelper.getDrawable2(R.drawable.item_unselect))
                val desc = vo.descs
                holder.getView<SuperTextView>(com.mirelor.R.id.title).setText(desc.title)
                holder.getView<SuperTextView>(R.id.subTitle).setText(desc.subTitle)
                // Single selection: every row's isCheck is cleared, then this one is set. The full
                // rebind then redraws all backgrounds from the flags.
                holder.itemView.setOnClickListener {v ->
                   selectedProduct = vo
                    selectedIndex = position
                    for (item in amountAdapter!!.items) {
                        item.isCheck = false
                    }
                    vo.isCheck = true
                    amountAdapter?.notifyDataSetChanged()
                }



            }

            override fun isForViewType(item: Prodlist, position: Int): Boolean {
                return item.type == 1
            }


        })
        // Binder for the custom-amount row (type 2). It shows the current customAmount and its USD
        // price at vo.rate.
        amountAdapter?.addItemBinder(object : ItemBinder<Prodlist>(){
            override fun getItemLayoutId(): Int {
                return R.layout.item_amount_customize
            }

            override fun bind(holder: ViewHolder, vo: Prodlist, position: Int) {
                LogUtils.w(vo)
               val amountView=holder.getView<TextView>(R.id.amount)
                // Both the row background and the title bar colour follow isCheck.
                if (vo.isCheck) {
                    holder.itemView.findViewById<LinearLayout>(R.id.item_background).setBackground(ResourceHelper.getDrawable2(R.drawable.item_select))
                    holder.itemView.findViewById<SuperTextView>(R.id.titleBar).setSolid(ResourceHelper.getColor2(R.color.colorAccent))
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.item_background).setBackground(ResourceHelper.getDrawable2(R.drawable.item_unselect))
                    holder.itemView.findViewById<SuperTextView>(R.id.titleBar).setSolid(ResourceHelper.getColor2(2131099651))
                }
                val desc = vo.descs
                val subtitle=holder.getView<TextView>(R.id.subTitle)
                holder.getView<TextView>(R.id.tip).setText(desc.tip)
                // The first bind shows the top of the allowed range and stores it. For example,
                // customEnd 500 and rate 0.01 show "500" and formatUsd(5.0).
                if (customAmount == 0) {
                    amountView.text = vo.customEnd.toString()
                    subtitle.text = formatUsd(vo.customEnd * vo.rate)
                    customAmount = vo.customEnd
                }else{
                    amountView.text = customAmount.toString()
                    subtitle.text = formatUsd(customAmount * vo.rate)
                }
                // A click opens the picker seeded with customAmount and bounded by
                // customStart..customEnd. It also makes this row the selection at once, before any
                // value is picked.
                holder.itemView.setOnClickListener { v ->
                    val actionPopupWindow = ActionPopupWindow
                    val coinAmountPickerPopup = CoinAmountPickerPopup(this@PingMeRechargeActivity,
                            object : ResultCallback<Int> {
                                override fun onResult(`object`: Int) {
                                    // The picked coin count is written to customAmount, and the
                                    // two text views captured from this holder are updated
                                    // directly, without a rebind.
                                    this.applyAmount(`object`)
                                }

                                fun applyAmount(coin: Int) {
                                    customAmount = coin
                                    amountView.setText(coin.toString())
                                    subtitle.setText(formatUsd(coin * vo.rate))
                                }
                            }, customAmount, vo.customStart, vo.customEnd)
                    actionPopupWindow.show(coinAmountPickerPopup)
                    selectedProduct = vo
                    selectedIndex = position
                    for (prodlist in amountAdapter!!.items) {
                        prodlist.isCheck = false
                    }
                    vo.isCheck = true
                    // The rebind is posted, so it runs after this click handler has returned.
                    findViewById<RecyclerView>(R.id.amountRecyclerView).post { amountAdapter?.notifyDataSetChanged() }
                }
            }

            override fun isForViewType(item: Prodlist, position: Int): Boolean {
                return item.type == 2
            }

        })

        // The adapter is attached in a posted task, after the view's pending work.
        findViewById<RecyclerView>(R.id.amountRecyclerView).post {
            findViewById<RecyclerView>(R.id.amountRecyclerView).adapter = amountAdapter
        }

    }

    /**
     * Products are not taken from here. They arrive as part of each payment method in
     * showPaymentMethods.
     */
    override fun showProducts(result: List<Prodlist>) {

    }

    /**
     * result is only logged. The shown balance is balance2 of the stored user, formatted to four
     * decimals and then as a dollar amount.
     */
    override fun showPaymentUrl(result: String) {
        LogUtils.t("查询电话余额成功 " + result)
        val balance = findViewById<TextView>(R.id.balance)
        val b = PingMeApplication.mApp.userSessionManager.queryUser().balance2
        balance.text = StringUtils.formatDollarAmount(StringUtils.formatFourDecimalsFromString(b))
    }

    /**
     * True because onPostInit reads the title from getBundleArgs.
     */
    override fun requiresBundle(): Boolean {
        return true
    }

    override fun showCoordinates(centerLat: Float, centerLng: Float) {}
    /**
     * Shows aftercredit from the result. A null result or a null aftercredit throws at the !!
     * call.
     */
    override fun showRechargeResult(result: GoogleRechargeVO?) {
        val balance = findViewById<TextView>(R.id.balance)
        balance.text = StringUtils.formatDollarAmount(StringUtils.formatFourDecimalsFromString(result?.aftercredit!!))
    }

    /**
     * Errors are only logged, and the screen is left unchanged.
     */
    override fun onErrorMessage(tr: Throwable, errno: Int, error: String) {
        LogUtils.k(tr)
    }

    /**
     * Every resume re-queries the balance and the methods. The selection therefore resets to the
     * first method and its flagged product, while customAmount carries over.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.checkBalance()
        presenter?.loadPaymentMethods()
    }

    override fun showPaymentMethods(paymentMethodList: List<PaymentMethod>) {
        LogUtils.w(paymentMethodList)
        // With zero or one method there is nothing to choose between, so the tip and both section
        // titles are hidden.
        if (paymentMethodList.size == 0 || paymentMethodList.size == 1) {
            findViewById<MyTextView>(R.id.tip).visibility = View.GONE
            findViewById<TextView>(R.id.amountTitle).visibility = View.GONE
            findViewById<TextView>(R.id.paymentTitle).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.amountTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.paymentTitle).visibility = View.VISIBLE
        }
        // The first method becomes the selection. Its product list goes to the presenter and to
        // setProducts.
        if (paymentMethodList.size > 0) {
            findViewById<MyTextView>(R.id.continue_).visibility = View.VISIBLE
            selectedMethod = paymentMethodList[0]
            selectedMethod!!.isCheck = true
            presenter?.setProdList(selectedMethod!!.prodList)
            setProducts(selectedMethod!!.prodList)
        }
        // The method list gets an adapter only when there are at least two methods.
        if (paymentMethodList.size > 1) {
            methodAdapter = object : BaseRecyclerAdapter<PaymentMethod>(this, R.layout.item_payment, paymentMethodList) {
                override fun bindItem(holder: ViewHolder, t: PaymentMethod, position: Int) {
                    LogUtils.w(t)
                    val title = holder.getView<SuperTextView>(com.mirelor.R.id.title)
                    // A checked method gets the transparent background, a visible check mark and
                    // white title text. Unchecked ones use the unselected style.
                    if (t.isCheck) {
                        holder.itemView.setBackground(ResourceHelper.getDrawable2(R.drawable.item_background_transparent))
                        holder.itemView.findViewById<ImageView>(R.id.check).setVisibility(View.VISIBLE)
                        title.setTextColor(ResourceHelper.getColor2(R.color.white))
                    } else {
                        holder.itemView.setBackground(ResourceHelper.getDrawable2(R.drawable.item_unselect))
                        holder.itemView.findViewById<ImageView>(R.id.check).setVisibility(View.GONE)
                        title.setTextColor(ResourceHelper.getColor2(R.color.color_333333))
                    }
                    // Adding custom ripple
                    title.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorPrimary_1a)))
                    title.setText(t.title)
                    val pay_methods = holder.getView<ImageView>(R.id.icon)
                    // Only "etherPay" icons are resized to dp_30 square.
                    if (t.type == "etherPay") {
                        val p = pay_methods.getLayoutParams() as RelativeLayout.LayoutParams
                        p.width = ResourceHelper.getDimensionPixelSize2(R.dimen.dp_30)
                        p.height = ResourceHelper.getDimensionPixelSize2(R.dimen.dp_30)
                        pay_methods.setLayoutParams(p)
                    }
                    val res_id: Int
                    // Maps the method type string to an icon. Any unlisted type falls back to
                    // cash_pay.
                    res_id = when (t.type) {
                        "alipay" -> R.mipmap.alipay //支付宝支付
                        "wechatpay" -> R.mipmap.wechatpay //微信支付
                        "etherPay" -> R.mipmap.ether_pay // 以太坊
                        "crypto" -> R.mipmap.ethereum //通用加密货币
                        "googlewallet" -> R.mipmap.gpay //谷歌钱包
                        "paypal" -> R.mipmap.paypal  //paypal
                        "UnionPay" -> R.mipmap.union_pay  //银联支付
                        else -> R.mipmap.cash_pay// default
                    }
                    PingMeApplication.mApp.imageLoader.load(res_id, pay_methods)
                    val method = holder.itemView.findViewById<SuperTextView>(R.id.title)
                    // A click switches the method and refills the amount grid with that method's
                    // products, trying to keep the same kind of amount choice. selectedProduct
                    // must already be set, because it is dereferenced with !!.
                    method.setOnClickListener { v: View? ->
                        selectedMethod = t
                        for (item in mData) {
                            item.isCheck = false
                        }
                        t.isCheck = true
                        methodAdapter?.notifyDataSetChanged()
                        // The existing amount adapter is reused: its list is cleared here and
                        // refilled from pros below.
                        amountAdapter?.items?.clear()
                        val pros = t.prodList
                        selectedIndex = -1
                        for (i in pros.indices) {
                            pros[i].isCheck = false
                        }
                        var temp: Prodlist? = null
                        // A fixed amount is matched by amount in the new list. For example, if 10
                        // was chosen and the new list has a 10-amount product at index 2, that
                        // product is checked and selectedIndex = 2. Without a match, the first
                        // product flagged selected is used.
                        if (selectedProduct!!.type == 1) {
                            for (i in pros.indices) {
                                if (selectedProduct!!.amount == pros[i].amount) {
                                    pros[i].isCheck = true
                                    temp = pros[i]
                                    selectedIndex = i
                                    break
                                }
                            }
                            if (temp == null) {
                                for (i in pros.indices) {
                                    if (pros[i].selected) {
                                        pros[i].isCheck = true
                                        selectedProduct = pros[i]
                                        selectedIndex = i
                                        break
                                    }
                                }
                            } else {
                                selectedProduct = temp
                            }
                        } else if (selectedProduct!!.type == 2) {
                            // A custom choice maps to the first type 2 product in the new list.
                            // Failing that, the first product flagged selected is used.
                            for (i in pros.indices) {
                                if (pros[i].type == 2) {
                                    pros[i].isCheck = true
                                    temp = pros[i]
                                    selectedIndex = i
                                    break
                                }
                            }
                            if (temp == null) {
                                for (i in pros.indices) {
                                    if (pros[i].selected) {
                                        pros[i].isCheck = true
                                        selectedProduct = pros[i]
                                        selectedIndex = i
                                        break
                                    }
                                }
                            } else {
                                selectedProduct = temp
                            }
                        }
                        // If no product matched in either branch, every row stays unchecked and
                        // selectedIndex is -1.
                        amountAdapter?.items?.addAll(pros)
                        findViewById<RecyclerView>(R.id.amountRecyclerView).post {
                            amountAdapter?.notifyDataSetChanged()

                        }

                    }
                }
            }
            findViewById<RecyclerView>(R.id.methodRecyclerView).setAdapter(methodAdapter)

        }

    }

    /**
     * Styles the title bar and action bar, sets layout managers and wires the continue button. The
     * title text comes from the bundle string under "-From-".
     */
    override fun onPostInit() {
        findViewById<View>(R.id.title_bar).setBackgroundResource(R.color.item_select_text_color)
        findViewById<SuperTextView>(R.id.state_bar_space).setShaderEnable(false)
        getTitleBar()?.setTextColor(ResourceHelper.getColor2(R.color.white))
        getTitleBar()?.setDrawableTint(ResourceHelper.getColor2(R.color.white))
        getTitleBar()?.setText(getBundleArgs().getString("-From-"))
        getTitleBar()?.removeAdjuster(0)
        getTitleBar()?.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorPrimary_1a)))
        getActionBarView()?.setVisibility(View.VISIBLE)
        getActionBarView()?.setText(R.string.title_check_recharge_record)
        getActionBarView()?.setTextColor(ResourceHelper.getColor2(R.color.white))
        // The action-bar text opens the payment history screen with type Payment and step 11.
        getActionBarView()?.setOnClickListener { v: View? ->
            CheckHistoryListActivity.launchWithStep(this@PingMeRechargeActivity, CheckHistoryListActivity.Type.Payment, 11)
        }
        findViewById<RelativeLayout>(R.id.headBg).setBackgroundResource(R.mipmap.bg_top)
        // Amounts are laid out in a three-column grid, and methods in a vertical list with 15dp
        // divider lines.
        findViewById<RecyclerView>(R.id.amountRecyclerView).setLayoutManager(WrapContentGridLayoutManager(this, 3))
        findViewById<RecyclerView>(R.id.methodRecyclerView).setLayoutManager(WrapContentLinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.methodRecyclerView).addItemDecoration(DividerDecoration(this, DividerItemDecoration.VERTICAL, ResourceHelper.getDimensionPixelSize2(R.dimen.dp_15), ResourceHelper.getColor2(R.color.item_select_text_color)))

        // Nothing happens until both a method and a product are selected.
        findViewById<MyTextView>(R.id.continue_).setOnClickListener { v: View? ->
            if (selectedMethod == null) return@setOnClickListener
            if (selectedProduct == null) return@setOnClickListener
            //如果需要绑定手机号则弹出设置手机号页面
            val acountInfo: UserInfo = PingMeApplication.mApp.userSessionManager.queryUser();
            // A method with needSetPhone requires a phone number. Without one, the bind-mobile
            // screen opens and payment stops.
            if (selectedMethod!!.needSetPhone && TextUtils.isEmpty(acountInfo.phone)) {
                RegisterActivity.start(this@PingMeRechargeActivity, ResourceHelper.getString2(R.string.title_bind_mobile), false, true);
                return@setOnClickListener;
            }
            // "googlewallet" payments go through presenter.purchaseItem with the product position
            // instead of a URL.
            if (selectedMethod!!.type == "googlewallet") {
                if (selectedIndex!=-1) {
                    presenter?.purchaseItem(selectedIndex)!!
                }
            } else {
                // The custom row needs customAmount above zero, and its URL carries both values.
                // For example, method url U, pid 7 and amount 300 give
                // "U&pid=7&custom_amount=300". Other products send only "&pid=".
                if (selectedProduct!!.type == 2) {
                    if (customAmount > 0) {
                        val sb = StringBuffer(selectedMethod!!.url).append("&pid=").append(selectedProduct!!.pid)
                                .append("&custom_amount=").append(customAmount)
                        AdBannerLoader.launch(this@PingMeRechargeActivity, sb.toString(), selectedMethod!!.title, "")
                    }
                } else {
                    val sb = StringBuffer(selectedMethod!!.url).append("&pid=").append(selectedProduct!!.pid)
                    AdBannerLoader.launch(this@PingMeRechargeActivity, sb.toString(), selectedMethod!!.title, "")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    /**
     * The presenter is built with this activity and attached to it as the view.
     */
    override fun createPresenter(): RechargePresenter {
        val rechargePresenter = RechargePresenter(this)
        rechargePresenter.attachView(this)
        return rechargePresenter
    }
    /**
     * Only request code 254 triggers a balance re-check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 254) {
            presenter?.checkBalance()
        }
    }

    /**
     * Rounds half-up through formatRoundHalfUp and appends " USD".
     */
    private fun formatUsd(value: Float): String {
        return StringUtils.formatRoundHalfUp(value) + " USD"
    }

    /**
     * Billing is torn down through the presenter before the default back handling finishes the
     * screen.
     */
    override fun onBackPressed() {
        presenter?.destroyBilling()
        super.onBackPressed()
    }

}
