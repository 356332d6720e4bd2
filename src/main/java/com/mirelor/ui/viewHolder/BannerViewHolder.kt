/*
 * Shows a banner image whose picture and click target both come from the handShaking object held
 * by the application's cacheDaoManager. bind loads the picture with Glide into the img view. It
 * also sets a click listener that opens the redirect URL through AppUtils.openUrl in the holding
 * activity.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import recyclerbase.BaseViewHolder

class BannerViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    fun bind(){

        LogUtils.w(PingMeApplication.instance.cacheDaoManager.handShaking)

        // The picture URL is read once per bind from the cached config.
        Glide.with(activity)
                .load(PingMeApplication.instance.cacheDaoManager.handShaking.bannerAdsPictureUrl)
                .into(itemView.findViewById<ImageView>(R.id.img))

        itemView.findViewById<ImageView>(R.id.img).setOnClickListener {

            // The redirect URL is read when the click happens, not at bind time, so the value
            // opened is whatever handShaking holds at that moment.
            var bannerAdsRedirectUrl = PingMeApplication.instance.cacheDaoManager.handShaking.bannerAdsRedirectUrl

            LogUtils.t(bannerAdsRedirectUrl)

            AppUtils.openUrl(activity, bannerAdsRedirectUrl);
        }
    }

    companion object Factory{
        fun create(activity: BaseActivity):BannerViewHolder{
            // The banner layout is inflated without a parent view.
            val inflate = LayoutInflater.from(activity).inflate(R.layout.item_header_sms_helper_guide, null)

            return BannerViewHolder(activity, inflate)
        }
    }
}
