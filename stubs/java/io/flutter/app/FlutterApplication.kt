// Stands in for io.flutter.app.FlutterApplication: the app's Application base (no engine here).
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
