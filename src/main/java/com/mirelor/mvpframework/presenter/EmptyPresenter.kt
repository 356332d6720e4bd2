/*
 * A presenter with no view type and nothing of its own beyond BasePresenter.
 */
package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import recyclerbase.BasePresenter

class EmptyPresenter(activity: BaseActivity) : BasePresenter<Any>(activity)
