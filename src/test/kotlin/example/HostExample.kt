/*
 * Drives every module the way a host app would, inside Robolectric. It builds an activity, hands
 * UTSAndroid the app context, the activity and the privacy flag, registers each module's methods
 * with the bridge, and then calls them by module name and method id. Where a call waits on another
 * app or on the user, it plays that side itself through Robolectric shadows or UTSAndroid's
 * dispatch methods, so every callback runs and prints. The output is for reading; nothing is
 * asserted.
 */
package example

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMResponse
import io.dcloud.uniappxv.utils.ThemeModeUtils
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.generated.module.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerLoginOptions
import uts.sdk.modules.DCloudUniVerify.getUniVerifyManager
import uts.sdk.modules.DCloudUniVerify.uniVerifyLogin

/** The host: hands UTSAndroid the app and an activity, registers every module, then calls them as app script would. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Wraps a printer as a script callback. Each argument is shown through describe, and a null
     * argument is shown as the word null.
     */
    private fun report(name: String) = UTSCallback { println("  $name: " + it.joinToString { a -> a?.let { describe(a) } ?: "null" }) }

    /**
     * Lists every declared field by reflection, skipping names that start with "$", such as
     * Kotlin's synthetic fields. Each field is made accessible first, so a result object prints as
     * Name(field=value, ...).
     */
    private fun describe(value: Any): String = value.javaClass.declaredFields.filter { !it.name.startsWith("$") }
        .joinToString(", ", value.javaClass.simpleName + "(", ")") { it.isAccessible = true; it.name + "=" + it.get(value) }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.context = activity.application
        UTSAndroid.activity = activity
        UTSAndroid.privacyAgreed = true
        // Registration has to come first, because callMethod only finds a module after its
        // registerMethods has run.
        listOf(UtsSdkModulesQntNotificationAutoRegister, UtsSdkModulesQntSocialShareAutoRegister, UtsSdkModulesUtsOpenSchemaAutoRegister,
            IoDcloudUtsUniFacialVerifyAutoRegister, IoDcloudUtsUniRequestSystemPermissionAutoRegister).forEach { it.registerMethods() }

        // Saving 0 and then resolving with the default "1" prints 0, because a saved known mode
        // wins over the default.
        ThemeModeUtils.saveThemeMode("app", 0)
        println("theme mode: " + ThemeModeUtils.resolveThemeMode("app", "1"))
        println("setAppPushChannel: " + UTSBridge.callMethod("qnt-notification", 1))
        println("clearAppNotifications: " + UTSBridge.callMethod("qnt-notification", 0))
        // Method 1 returns its Boolean directly. Method 0, below, is asynchronous and takes a
        // callback before the URL.
        println("canOpenURL(https://example.com): " + UTSBridge.callMethod("uts-openSchema", 1, "https://example.com"))
        UTSBridge.callMethod("uts-openSchema", 0, { res: Any?, err: Any? -> println("openSchema: $res $err") }, "https://example.com")

        println("shareSocialLink to QQ, the QQ app answering done:")
        // Installing the QQ package in the shadow package manager lets the share reach QQ instead
        // of failing as not installed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        UTSBridge.callMethod("qnt-social-share", 0, _uO("provider" to "qq", "scene" to "qq", "href" to "https://example.com",
            "title" to "Title", "summary" to "Summary", "imageUrl" to "", "success" to report("success"), "fail" to report("fail")))
        // Answers the activity that the share started for a result, using the same request code
        // and errCode 0, as QQ would when the share is done.
        val started = shadowOf(activity).nextStartedActivityForResult
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, Intent().putExtra("errCode", 0))

        println("startFacialRecognitionVerify, the camera service answering verified:")
        // The stubbed camera service returns SUCCESS at once, so success prints during this call.
        ZIMFacade.cameraService = { _, _ -> ZIMResponse(ZIMFacade.SUCCESS, null) }
        UTSBridge.callMethod("_uni-facialVerify", 0, _uO("certifyId" to "certify-1", "success" to report("success"), "fail" to report("fail")))
        println("getFacialRecognitionMetaInfo: " + UTSBridge.callMethod("_uni-facialVerify", 1))

        println("requestSystemPermission(CAMERA), the user granting it:")
        UTSBridge.callMethod("_uni-requestSystemPermission", 0, _uO("permissions" to _uA(CAMERA), "success" to report("success"), "fail" to report("fail")))
        val asked = shadowOf(activity).lastRequestedPermission
        // Replays the permission request the activity saw, with CAMERA granted, so the module's
        // listener reports success.
        UTSAndroid.dispatchRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))

        println("uni-verify manager: " + getUniVerifyManager())
        // Only fail is supplied, so any outcome other than a failure prints nothing.
        uniVerifyLogin(UniVerifyManagerLoginOptions(fail = { println("  uniVerifyLogin fail: ${it.errCode} ${it.errMsg}") }),
            _uO("appId" to "app", "gyAppId" to "gy", "isPreLogin" to true))
    }
}
