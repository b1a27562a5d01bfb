/*
 * Runs the first screen: it asks for privacy consent, then shows a one-time image guide before
 * handing off to SplashActivity. onCreate first captures any push-notification extras into the
 * companion intentExtras, then calls checkPrivacy. With no stored consent, the privacy dialog is
 * shown; accepting saves the flag and calls initThirdSDK, which starts the app SDKs and then calls
 * initUI. initUI skips straight to the splash screen for returning users. Otherwise it builds the
 * pager, whose page changes drive the Next/Start buttons until onStartClick records that the guide
 * was seen.
 */
package com.galnelix.aihealth.ui.welcome

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.mob.pushsdk.MobPushUtils
import com.tamsiree.rxkit.RxActivityTool
import com.zhpan.bannerview.BannerViewPager
import com.galnelix.aihealth.R
import com.galnelix.aihealth.WooApp
import com.galnelix.aihealth.ext.toPrivacyActivity
import com.galnelix.aihealth.ext.toServiceActivity
import com.galnelix.aihealth.ui.privacy.PrivacyDialog
import com.galnelix.aihealth.ui.splash.SplashActivity
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.util.SPUtil

/**
 * 引导页和隐私协议
 */
class WelcomeActivity : AppCompatActivity(R.layout.activity_welcome) {
    /**
     * The guide pages in display order; with three entries, index 2 is the last page, which brings
     * up the Start button.
     */
    private val data: List<Int> = listOf(
        R.drawable.guide0,
        R.drawable.guide1,
        R.drawable.guide2
    )

    /**
     * Assigned only in the first-launch branch of initUI; updateUI and onNextClick read it and
     * would throw if that branch had not run.
     */
    private lateinit var mViewPager: BannerViewPager<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Push extras are captured before the privacy check, so they are kept even while the
        // consent dialog blocks the rest of the setup.
        dealPushResponse(intent)

