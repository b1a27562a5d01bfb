/*
 * Hosts the app's main screen: a ViewPager2 of fragment pages driven by a bottom navigation bar,
 * plus a set of start-up checks. onCreate runs these steps in a fixed order. It sends the user to
 * the splash screen when no login is cached, links the pager and the navigation bar to each other,
 * and asks the user to enable notifications unless the cached push switch is already set. It then
 * replays push extras held in WelcomeActivity.intentExtras and requests update info, starting an
 * APK download when the reply matches. Push extras that arrive later through onNewIntent go
 * through the same playload call.
 */
package com.galnelix.aihealth

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.viewpager2.widget.ViewPager2
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.manager.DownloadManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tamsiree.rxkit.RxActivityTool
import com.tamsiree.rxkit.TLog
import com.galnelix.aihealth.data.model.AppUpdateInfo
import com.galnelix.aihealth.ext.playload
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.ui.login.LoginViewModel
import com.galnelix.aihealth.ui.navigation.AdapterFragmentPager
import com.galnelix.aihealth.ui.splash.SplashActivity
import com.galnelix.aihealth.ui.welcome.WelcomeActivity
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.util.ZWYTools
import org.jetbrains.anko.alert

class MainActivity : AppCompatActivity(R.layout.activity_main) {
    lateinit var viewPager2: ViewPager2
    lateinit var bottomNavigationView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate does not return after this call, so the rest of the setup runs on this instance
        // even when no login is cached.
        checkLogin()
        setupBottomPager()

