/*
 * Runs one QQ or Weibo share at a time and reports the outcome once, through the caller's
 * callback, on the main thread. share claims a token under the lock. On the main thread it checks
 * the activity, privacy consent and provider/scene, then hands off to shareToQQ or shareToWeibo.
 * Those arm a timeout and register an activity-result listener that passes returned intents to the
 * SDK, whose callbacks all end in finish. finish accepts only the current token and clears the
 * in-flight flag, timeout and listener before invoking the callback. The Tencent and Weibo API
 * objects and Weibo registration are cached across shares.
 */
package uts.sdk.modules.qntSocialShare

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError as TencentUiError
import io.dcloud.uts.UTSAndroid
import java.io.ByteArrayOutputStream
import java.util.UUID

internal object QntSocialShareNative {
  private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
  private const val WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY"
  private const val WEIBO_REDIRECT_URI = "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth"
  private const val TIMEOUT_MS = 120000L
  private const val RESULT_OK = 0
  private const val RESULT_CANCELLED = 4000600
  private const val RESULT_FAILED = 4000601
  private const val RESULT_UNAVAILABLE = 4000602

  /**
   * The lock guards inFlight, activeToken, nextToken and callback; the remaining fields are read
   * and written without it.
   */
  private val lock = Object()
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * inFlight blocks a second share until finish clears it. nextToken only grows, so a late result
   * from an earlier share never matches a later one: if share 1 times out and share 2 takes token
   * 2, a callback carrying token 1 is ignored.
   */
  private var inFlight = false
  private var activeToken = 0L
  private var nextToken = 0L
  private var callback: ((Number, String) -> Unit)? = null
  private var timeout: Runnable? = null
  private var activityResultListener: ((Int, Int, Intent?) -> Unit)? = null
  private var tencent: Tencent? = null
  private var weibo: IWBAPI? = null
  private var weiboRegistered = false

  fun share(
    provider: String,
    scene: String,
    href: String,
    title: String,
    summary: String,
    imageUrl: String,
    callback: (Number, String) -> Unit
  ) {
    val token: Long
    synchronized(lock) {
      if (inFlight) {
        // A rejected call gets its callback directly on the caller's thread and leaves the running
        // share untouched.
        callback(RESULT_FAILED, "已有分享正在处理")
        return
      }
      inFlight = true
      nextToken += 1
      token = nextToken
      activeToken = token
      this.callback = callback
    }

    val run = Runnable {
      val activity = UTSAndroid.getUniActivity()
      if (activity == null || activity.isFinishing || activity.isDestroyed) {
        finish(token, RESULT_UNAVAILABLE, "当前没有可用的 Android Activity")
        return@Runnable
      }
      if (!UTSAndroid.isPrivacyAgree()) {
        finish(token, RESULT_UNAVAILABLE, "未获得隐私授权")
        return@Runnable
      }
      // Every rejection goes through finish so inFlight is released; returning without it would
      // block all later shares. For weibo the scene is neither checked nor passed on.
      if (provider != "qq" && provider != "weibo") {
        finish(token, RESULT_UNAVAILABLE, "不支持的分享平台")
        return@Runnable
      }
      if (provider == "qq" && scene != "qq" && scene != "friend" && scene != "qzone" && scene != "space") {
        finish(token, RESULT_UNAVAILABLE, "不支持的 QQ 分享场景")
        return@Runnable
      }
      if (provider == "qq") {
        // This runs only after the privacy check above has passed.
        Tencent.setIsPermissionGranted(true, QQ_APP_ID)
        shareToQQ(token, activity, scene, href, title, summary, imageUrl)
      } else {
        shareToWeibo(token, activity, href, title, summary, imageUrl)
      }
    }
    // Activity checks and SDK calls need the main thread, so the work runs inline there and is
    // posted otherwise; a validation failure can then be reported after share has returned.
    if (Looper.myLooper() == Looper.getMainLooper()) run.run() else mainHandler.post(run)
  }

