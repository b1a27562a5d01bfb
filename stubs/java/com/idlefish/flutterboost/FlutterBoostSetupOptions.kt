// Stands in for com.idlefish.flutterboost.FlutterBoostSetupOptions (no options are used).
package com.idlefish.flutterboost

class FlutterBoostSetupOptions private constructor() {
    class Builder {
        fun build() = FlutterBoostSetupOptions()
    }
}
