// Stands in for com.idlefish.flutterboost.FlutterBoostRouteOptions: a route to open (page, arguments).
package com.idlefish.flutterboost

class FlutterBoostRouteOptions private constructor(
    private val pageName: String,
    private val arguments: Map<String, Any?>?,
    private val requestCode: Int,
    private val uniqueId: String?,
) {
    fun pageName(): String = pageName
    fun arguments(): Map<String, Any?>? = arguments
    fun requestCode(): Int = requestCode
    fun uniqueId(): String? = uniqueId

    override fun toString() = "FlutterBoostRouteOptions(pageName=$pageName, arguments=$arguments, requestCode=$requestCode, uniqueId=$uniqueId)"

    class Builder {
        private var pageName = ""
        private var arguments: Map<String, Any?>? = null
        private var requestCode = 0
        private var uniqueId: String? = null

        fun pageName(pageName: String) = apply { this.pageName = pageName }
        fun arguments(arguments: Map<String, Any?>?) = apply { this.arguments = arguments }
        fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }
        fun uniqueId(uniqueId: String) = apply { this.uniqueId = uniqueId }
        fun build() = FlutterBoostRouteOptions(pageName, arguments, requestCode, uniqueId)
    }
}
