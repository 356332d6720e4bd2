package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import recyclerbase.BasePresenter
import recyclerbase.BaseView

/**
 * Presenter of the contacts pager page; the page only needs it attached.
 */
class PagerPresenter(activity: BaseActivity) : BasePresenter<BaseView>(activity)
