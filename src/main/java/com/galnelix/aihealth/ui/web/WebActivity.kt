/*
 * Hosts a WebDetailFragment for one WebModel passed in the launching intent. Callers use the
 * companion startActivity, which stores the model under KEY_WEB_MODEL. onCreate reads it back and
 * hands it, with the fragmentContainer id, to WebDetailFragment.newInstance.
 */
package com.galnelix.aihealth.ui.web

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import org.jetbrains.anko.internals.AnkoInternals

/**
 * @package com.galnelix.aihealth.ui.web
 */
class WebActivity : AppCompatActivity(R.layout.activity_web_container) {

    companion object {
        private const val KEY_WEB_MODEL = "KEY_WEB_MODEL"

        fun startActivity(act: Context, params: WebModel) {
            AnkoInternals.internalStartActivity(act, WebActivity::class.java, arrayOf(KEY_WEB_MODEL to params))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra finishes the activity and then throws, so the screen can only run when
        // started with the model that startActivity attaches.
        val webModel = intent.getParcelableExtra<WebModel>(KEY_WEB_MODEL) ?: run {
            finish()
            throw IllegalArgumentException(Unit.toString())
        }

        WebDetailFragment.newInstance(supportFragmentManager, webModel, R.id.fragmentContainer)
    }
}
