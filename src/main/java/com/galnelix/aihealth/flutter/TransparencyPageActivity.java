/*
 * A FlutterBoost activity whose Flutter surface uses a transparent background instead of the
 * default opaque one.
 */
package com.galnelix.aihealth.flutter;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

public class TransparencyPageActivity extends FlutterBoostActivity {
    @Override
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent;
    }
}