  private fun shareToQQ(
    token: Long,
    activity: Activity,
    scene: String,
    href: String,
    title: String,
    summary: String,
    imageUrl: String
  ) {
    // The instance is built once with the application context and a file-provider authority
    // derived from the package name, then cached. If creation throws, nothing is cached and the
    // next share retries.
    val api = try {
      tencent ?: Tencent.createInstance(QQ_APP_ID, activity.applicationContext, activity.packageName + ".qnt.socialshare.fileprovider")
        .also { tencent = it }
    } catch (error: Throwable) {
      finish(token, RESULT_UNAVAILABLE, "QQ SDK 初始化失败: " + messageOf(error))
      return
    }
    // "qzone" and "space" go to QZone, while "qq" and "friend" go to a QQ chat.
    val isQzone = scene == "qzone" || scene == "space"
    // An SDK exception during the capability check counts as unsupported rather than as a share
    // failure.
    val supported = try {
      if (isQzone) api.isQQInstalled(activity) && Tencent.isSupportPushToQZone(activity)
      else api.isQQInstalled(activity) && Tencent.isSupportShareToQQ(activity)
    } catch (_: Throwable) {
      false
    }
    if (!supported) {
      finish(token, RESULT_UNAVAILABLE, "未安装或不支持当前 QQ 分享目标")
      return
    }

    val params = Bundle()
    params.putInt("req_type", 1)
    params.putString("targetUrl", href)
    params.putString("title", title)
    params.putString("summary", summary)
    if (isQzone) {
      params.putInt("req_type", 1)
    }
    // QZone takes a list of image URLs and QQ a single string; a blank imageUrl leaves the key
    // out.
    if (imageUrl.isNotBlank()) {
      if (isQzone) params.putStringArrayList("imageUrl", arrayListOf(imageUrl))
      else params.putString("imageUrl", imageUrl)
    }
    // The timeout is armed before the share launches, so a result that never comes back still ends
    // the share after TIMEOUT_MS (120000 ms, two minutes).
    startTimeout(token)
    try {
      val listener = object : IUiListener {
        override fun onComplete(response: Any?) {
          finish(token, RESULT_OK, "分享成功")
        }

        override fun onError(error: TencentUiError) {
          finish(token, RESULT_FAILED, error.errorMessage ?: "QQ 分享失败")
        }

        override fun onCancel() {
          finish(token, RESULT_CANCELLED, "用户取消分享")
        }

        // Warnings are ignored, and the share stays pending until another callback or the timeout.
        override fun onWarning(code: Int) {
        }
      }
      // The listener is registered before the QQ screen opens so that its result intent is caught.
      installQQResultListener(token, listener)
      if (isQzone) {
        api.shareToQzone(activity, params, listener)
      } else {
        api.shareToQQ(activity, params, listener)
      }
    } catch (error: Throwable) {
      finish(token, RESULT_FAILED, "QQ 分享异常: " + messageOf(error))
    }
  }

  private fun installQQResultListener(token: Long, listener: IUiListener) {
    // Only one activity-result listener is registered at a time; the previous one is removed
    // before this one replaces it.
    activityResultListener?.let { UTSAndroid.offAppActivityResult(it) }
    val resultListener: (Int, Int, Intent?) -> Unit = { requestCode, resultCode, data ->
      if (data != null && isActive(token)) {
        try {
          Tencent.onActivityResultData(requestCode, resultCode, data, listener)
        } catch (error: Throwable) {
          finish(token, RESULT_FAILED, "QQ 回调异常: " + messageOf(error))
        }
      }
    }
    activityResultListener = resultListener
    UTSAndroid.onAppActivityResult(resultListener)
  }

