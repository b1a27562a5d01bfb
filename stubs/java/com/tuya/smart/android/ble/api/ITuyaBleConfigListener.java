// Stands in for Tuya's ITuyaBleConfigListener (com.tuya.smart.android.ble.api): BLE pairing result.
package com.tuya.smart.android.ble.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaBleConfigListener {
    void onSuccess(DeviceBean bean);

    void onFail(String code, String msg, Object handle);
}
