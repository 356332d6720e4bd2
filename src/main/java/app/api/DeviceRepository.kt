/*
 * Forwards device calls to the domain object and sorts each emitted device list in place so that
 * the current device comes first.
 */
package app.api

import com.mirelor.been.DevicesBeenVO
import com.mirelor.been.DevicesVO
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class DeviceRepository {

    private fun sortDevices(vo: DevicesVO) {
        // sortWith on a list is stable, so devices other than the current one keep their server
        // order.
        vo.deviceList.sortWith { o1, o2 -> compareMyDevices(o1, o2) }
    }

    // The current device is moved to the front of the list
    private fun compareMyDevices(o1: DevicesBeenVO?, o2: DevicesBeenVO?): Int {
        return if (o1 != null && o1.isMyDevice) {
            -1
        } else if (o2 != null && o2.isMyDevice) {
            1
        } else {
            0
        }
    }

    fun getVerification(id: String): Observable<VerificationVO> {
        // Subscribing issues domain.deleteDevice with the given id.
        return PingMeApplication.mApp.domain.deleteDevice(id)
    }

    val devices: Observable<DevicesVO>
        get() {
            return PingMeApplication.mApp.domain
                .getDeviceList().doOnNext { vo: DevicesVO ->  sortDevices(vo) }
        }
}