        checkPushSwitchStatus();
        handlePushData()
        setupDownload()

    }

    private fun checkLogin() {
        if (!CacheUtil.isLogin()) {
            RxActivityTool.skipActivityAndFinishAll(
                this,
                SplashActivity::class.java
            )
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new intent, and its extras are handed to
        // playload in the same way as the start-up extras.
        setIntent(intent)
        dealPushResponse(intent)
    }

    private fun setupDownload() {
        // onFail is empty, so a failed request just means no update prompt. The "Android" argument
        // and the appType check in onSuccess both limit updates to Android packages.
        LoginViewModel.shared().getAppUpdateInfo(
            "Android",
            object : ResponseCallback<AppUpdateInfo> {
                override fun onFail(code: Int, message: String) {
                }

                override fun onSuccess(bean: AppUpdateInfo?) {
                    // For example, a url ending in ".apk" with appType "Android" goes on to
                    // checkAppInfo. A null url makes the safe call yield null, which is not equal
                    // to true, so the update is skipped.
                    if (bean != null && bean.url?.endsWith(".apk") == true && bean.appType == "Android") {
                        checkAppInfo(bean)
                    }
                }
            })

    }

    private fun checkAppInfo(info: AppUpdateInfo) {
        val  updateConfiguration = UpdateConfiguration();
                updateConfiguration.setEnableLog(false)
                    //设置安装包下载完成后自动跳转安装页面
                    .setJumpInstallPage(true)
                    .setDialogButtonColor(Color.WHITE)
                    //显示通知栏
                    .setShowNotification(true)
                    .setShowBgdToast(true)
                    //设置强制更新
                    .setForcedUpgrade(false)
                    //设置按钮的颜色
                    .setDialogButtonColor(Color.parseColor("#76BBAD"))
                    //设置对话框强制更新时进度条的颜色
                    .setDialogProgressBarColor(Color.parseColor("#76BBAD"))

        val manager: DownloadManager = DownloadManager.getInstance(this)
        // The download is always saved under the fixed name ash.apk. The description shown is
        // updateContent after it passes through ZWYTools.delHTMLTag.
        manager.setApkName("ash.apk")
            .setApkUrl(info.url)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setShowNewerToast(false)
            .setConfiguration(updateConfiguration)
            .setApkVersionCode(info.versionCode)
            .setApkVersionName(info.version)
            .setApkSize(info.appSize)
            .setApkDescription(ZWYTools.delHTMLTag(info.updateContent))
            .download()
    }


    private fun setupBottomPager() {
        bottomNavigationView = findViewById(R.id.nav_view)
        // A null tint list lets the menu icons keep their own colours instead of a tint.
        bottomNavigationView.itemIconTintList = null
        viewPager2 = findViewById(R.id.vp_main)
        // Swiping is turned off, so pages change only through the navigation bar or
        // selectTabIndex.
        viewPager2.isUserInputEnabled = false
        // Up to two pages on each side of the current page are kept alive.
        viewPager2.offscreenPageLimit = 2
        val adapterFragmentPager = AdapterFragmentPager(this)
        viewPager2.adapter = adapterFragmentPager
        // This callback keeps the bar in step with the pager. It relies on the menu item order
        // matching the page positions, because getItem(position) picks an item by index.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val menuItem = bottomNavigationView.menu.getItem(position)
                menuItem.isChecked = true

            }
        })
        // The transformer sets both translations to zero for every page, so no page is shifted by
        // a transform.
        val transformer = ViewPager2.PageTransformer { page, position ->
            page.translationX = 0f
            page.translationY = 0f
        }
        viewPager2.setPageTransformer(transformer)
        // Each known item jumps to its page without smooth scrolling. The listener returns true
        // for every item, including unknown ones, so any tapped item is shown as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_report -> {
                    viewPager2.setCurrentItem(AdapterFragmentPager.PAGE_REPORT, false);
                    true;
                }
                R.id.navigation_analyse -> {
                    viewPager2.setCurrentItem(AdapterFragmentPager.PAGE_ANALYSE, false);
                    true;
                }

                R.id.navigation_solution -> {
                    viewPager2.setCurrentItem(AdapterFragmentPager.PAGE_SOLUTION, false);
                    true;
                }

                R.id.navigation_device -> {
                    viewPager2.setCurrentItem(AdapterFragmentPager.PAGE_DEVICE, false);
                    true;
                }
                R.id.navigation_mine -> {
                    viewPager2.setCurrentItem(AdapterFragmentPager.PAGE_MINE, false);
                    true;
                }
                else -> {}
            }
            true
        }
    }

    /**
     * Maps a page index back to its menu item. Setting selectedItemId fires the listener in
     * setupBottomPager, which moves the pager. An index that matches no page constant changes
     * nothing.
     */
    fun selectTabIndex(index: Int) {
        if (index == AdapterFragmentPager.PAGE_REPORT) {
            bottomNavigationView.selectedItemId = R.id.navigation_report

        }
        if (index == AdapterFragmentPager.PAGE_ANALYSE) {
            bottomNavigationView.selectedItemId = R.id.navigation_analyse

        }
        if (index == AdapterFragmentPager.PAGE_SOLUTION) {
            bottomNavigationView.selectedItemId = R.id.navigation_solution

        }
        if (index == AdapterFragmentPager.PAGE_DEVICE) {
            bottomNavigationView.selectedItemId = R.id.navigation_device

        }
        if (index == AdapterFragmentPager.PAGE_MINE) {
            bottomNavigationView.selectedItemId = R.id.navigation_mine

        }

    }

    private fun handlePushData() {
        // intentExtras is a static handoff from WelcomeActivity. Clearing it after use stops the
        // same push from being handled again on a later onCreate.
        if (WelcomeActivity.intentExtras != null) {
            playload(this, WelcomeActivity.intentExtras!!)
            WelcomeActivity.intentExtras = null
        }

    }


    private fun dealPushResponse(intent: Intent?) {
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                playload(this, bundle)
            }
        }


    }

    fun showNotAlert() {
        // The positive button only logs and declines. The negative button opens the settings
        // screen.
        val dialog = alert("您没有开启通知，无法在APP关闭的情况下收到告警消息", "温馨提示") {
            positiveButton("暂不开启") {
                TLog.e("取消")
            }
            negativeButton("开启通知") {
                openNotificationSettings()
            }
            // The push switch is set while the dialog is built, whichever button is pressed later,
            // so checkPushSwitchStatus will not show this prompt again.
            CacheUtil.enablePushSwitch(true)
        }.show()
        // Tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
    }


    private fun checkPushSwitchStatus() {
        val enable = CacheUtil.getPushSwitch()
        // A true switch skips the check entirely. getPushSwitch must not return null here, because
        // !! throws on null.
        if (enable!!) {
            return
        }
        val notificationManagerCompat =
            NotificationManagerCompat.from(this)
        val isOpened = notificationManagerCompat.areNotificationsEnabled()
        if (!isOpened) {
            showNotAlert();
        }

    }

    /**
     * Tries the per-app notification settings screen first. If startActivity throws, it reuses the
     * same Intent for the app-details screen with a package: URI, and the extras from the first
     * attempt stay on it.
     */
    internal fun openNotificationSettings() {
        // 用于构建意图，是发送消息和启动Activity的关键。
        val intent = Intent()

        try {
            // 设置动作为打开应用程序的通知设置。这是Android系统提供的一个标准动作。
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)

            // 参数为应用包名，用于标识要跳转到哪个应用的通知设置。
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

            // 参数为应用的uid。
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)

            // 参数为应用程序的包名，用于识别要打开哪个应用的通知设置。
            intent.putExtra("app_package", packageName)

            // 参数为应用的uid，用于进一步区分不同的应用。
            intent.putExtra("app_uid", applicationInfo.uid)

            // 启动Activity，以上设置的意图将被传递给系统，系统会根据意图启动相应的Activity。
            startActivity(intent)
        } catch (e: Exception) {
            // 打印异常堆栈信息
            e.printStackTrace()

            // 若前面的方式无效，则尝试跳转到应用的详细信息设置界面，这是Android系统的通用设置页面。

            // 修改动作为打开应用的详细信息设置页面，这是Android系统提供的一个标准动作。
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

            // 数据为 package:应用包名，用于标识要跳转到哪个应用的详细信息设置界面。
            intent.data = Uri.fromParts("package", packageName, null)

            // 启动Activity，以上设置的意图将被传递给系统，系统会根据意图启动相应的Activity。
            startActivity(intent)
        }
    }
}
