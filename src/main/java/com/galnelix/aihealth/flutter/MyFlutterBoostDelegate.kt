/*
 * Routes FlutterBoost navigation requests from the current Activity. Native routes start the
 * Activity whose class name is pageName and wait for a result. Flutter routes open
 * TransparencyPageActivity on the cached engine with a transparent background. Both methods return
 * without doing anything when no Activity is current.
 */
package com.galnelix.aihealth.flutter

import android.content.Intent
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import java.io.Serializable

/**
 * Flutter 路由在透明的 TransparencyPageActivity 中打开；原生路由的 pageName 为 Activity 类名，参数放入 extras
 */
class MyFlutterBoostDelegate : FlutterBoostDelegate {

    override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
        val activity = FlutterBoost.instance().currentActivity() ?: return
        // Class.forName throws when pageName is not the name of a loadable class.
        val intent = Intent(activity, Class.forName(options.pageName()))
        // Only Serializable argument values are copied into the Intent. Other values are dropped
        // without notice.
        options.arguments()?.forEach { (key, value) ->
            if (value is Serializable) intent.putExtra(key, value)
        }
        activity.startActivityForResult(intent, options.requestCode())
    }

    override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
        val activity = FlutterBoost.instance().currentActivity() ?: return
        // destroyEngineWithActivity(false) keeps the cached engine alive when this page closes.
        // DevicePairingTest reads the url, background mode and params back from the Intent this
        // builds.
        val intent = FlutterBoostActivity.CachedEngineIntentBuilder(TransparencyPageActivity::class.java)
            .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
            .destroyEngineWithActivity(false)
            .uniqueId(options.uniqueId())
            .url(options.pageName())
            .urlParams(options.arguments())
            .build(activity)
        activity.startActivity(intent)
    }
}