  private fun shareToWeibo(
    token: Long,
    activity: Activity,
    href: String,
    title: String,
    summary: String,
    imageUrl: String
  ) {
    val api = try {
      weibo ?: WBAPIFactory.createWBAPI(activity.applicationContext).also { weibo = it }
    } catch (error: Throwable) {
      finish(token, RESULT_UNAVAILABLE, "微博 SDK 初始化失败: " + messageOf(error))
      return
    }
    if (!api.isWBAppInstalled) {
      finish(token, RESULT_UNAVAILABLE, "未安装微博客户端")
      return
    }
    // The token is rechecked first because this can run after registration completes, by which
    // point the timeout may already have finished the share.
    val shareAfterRegister = Runnable {
      if (!isActive(token)) return@Runnable
      val message = WeiboMultiMessage()
      // The summary, or the title when the summary is blank, followed by a newline and the link:
      // summary "", title "Hi" and href "u" give "Hi\nu".
      val textObject = TextObject().apply { text = (if (summary.isNotBlank()) summary else title) + "\n" + href }
      message.textObject = textObject
      val webpage = WebpageObject().apply {
        identify = UUID.randomUUID().toString()
        actionUrl = href
        this.title = title
        description = summary
        defaultText = if (summary.isNotBlank()) summary else title
      }
      // Without a decodable local thumbnail, thumbData stays unset and the share proceeds anyway.
      loadLocalThumbnail(imageUrl)?.let { webpage.thumbData = it }
      message.mediaObject = webpage
      installWeiboResultListener(token, api)
      try {
        api.shareMessage(activity, message, true)
      } catch (error: Throwable) {
        finish(token, RESULT_FAILED, "微博分享异常: " + messageOf(error))
      }
    }
    try {
      startTimeout(token)
      // Registration happens once per process; after the first successful init, later shares skip
      // straight to sending.
      if (weiboRegistered) {
        shareAfterRegister.run()
      } else {
        api.registerApp(activity, AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URI, ""), object : SdkListener {
          override fun onInitSuccess() {
            weiboRegistered = true
            // Posting keeps the share on the main thread whatever thread the SDK calls back on,
            // and the token is checked again before it runs.
            mainHandler.post { if (isActive(token)) shareAfterRegister.run() }
          }

          override fun onInitFailure(error: Exception) {
            // weiboRegistered stays false here, so the next share retries registration.
            finish(token, RESULT_FAILED, "微博 SDK 初始化失败: " + messageOf(error))
          }
        })
      }
    } catch (error: Throwable) {
      finish(token, RESULT_FAILED, "微博注册异常: " + messageOf(error))
    }
  }

  private fun installWeiboResultListener(token: Long, api: IWBAPI) {
    activityResultListener?.let { UTSAndroid.offAppActivityResult(it) }
    val listener: (Int, Int, Intent?) -> Unit = { _, _, data ->
      if (data != null && isActive(token)) {
        try {
          // Each result gets a fresh callback bound to this token, so a stale token finishes
          // nothing.
          api.doResultIntent(data, weiboCallback(token))
        } catch (error: Throwable) {
          finish(token, RESULT_FAILED, messageOf(error))
        }
      }
    }
    activityResultListener = listener
    UTSAndroid.onAppActivityResult(listener)
  }

  private fun weiboCallback(token: Long): WbShareCallback {
    return object : WbShareCallback {
      override fun onComplete() {
        finish(token, RESULT_OK, "分享成功")
      }

      override fun onError(error: UiError) {
        finish(token, RESULT_FAILED, error.errorMessage ?: "微博分享失败")
      }

      override fun onCancel() {
        finish(token, RESULT_CANCELLED, "用户取消分享")
      }
    }
  }

  private fun startTimeout(token: Long) {
    // At most one timeout is pending; any earlier one is cancelled first.
    timeout?.let { mainHandler.removeCallbacks(it) }
    val run = Runnable { finish(token, RESULT_FAILED, "分享结果等待超时") }
    timeout = run
    mainHandler.postDelayed(run, TIMEOUT_MS)
  }

  private fun isActive(token: Long): Boolean {
    synchronized(lock) {
      return inFlight && activeToken == token
    }
  }

  // Only the share owning the current token reports; later calls for stale tokens are ignored.
  private fun finish(token: Long, code: Int, message: String) {
    // Hopping to the main thread makes the cleanup and the callback always run there.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post { finish(token, code, message) }
      return
    }
    var finishCallback: ((Number, String) -> Unit)?
    synchronized(lock) {
      if (!inFlight || activeToken != token) return
      inFlight = false
      finishCallback = callback
      callback = null
    }
    timeout?.let { mainHandler.removeCallbacks(it) }
    timeout = null
    activityResultListener?.let { UTSAndroid.offAppActivityResult(it) }
    activityResultListener = null
    // The callback runs after all state is cleared, so it may start a new share straight away.
    finishCallback?.invoke(code, message)
  }

  private fun messageOf(error: Throwable): String {
    // Falls back to the exception's simple class name when it has no message.
    return if (error.message != null) error.message!! else error.javaClass.simpleName
  }

  // Re-encodes the local image with falling JPEG quality until it fits in 32 KB.
  private fun loadLocalThumbnail(imageUrl: String): ByteArray? {
    if (imageUrl.isBlank()) return null
    val path = if (imageUrl.startsWith("file://")) Uri.parse(imageUrl).path else imageUrl
    var bitmap: Bitmap? = null
    try {
      bitmap = BitmapFactory.decodeFile(path)
    } catch (_: Throwable) {
    }
    if (bitmap == null) return null
    try {
      // Quality steps from 82 through 70, 58, 46 and 34 to 22; the next step would be 10, below
      // 20, so the loop stops. After six failed attempts over 32768 bytes it returns null.
      var quality = 82
      while (true) {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
        val data = output.toByteArray()
        output.close()
        if (data.size <= 32768) return data
        quality -= 12
        if (quality < 20) return if (data.size <= 32768) data else null
      }
    } finally {
      // The bitmap is recycled on every exit, because only the encoded bytes leave this method.
      bitmap.recycle()
    }
  }
}
