// Stands in for Tuya's ITuyaActivator (com.tuya.smart.sdk.api): one Wi-Fi pairing run.
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();

    void onDestroy();
}
