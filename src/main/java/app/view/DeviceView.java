/*
 * Receives a DevicesVO and a device count given on its own.
 */
package app.view;

import com.mirelor.been.DevicesVO;

import recyclerbase.BaseView;

public interface DeviceView extends BaseView{
    void showDevices(DevicesVO vo);
    void showDeviceCount(int count);
}
