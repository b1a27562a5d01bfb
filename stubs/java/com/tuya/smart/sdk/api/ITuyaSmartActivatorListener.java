// Stands in for Tuya's ITuyaSmartActivatorListener (com.tuya.smart.sdk.api): Wi-Fi pairing progress.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaSmartActivatorListener {
    void onError(String errorCode, String errorMsg);

    void onActiveSuccess(DeviceBean devResp);

    void onStep(String step, Object data);
}
