// Stands in for io.flutter.embedding.android.FlutterActivityLaunchConfigs: the page background modes.
package io.flutter.embedding.android

class FlutterActivityLaunchConfigs private constructor() {
    @Suppress("EnumEntryName")
    enum class BackgroundMode { opaque, transparent }
}
