/*
 * Shows one app entry as a single SuperTextView row. The constructor attaches a ripple adjuster
 * once. bindApp restyles and relabels that same view for each bound App and passes the App to the
 * callback on click. Callers build instances through Factory.create, which inflates the row layout
 * with no parent.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.App
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ResultCallback
import recyclerbase.BaseViewHolder

class AppNameViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    /**
     * The init block runs once per holder, so the adjuster is attached once rather than again on
     * every bind of a recycled row.
     */
    init {
        itemView.findViewById<SuperTextView>(R.id.name).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.rippleAccent)));
    }

    fun bindApp(app: App, size: Int, onClickCallback: ResultCallback<App>){

        LogUtils.t("app $app")

        itemView.findViewById<SuperTextView>(R.id.name).setShowState(app.isHistory);

        // A size of 0 selects the primary-color fill, setShowState2(true) and a white drawable
        // tint; any other size, negative included, selects a white fill and gray tint. Both
        // branches set all three, so a recycled row never keeps the other style.
        if(size == 0){
            itemView.findViewById<SuperTextView>(R.id.name).setSolid(ResourceHelper.getColor2(R.color.colorPrimary));
            itemView.findViewById<SuperTextView>(R.id.name).setShowState2(true);
            itemView.findViewById<SuperTextView>(R.id.name).setDrawableTint(ResourceHelper.getColor2(R.color.white));
        }else{
            itemView.findViewById<SuperTextView>(R.id.name).setSolid(ResourceHelper.getColor2(R.color.white));
            itemView.findViewById<SuperTextView>(R.id.name).setShowState2(false);
            itemView.findViewById<SuperTextView>(R.id.name).setDrawableTint(ResourceHelper.getColor2(R.color.gray_a));
        }

        itemView.findViewById<SuperTextView>(R.id.name).text = app.name

        // Each bind replaces the previous listener, so a recycled row calls back only with the App
        // it was last bound to.
        itemView.findViewById<SuperTextView>(R.id.name).setOnClickListener {
            LogUtils.t("OnClickListener")
            onClickCallback.onResult(app)
        }
    }

    companion object Factory{
        fun create(activity: BaseActivity):AppNameViewHolder{
            val inflate = LayoutInflater.from(activity).inflate(R.layout.item_name_view_holder, null)
            return AppNameViewHolder(activity, inflate)
        }
    }
}
