/*
 * Shows the user's balance, a list of payment methods and up to six recharge product buttons, and
 * updates them through view callbacks from RechargePresenter. Entry is through Launcher.start,
 * which requires a logged-in user and passes a "-From-" title extra. onPostInit styles the title
 * bar and builds the payment-method list from cached handshake data. Each onResumeRefresh asks the
 * presenter for the balance, the button drawable size and the product list. The answers come back
 * through showPaymentUrl, showRechargeResult, showCoordinates and showProducts. selectedPosition
 * tracks the highlighted product button, and iconLayoutSizes keeps each icon's original size so
 * that recycled rows can be restored.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.R.id
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.GoogleRechargeVO
import com.mirelor.been.PaymentMethod
import com.mirelor.been.Prodlist
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.RechargePresenter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AdBannerLoader
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.PaymentView
import recycler.BaseRecyclerAdapter
import recycler.ViewHolder

@SuppressLint("SetTextI18n")
class RechargeActivity : BaseMvpActivity<RechargePresenter>(), PaymentView {

	/**
	 * Index of the highlighted product button, or -1 when none is highlighted. It changes only
	 * after the presenter accepts a purchase in selectRecharge.
	 */
	private var selectedPosition = -1

	/**
	 * Holds the width and height that each icon view's layout params had the first time it was
	 * bound. Weak keys let icon views that are no longer used drop out.
	 */
	private val iconLayoutSizes = WeakHashMap<ImageView, Pair<Int, Int>>()

	override fun getLayoutId(): Int {
		return 2131492922
	}

	override fun requiresBundle(): Boolean {
		return true
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The balance is rechecked only for request code 254, whatever the result code or data.
		if(requestCode == 254) {
			getPresenter()?.checkBalance()
		}
	}

	override fun bindClickListeners() {
		super.bindClickListeners()
		findViewById<SuperTextView>(id.pay_history).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099728)))
		findViewById<SuperTextView>(id.pay_history).setOnClickListener {
			CheckHistoryListActivity.launchWithStep(this, CheckHistoryListActivity.Type.Payment, 11)
		}
	}

	override fun onPostInit() {
		findViewById<View>(id.title_bar).setBackgroundResource(2131099910)
		findViewById<SuperTextView>(id.state_bar_space).setShaderEnable(false)
		getTitleBar()?.setTextColor(ResourceHelper.getColor(2131099913))
		getTitleBar()?.setDrawableTint(ResourceHelper.getColor(2131099913))
		// The title is the "-From-" string that start puts in the bundle.
		getTitleBar()?.text = getBundleArgs().getString("-From-")
		// Swaps the title bar's first adjuster for the shared ripple adjuster.
		getTitleBar()?.removeAdjuster(0)
		getTitleBar()?.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099728)))
		
		// The payment methods come from the cached handshake, not from the presenter, so the list
		// is built once per onPostInit.
		val paymentMethods = PingMeApplication.mApp.cacheDaoManager.handShaking.paymentMethods;
		LogUtils.w(paymentMethods)
		
		showPaymentMethods(paymentMethods)
		
		findViewById<RelativeLayout>(id.headBg).setBackgroundResource(2131558447)
		findViewById<TextView>(id.chooseAmount).visibility = View.VISIBLE
		findViewById<LinearLayout>(id.googlePay).visibility = View.VISIBLE
	}

	override fun showPaymentUrl(result: String) {
		LogUtils.t("查询电话余额成功 $result")
		// The result string is only logged. The balance shown is balance2 of the stored user,
		// formatted to four decimals and then as a dollar amount.
		findViewById<TextView>(id.balance).text = StringUtils.formatDollarAmount(StringUtils.formatFourDecimalsFromString(PingMeApplication.mApp.userSessionManager.queryUser().balance2))
	}

	override fun showRechargeResult(item: GoogleRechargeVO?) {
		findViewById<TextView>(id.balance).text = StringUtils.formatDollarAmount(StringUtils.formatFourDecimalsFromString(item?.aftercredit!!))
	}

	override fun showPaymentMethods(paymentMethods: List<PaymentMethod>) {
		findViewById<RecyclerView>(id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
		val adapter = object : BaseRecyclerAdapter<PaymentMethod>(this, 2131493063, paymentMethods) {
			override fun convert(holder: ViewHolder, t: PaymentMethod, position: Int) {
				LogUtils.w(t)
				val title = holder.getView(R.id.title) as SuperTextView
				val icon = holder.getView(R.id.icon) as ImageView
				title.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099728)))
				title.text = t.title
				
				val layoutParams = icon.layoutParams as RelativeLayout.LayoutParams
				// getOrPut records the size only on the first bind. When a view that showed an
				// enlarged etherPay icon is recycled for another type, it goes back to its true
				// original size rather than the enlarged one.
				val layoutSize = iconLayoutSizes.getOrPut(icon) { layoutParams.width to layoutParams.height }
				if (t.type == "etherPay") {
					layoutParams.width = ResourceHelper.getDimensionPixelSize(2131165244)
					layoutParams.height = ResourceHelper.getDimensionPixelSize(2131165244)
				} else {
					layoutParams.width = layoutSize.first
					layoutParams.height = layoutSize.second
				}
				icon.layoutParams = layoutParams
				
				// Any type not listed, including a different letter case, gets the fallback icon.
				val iconResId = when(t.type) {
					"alipay"    -> 2131558581
					"crypto"    -> 2131558613
					"wechatpay" -> 2131558762
					"paypal"    -> 2131558689
					"etherPay"  -> 2131558638
					"UnionPay"  -> 2131558750
					else        -> 2131558623
				}
				
				PingMeApplication.mApp.imageLoader.load(iconResId, icon)
				
				title.setOnClickListener {
					val userInfo = PingMeApplication.mApp.userSessionManager.queryUser()
					// Fills the URL template with values. For example, with callpin 42,
					// "pay?u=((id))((and))x=1" becomes "pay?u=42&x=1".
					val genericUrl = t.url.replace("((id))", userInfo.callpin)
									.replace("((and))", "&")

					val checkRequired = t.needSetPhone
					// When a method needs a phone number and the user has none, the registration
					// screen opens instead and the URL is not loaded.
					if (checkRequired) {
						val bool = TextUtils.isEmpty(userInfo.phone)
                        if (bool) {
                            RegisterActivity.start(this@RechargeActivity, ResourceHelper.getString(2131690506), false, true)
                            return@setOnClickListener
                        }
                    }
					
					AdBannerLoader.loadBanner(this@RechargeActivity, genericUrl, t.title, "")
				}
			}
		}
		
		// An empty list hides the tip and the heading, but the empty adapter is still attached.
		if(paymentMethods.isEmpty()) {
			findViewById<MyTextView>(id.tip).visibility = View.GONE
			findViewById<TextView>(id.choosePaymentMethod).visibility = View.GONE
		} else {
			findViewById<MyTextView>(id.tip).visibility = View.VISIBLE
			findViewById<TextView>(id.choosePaymentMethod).visibility = View.VISIBLE
		}

		findViewById<RecyclerView>(id.recyclerView).adapter = adapter
	}

	override fun createPresenter(): RechargePresenter = RechargePresenter(this).also { it.attachView(this) }

	override fun onResumeRefresh() {
		super.onResumeRefresh()
		getPresenter()?.checkBalance()
		// The first recharge button is passed as the size reference. The computed size returns
		// through showCoordinates.
		getPresenter()?.notifyViewSize(findViewById<SuperTextView>(id.recharge_1))
		getPresenter()?.loadGoogleProdList()
	}

	override fun showProducts(result: List<Prodlist>) {
		LogUtils.w(result)

		val ripple = RippleRevealAdjuster(ResourceHelper.getColor(2131099728))
		// At most six products are shown and any extra ones are ignored. With fewer products, the
		// remaining buttons keep their earlier text and get no click listener.
		for (index in (0..5)) {
			if (result.size <= index) {
				break;
			}
			
			var desc = result[index].descs

			val button = findRechargeButton(index)
			// A blank subtitle gives plain title text. Otherwise the title and subtitle become two
			// lines with separate sizes.
			button.text = if(StringUtils.isBlank(desc.subTitle)) {
				desc.title
			} else {
				buildTitleSpan("${desc.title}\n${desc.subTitle}")
			}

			// One ripple adjuster instance is shared by every product button.
			button.addAdjuster(ripple)
			button.setOnClickListener {
				selectRecharge(index)
			}
		}
	}

	override fun showCoordinates(drawableWidth: Float, drawableHeight: Float) {
		// All six buttons get the same drawable size, whether or not a product was bound to them.
		for(index in (0..5)) {
			findRechargeButton(index).run {
				setDrawableWidth(drawableWidth)
				setDrawableHeight(drawableHeight)
			}
		}
	}

	/**
	 * Callers pass text that contains "\n". The first span covers the title line, and the second
	 * runs from the newline to the end.
	 */
	private fun buildTitleSpan(title: String): SpannableString {
		val ss1 = SpannableString(title)
		val newlineIndex = title.indexOf("\n");
		ss1.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize(2131165194)), 0, newlineIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		ss1.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize(2131165187)), newlineIndex, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		return ss1
	}

	private fun selectRecharge(index: Int) {
		// Nothing changes unless purchaseItem returns true. The old button is reset before the new
		// one is highlighted, so only one stays highlighted.
		if(getPresenter()?.purchaseItem(index)!!) {
			if(selectedPosition != -1) {
				findRechargeButton(selectedPosition).apply {
					setShowState(false)
					setStrokeColor(ResourceHelper.getColor(2131099668))
					setTextColor(ResourceHelper.getColor(2131099669))
				}
			}
			findRechargeButton(index).apply {
				setShowState(true)
				setStrokeColor(ResourceHelper.getColor(2131099774))
				setTextColor(ResourceHelper.getColor(2131099913))
			}
			selectedPosition = index
		}
	}

	/**
	 * Indexes 0 to 5 map to the six buttons in display order, and any other index throws.
	 */
	private fun findRechargeButton(index: Int): SuperTextView = when(index) {
		0 -> findViewById<SuperTextView>(id.recharge_1)
		1 -> findViewById<SuperTextView>(id.recharge_5)
		2 -> findViewById<SuperTextView>(id.recharge_10)
		3 -> findViewById<SuperTextView>(id.recharge_20)
		4 -> findViewById<SuperTextView>(id.recharge_50)
		5 -> findViewById<SuperTextView>(id.recharge_100)
		else -> throw IllegalStateException("selectRecharge not found position: $index")
	}

	override fun onErrorMessage(throwable: Throwable, code: Int, message: String) {
		// Errors are only logged and the view is left as it is.
		LogUtils.k(throwable)
	}

	override fun onBackPressed() {
		// Billing is released before the activity finishes through the back press.
		getPresenter()?.destroyBilling()
		super.onBackPressed()
	}

	companion object Launcher {
		/**
		 * launcher returns the companion itself. openWith and launch_ forward to start unchanged.
		 */
		val launcher get() = this
		fun openWith(activity: Activity, from: String) = start(activity, from)
		fun launch_(activity: Activity, from: String) = start(activity, from)
		fun start(activity: Activity, from: String) {
			// A user who is not logged in gets a registration prompt and the screen is not opened.
			if(!PingMeApplication.mApp.userSessionManager.isLoggedIn()) {
				RegisterPromptDialog(activity, from).showDialog()
				return
			}
			val intent = Intent(activity, RechargeActivity::class.java)
			val bundle = Bundle()
			bundle.putString("-From-", from)
			intent.putExtras(bundle)
			// The screen is started for result with request code 254.
			activity.startActivityForResult(intent, 254)
		}
	}

}
