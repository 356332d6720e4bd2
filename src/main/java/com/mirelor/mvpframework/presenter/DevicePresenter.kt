/*
 * Drives DeviceView for listing devices and for removing one. Each call shows the loading
 * indicator, subscribes through the activity under a fixed key, and hides the indicator in both
 * the success and error callbacks before passing the outcome or the Throwable to the view.
 * Requests are skipped entirely when no view is attached.
 */
package com.mirelor.mvpframework.presenter

import app.api.DeviceRepository
import app.view.DeviceView
import com.mirelor.base.BaseActivity
import com.mirelor.been.DevicesBeenVO
import com.mirelor.been.DevicesVO
import com.mirelor.been.VerificationVO
import recyclerbase.BasePresenter

/**
 * Manages device list display and device deletion.
 */
class DevicePresenter(activity: BaseActivity) : BasePresenter<DeviceView>(activity) {

    private val deviceRepository = DeviceRepository()

    /**
     * Delete a device.
     * @param position list position of the device to delete
     * @param device the device to remove
     */
    fun deleteDevice(position: Int, device: DevicesBeenVO) {
        if (!isViewAttached()) return
        getView()?.showLoading()
        getActivity().subscribeKeyed(
            "delDevice",
            deviceRepository.getVerification(device.deviceId),
            { onDeleteDeviceSuccess(position, it) },
            { onDeleteDeviceError(it) }
        )
    }

    /**
     * The VerificationVO result is not read. Only the position captured when deleteDevice was
     * called is forwarded, so the view receives the index of the row to act on.
     */
    private fun onDeleteDeviceSuccess(position: Int, result: VerificationVO) {
        getView()?.hideLoading()
        getView()?.showDeviceCount(position)
    }

    private fun onDeleteDeviceError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }

    /**
     * Load the device list.
     */
    fun loadDevices() {
        if (!isViewAttached()) return
        getView()?.showLoading()
        // devices is read as a property of the repository at the moment this call builds the
        // subscription.
        getActivity().subscribeKeyed(
            "getDevicesList",
            deviceRepository.devices,
            { onDevicesLoaded(it) },
            { onDevicesLoadError(it) }
        )
    }

    private fun onDevicesLoaded(devices: DevicesVO) {
        getView()?.hideLoading()
        getView()?.showDevices(devices)
    }

    private fun onDevicesLoadError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }
}
