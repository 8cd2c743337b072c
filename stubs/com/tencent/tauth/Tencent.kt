// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: only the members that
// QntSocialShareNative calls. The QQ app is another program: it counts as installed when its package
// is in Android's package manager; a share starts its Activity for a result, and the result Intent
// (extra "errCode": 0 done, 1 cancelled, else an error with "errMsg") tells how it ended.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

class UiError(val errorMessage: String?)

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError)
    fun onCancel()
    fun onWarning(code: Int)
}

class Tencent private constructor(private val appId: String) {

    fun isQQInstalled(context: Context): Boolean = installed(context)

    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener) =
        start(activity, params, listener, REQUEST_QQ_SHARE)

    fun shareToQzone(activity: Activity, params: Bundle, listener: IUiListener) =
        start(activity, params, listener, REQUEST_QZONE_SHARE)

    private fun start(activity: Activity, params: Bundle, listener: IUiListener, requestCode: Int) {
        if (!permissionGranted) return listener.onError(UiError("privacy permission not granted"))
        val intent = Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appId", appId)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val QQ_PACKAGE = "com.tencent.mobileqq"
        const val REQUEST_QQ_SHARE = 10103
        const val REQUEST_QZONE_SHARE = 10104
        private var permissionGranted = false

        fun createInstance(appId: String, context: Context, authorities: String): Tencent = Tencent(appId)

        fun setIsPermissionGranted(granted: Boolean, appId: String) {
            permissionGranted = granted
        }

        fun isSupportShareToQQ(context: Context): Boolean = installed(context)

        fun isSupportPushToQZone(context: Context): Boolean = installed(context)

        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean {
            if (data == null || (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) return false
            when (data.getIntExtra("errCode", -1)) {
                0 -> listener.onComplete(data.extras)
                1 -> listener.onCancel()
                else -> listener.onError(UiError(data.getStringExtra("errMsg")))
            }
            return true
        }

        private fun installed(context: Context): Boolean = try {
            context.packageManager.getPackageInfo(QQ_PACKAGE, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }
}
