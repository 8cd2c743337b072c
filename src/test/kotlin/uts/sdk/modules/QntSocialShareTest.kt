/*
 * Tests the social-share module with Robolectric standing in for QQ and Weibo. Packages are
 * installed in the shadow package manager, each share is called through the bridge, and the target
 * app's answer is replayed as an activity result. Results reach the success or fail callback as a
 * SocialShareResult and are recorded in calls. The tests also cover each refusal, a second share
 * while one is waiting, the time-out of a waiting share, and the module's FileProvider.
 */
package uts.sdk.modules

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.core.content.FileProvider
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts._uO
import io.dcloud.uts.generated.module.UtsSdkModulesQntSocialShareAutoRegister
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.qntSocialShare.SocialShareResult
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QntSocialShareTest {
    private lateinit var activity: Activity
    private val calls = ArrayList<Pair<String, Any?>>()

    @Before
    fun host() {
        UtsSdkModulesQntSocialShareAutoRegister.registerMethods()
        activity = hostActivity()
    }

    /**
     * Makes the package visible to the package manager, which is how the module finds the target
     * app installed.
     */
    private fun install(pkg: String) = shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    private fun share(provider: String, scene: String = "qq") {
        calls.clear()
        UTSBridge.callMethod("qnt-social-share", 0, _uO("provider" to provider, "scene" to scene, "href" to "https://a.b/c",
            "title" to "T", "summary" to "S", "imageUrl" to "", "success" to recorder(calls, "success"), "fail" to recorder(calls, "fail")))
        // Runs any work the share posted to the main thread, so refusals reach their callback
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Plays the other app: it answers the share's request with errCode (0 done, 1 cancelled). */
    private fun answer(errCode: Int): Intent {
        // Takes the intent that the share started for a result and answers it with the same
        // request code, as the target app would.
        val started = shadowOf(activity).nextStartedActivityForResult
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("errCode", errCode))
        return started.intent
    }

    /**
     * Exactly one callback must have run.
     */
    private fun assertResult(name: String, code: Int, msg: String) {
        assertEquals(name, calls.single().first)
        val result = calls.single().second as SocialShareResult
        assertEquals(code, result.errCode)
        assertEquals(msg, result.errMsg)
    }

    @Test
    fun sharesToQQAndQzone() {
        install("com.tencent.mobileqq")
        share("qq")
        val intent = answer(0)
        // The QQ share is an explicit intent to the QQ package that carries href, title and
        // summary as extras.
        assertEquals("com.tencent.mobileqq", intent.`package`)
        assertEquals("https://a.b/c", intent.getStringExtra("targetUrl"))
        assertEquals("T", intent.getStringExtra("title"))
        assertEquals("S", intent.getStringExtra("summary"))
        assertResult("success", 0, "分享成功")
        share("qq", "qzone")
        answer(0)
        assertResult("success", 0, "分享成功")
        // An answer with errCode 1 is a cancel, giving fail with 4000600.
        share("qq", "friend")
        answer(1)
        assertResult("fail", 4000600, "用户取消分享")
    }

    @Test
    fun sharesToWeibo() {
        install("com.sina.weibo")
        share("weibo")
        // Weibo receives the summary and href, joined by a newline, as the shared text.
        assertEquals("S\nhttps://a.b/c", answer(0).getStringExtra(Intent.EXTRA_TEXT))
        assertResult("success", 0, "分享成功")
    }

    @Test
    fun refusals() {
        // QQ is not installed yet, so the share is refused with 4000602.
        share("qq")
        assertResult("fail", 4000602, "未安装或不支持当前 QQ 分享目标")
        share("weibo")
        assertResult("fail", 4000602, "未安装微博客户端")
        share("wechat")
        assertResult("fail", 4000602, "不支持的分享平台")
        share("qq", "moments")
        assertResult("fail", 4000602, "不支持的 QQ 分享场景")
        // A share without privacy agreement, and a share without an activity, are each refused
        // before anything starts.
        UTSAndroid.privacyAgreed = false
        share("qq")
        assertResult("fail", 4000602, "未获得隐私授权")
        UTSAndroid.activity = null
        share("qq")
        assertResult("fail", 4000602, "当前没有可用的 Android Activity")

        activity = hostActivity()
        install("com.tencent.mobileqq")
        // The first share starts and waits for QQ's answer, so no callback has run yet.
        share("qq")
        val first = ArrayList(calls)
        share("qq")
        // A second share while the first one is waiting is refused as busy.
        assertResult("fail", 4000601, "已有分享正在处理")
        calls.clear()
        // Nobody answers, so after 120 seconds the waiting first share fails with a time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000))
        assertEquals(listOf<Pair<String, Any?>>(), first)
        assertResult("fail", 4000601, "分享结果等待超时")
    }

    @Test
    fun fileProviderServesSharedFiles() {
        val app = activity.application
        val file = File(app.cacheDir, "share.txt").apply { writeText("hello") }
        // The provider's authority is the app's package name plus ".qnt.socialshare.fileprovider";
        // the test app's package gives the value checked below.
        val uri = FileProvider.getUriForFile(app, app.packageName + ".qnt.socialshare.fileprovider", file)
        assertEquals("uts.sdk.host.qnt.socialshare.fileprovider", uri.authority)
        // The file's content can be read back through the content URI.
        assertEquals("hello", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
