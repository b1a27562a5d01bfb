// Stands in for com.idlefish.flutterboost.FlutterBoostDelegate: the app's route opener.
package com.idlefish.flutterboost

interface FlutterBoostDelegate {
    fun pushNativeRoute(options: FlutterBoostRouteOptions)
    fun pushFlutterRoute(options: FlutterBoostRouteOptions)
}
