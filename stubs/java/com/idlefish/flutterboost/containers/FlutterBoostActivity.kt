// Stands in for com.idlefish.flutterboost.containers.FlutterBoostActivity: instead of a Flutter page
// it shows a plain screen naming the route url and its arguments.
package com.idlefish.flutterboost.containers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode

/**
 * Extends AppCompatActivity, so the FlutterActivity engine and FlutterView methods are absent
 * here, unlike FlutterBoostActivity, which extends FlutterActivity.
 */
open class FlutterBoostActivity : AppCompatActivity() {

    /** Route url from the intent (EXTRA_URL). */
    val url: String? get() = intent?.getStringExtra(EXTRA_URL)

    /** Route arguments from the intent (EXTRA_URL_PARAMS). */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    val urlParams: Map<String, Any?>? get() = intent?.getSerializableExtra(EXTRA_URL_PARAMS) as? HashMap<String, Any?>

    /** The page's background mode: the intent's EXTRA_BACKGROUND_MODE, opaque by default. */
    protected open fun getBackgroundMode(): BackgroundMode =
        intent?.getStringExtra(EXTRA_BACKGROUND_MODE)?.let { BackgroundMode.valueOf(it) } ?: BackgroundMode.opaque

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getBackgroundMode() == BackgroundMode.transparent) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setContentView(TextView(this).apply {
            id = android.R.id.text1
            text = "${url.orEmpty()}\n${urlParams.orEmpty()}"
        })
    }

    class CachedEngineIntentBuilder(private val activityClass: Class<out FlutterBoostActivity>) {
        private var backgroundMode = BackgroundMode.opaque
        /**
         * destroyEngineWithActivity and uniqueId only go into the intent, and this activity never
         * reads them back, while FlutterBoostActivity uses them for its cached engine and its
         * container id.
         */
        private var destroyEngineWithActivity = false
        private var uniqueId: String? = null
        private var url = ""
        private var urlParams: Map<String, Any?>? = null

        fun backgroundMode(mode: BackgroundMode) = apply { backgroundMode = mode }
        fun destroyEngineWithActivity(destroy: Boolean) = apply { destroyEngineWithActivity = destroy }
        fun uniqueId(uniqueId: String?) = apply { this.uniqueId = uniqueId }
        fun url(url: String) = apply { this.url = url }
        fun urlParams(params: Map<String, Any?>?) = apply { urlParams = params }

        fun build(context: Context): Intent = Intent(context, activityClass)
            .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name)
            .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity)
            .putExtra(EXTRA_UNIQUE_ID, uniqueId)
            .putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_URL_PARAMS, urlParams?.let { HashMap(it) })
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_URL_PARAMS = "url_param"
        const val EXTRA_UNIQUE_ID = "unique_id"
        const val EXTRA_BACKGROUND_MODE = "background_mode"
        const val EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity"
    }
}