        checkPrivacy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one, not the one that
        // created the activity.
        setIntent(intent)
        dealPushResponse(intent)
    }


    /**
     * 如果需要监听点击通知栏通知、点击通知栏动作，需要参考以下代码
     */
    private fun dealPushResponse(intent: Intent?) {
        intent ?: return
        val extras = MobPushUtils.parseMainPluginPushIntent(intent)
        // Only a non-empty parse result stores the intent's bundle; an empty result leaves any
        // earlier intentExtras value in place.
        if (extras.length() > 0) {
            intentExtras = intent.extras
        }
    }

    private fun initUI() {
        findViewById<TextView>(R.id.btnNext).visibility = View.VISIBLE

        // The !! throws if the cache returns null; returning users leave here without the guide
        // ever being built.
        if (CacheUtil.isNotFirstLaunch()!!) {
            toSplashActivity()
        } else {
            mViewPager = findViewById(R.id.viewpager)
            mViewPager.apply {
                // Looping is turned off, so the last image is a real end page and Next cannot wrap
                // back to the first.
                setCanLoop(false)
                // Dimension resources come back in pixels as floats and are truncated to Int for
                // the indicator setters.
                setIndicatorMargin(0, 0, 0, resources.getDimension(R.dimen.dp_40).toInt())
                setIndicatorSliderGap(resources.getDimension(R.dimen.dp_10).toInt())
                setIndicatorSlideMode(2)
                setIndicatorSliderRadius(
                    resources.getDimension(R.dimen.dp_3).toInt(),
                    resources.getDimension(R.dimen.dp_4_5).toInt()
                )
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        updateUI(position)
                    }
                })
                adapter = WelcomeAdapter()
                setIndicatorSliderColor(
                    ContextCompat.getColor(this@WelcomeActivity, R.color.white),
                    ContextCompat.getColor(this@WelcomeActivity, R.color.white_alpha_75),
                )
                // create hands the pager the three drawables that WelcomeAdapter binds, and
                // updateUI later reads that list through mViewPager.data.
                create(this@WelcomeActivity.data)
            }
        }
    }

    /**
     * With three pages, selecting position 2 while Start is GONE swaps in Start with a 0→1 alpha
     * fade over ANIMATION_DURATION ms. Every other case hides Start and shows Next.
     */
    private fun updateUI(position: Int) {
        //最后一页
        if (position == mViewPager.data.size - 1
            && findViewById<TextView>(R.id.btnStart)?.visibility == View.GONE
        ) {
            findViewById<TextView>(R.id.btnStart)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnNext)?.visibility = View.GONE

            ObjectAnimator.ofFloat(
                findViewById<TextView>(R.id.btnStart),
                "alpha", 0F, 1F
            ).setDuration(ANIMATION_DURATION.toLong()).start()
        } else {
            findViewById<TextView>(R.id.btnStart)?.visibility = View.GONE
            findViewById<TextView>(R.id.btnNext)?.visibility = View.VISIBLE
        }
    }

    fun onNextClick(view: View) {
        // Moves forward one page; the page-change callback then updates the buttons through
        // updateUI.
        mViewPager.setCurrentItem(mViewPager.currentItem + 1)
    }

    fun onStartClick(view: View) {
        // The flag is saved before leaving, so the next initUI call takes the returning-user path.
        CacheUtil.setNotFirst()
        toSplashActivity()
    }

    private fun toSplashActivity() {
        // Unlike SplashActivity's routing, this starts the next screen without clearing others;
        // finish then drops only this one.
        RxActivityTool.skipActivity(this, SplashActivity::class.java)
        finish()
    }

    fun checkPrivacy() {
        // The default false covers the missing key on first run; only after btn_enter stores true
        // does this branch go to initThirdSDK.
        if (SPUtil.get(
                this, "zwy_privacy", false
            ).toString() == "false"
        ) {
            showPrivacy()
            // Both guide buttons stay hidden while the dialog is up; initUI makes Next visible
            // again after consent.
            findViewById<TextView>(R.id.btnStart)?.visibility = View.GONE
            findViewById<TextView>(R.id.btnNext)?.visibility = View.GONE
        } else {
            initThirdSDK()
        }
    }

    private fun initThirdSDK() {
        // SDK start-up is reached only through initThirdSDK, that is, after consent is either
        // already stored or has just been given.
        WooApp.instance().initSDK()
        showStartLogo(false)
        initUI()
    }

    private fun showStartLogo(show: Boolean) {
        findViewById<ImageView>(R.id.startLogo).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showPrivacy() {
        // The start logo shows behind the dialog, and initThirdSDK hides it again.
        showStartLogo(true)

        val dialog = PrivacyDialog(this)
        val tv_privacy_tips: TextView = dialog.findViewById(R.id.tv_privacy_tips)
        val btn_exit: TextView = dialog.findViewById(R.id.btn_exit)
        val btn_enter: TextView = dialog.findViewById(R.id.btn_enter)
        dialog.show()
        val clickableHtml: String = resources.getString(R.string.privacy_tips)
        val key1: String = resources.getString(R.string.privacy_tips_key1)
        val key2: String = resources.getString(R.string.privacy_tips_key2)
        // end1 marks where key2 begins, not where key1 ends. If either key is absent, indexOf
        // gives -1 and the setSpan calls below throw.
        val start1: Int = clickableHtml.indexOf(key1)
        val end1: Int = clickableHtml.indexOf(key2)
        val spannableInfo = SpannableString(clickableHtml)

        //设置部分文字点击事件
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            // Tapping the first key opens the service terms; the updateDrawState override drops
            // the default underline.
            override fun onClick(widget: View) {
                toServiceActivity(this@WelcomeActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        // Each span covers exactly its key; for example, key1 at index 10 with length 6 spans 10
        // to 16.
        spannableInfo.setSpan(clickableSpan1, start1, start1 + key1.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping the second key opens the privacy policy.
                toPrivacyActivity(this@WelcomeActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spannableInfo.setSpan(clickableSpan2, end1, end1 + key2.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        //设置部分文字颜色
        val foregroundColorSpan1 = ForegroundColorSpan(
            resources.getColor(
                R.color.colorBlue))
        // Colours the same two ranges that carry the click spans.
        spannableInfo.setSpan(foregroundColorSpan1, start1, start1 + key1.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val foregroundColorSpan2 = ForegroundColorSpan(
            resources.getColor(
                R.color.colorBlue))
        spannableInfo.setSpan(foregroundColorSpan2,
            end1,
            end1 + key2.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        //设置部分文字字体大小
        val sizeSpan1 = AbsoluteSizeSpan(18, true)
        // The true flag makes 18 a dip size rather than pixels.
        spannableInfo.setSpan(sizeSpan1,
            start1,
            start1 + key1.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val sizeSpan2 = AbsoluteSizeSpan(18, true)
        spannableInfo.setSpan(sizeSpan2,
            end1,
            end1 + key2.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight stops the tapped key being tinted.
        tv_privacy_tips.highlightColor = Color.TRANSPARENT
        tv_privacy_tips.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy_tips.text = spannableInfo

        //获取屏幕的大小
        val display = windowManager.defaultDisplay

        //设置dialog的参数
        val dialogWindow = dialog.window
        // The window is taken after show(); the !! throws if the dialog has none.
        val params = dialogWindow!!.attributes
        // For example, a display 1080 px wide gives a dialog 864 px wide.
        params.width = (display.width * 0.8).toInt() // 宽度设置为屏幕的宽度的0.8
        dialogWindow.attributes = params
        btn_exit.setOnClickListener {
            // Exit stores no consent, so the dialog appears again on the next launch.
            dialog.dismiss()
            finish()
        }
        btn_enter.setOnClickListener {
            dialog.dismiss()
            // Consent is saved before initThirdSDK, so later launches go straight past the dialog.
            SPUtil.put(this, "zwy_privacy", true)
            initThirdSDK()
        }
    }

    companion object {
        /**
         * Length of the Start button fade, in milliseconds.
         */
        private const val ANIMATION_DURATION = 1300
        /**
         * Kept in the companion, so the latest push bundle outlives this activity after it
         * finishes.
         */
        var intentExtras: Bundle? = null
    }
}
