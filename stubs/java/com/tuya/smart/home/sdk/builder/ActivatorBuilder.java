// Stands in for Tuya's ActivatorBuilder (com.tuya.smart.home.sdk.builder): Wi-Fi pairing settings.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

public class ActivatorBuilder {
    private String ssid;
    private Context context;
    private String password;
    private ActivatorModelEnum activatorModel;
    private int timeOutSeconds;
    private String token;
    private ITuyaSmartActivatorListener listener;

    public ActivatorBuilder setSsid(String ssid) { this.ssid = ssid; return this; }
    public ActivatorBuilder setContext(Context context) { this.context = context; return this; }
    public ActivatorBuilder setPassword(String password) { this.password = password; return this; }
    public ActivatorBuilder setActivatorModel(ActivatorModelEnum model) { this.activatorModel = model; return this; }
    /**
     * Only stored: TuyaCloud reports each pairing outcome on the next main-loop turn instead of
     * waiting up to this many seconds as the Tuya SDK does.
     */
    public ActivatorBuilder setTimeOut(int seconds) { this.timeOutSeconds = seconds; return this; }
    public ActivatorBuilder setToken(String token) { this.token = token; return this; }
    public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) { this.listener = listener; return this; }

    public String getSsid() { return ssid; }
    public Context getContext() { return context; }
    public String getPassword() { return password; }
    public ActivatorModelEnum getActivatorModel() { return activatorModel; }
    public int getTimeOut() { return timeOutSeconds; }
    public String getToken() { return token; }
    public ITuyaSmartActivatorListener getListener() { return listener; }
}
