// Stands in for io.flutter.embedding.engine.FlutterEngine: no Dart runs; it only holds its plugin registry.
package io.flutter.embedding.engine

class FlutterEngine {
    /** Plugins added to this engine, in order. */
    class PluginRegistry {
        private val added = ArrayList<Any>()
        val plugins: List<Any> get() = added.toList()

        fun add(plugin: Any) {
            added.add(plugin)
        }
    }

    val plugins = PluginRegistry()
}
