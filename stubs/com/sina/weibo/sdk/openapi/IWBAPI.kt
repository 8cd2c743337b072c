// Stand-in for the Weibo SDK (io.github.sinaweibosdk:core is served, but its registerApp loads
// Android-only native libraries and signs in to Weibo's servers): only the members that
// QntSocialShareNative calls. The Weibo app is another program: it counts as installed when its
// package is in Android's package manager; a share starts its Activity for a result, and the result
// Intent (extra "errCode": 0 done, 1 cancelled, else an error with "errMsg") tells how it ended.
package com.sina.weibo.sdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback

interface SdkListener {
    fun onInitSuccess()
    fun onInitFailure(error: Exception)
}

interface IWBAPI {
    val isWBAppInstalled: Boolean
    fun registerApp(context: Context, authInfo: AuthInfo, listener: SdkListener)
    fun shareMessage(activity: Activity, message: WeiboMultiMessage, clientOnly: Boolean)
    fun doResultIntent(data: Intent, callback: WbShareCallback)
}

object WBAPIFactory {
    const val WEIBO_PACKAGE = "com.sina.weibo"
    const val REQUEST_SHARE = 10001

    fun createWBAPI(context: Context): IWBAPI = object : IWBAPI {
        private var appKey: String? = null

        override val isWBAppInstalled: Boolean
            get() = try {
                context.packageManager.getPackageInfo(WEIBO_PACKAGE, 0)
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }

        override fun registerApp(context: Context, authInfo: AuthInfo, listener: SdkListener) {
            appKey = authInfo.appKey
            listener.onInitSuccess()
        }

        override fun shareMessage(activity: Activity, message: WeiboMultiMessage, clientOnly: Boolean) {
            val page = message.mediaObject
            val intent = Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).putExtra("appKey", appKey)
                .putExtra(Intent.EXTRA_TEXT, message.textObject?.text)
                .putExtra("actionUrl", page?.actionUrl).putExtra("title", page?.title).putExtra("thumbData", page?.thumbData)
            activity.startActivityForResult(intent, REQUEST_SHARE)
        }

        override fun doResultIntent(data: Intent, callback: WbShareCallback) {
            when (data.getIntExtra("errCode", -1)) {
                0 -> callback.onComplete()
                1 -> callback.onCancel()
                else -> callback.onError(UiError(data.getStringExtra("errMsg")))
            }
        }
    }
}
