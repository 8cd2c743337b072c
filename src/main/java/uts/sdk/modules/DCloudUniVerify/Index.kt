/*
 * Runs a one-tap phone-number login through a dialog page, plus helpers for errors and manifest
 * metadata. uniVerifyLogin starts a remote permission check that rewrites the shared result
 * object, then gates on that object and hands off to uniVerifyLoginIn. That method rejects a
 * missing pre-login or a login already in progress, sets uni_verify_islogining, and registers
 * success, fail and unload listeners under event names unique to the call. It then opens the
 * template page with those names and the style values in its URL, and the page reports back
 * through the events. The fail, unload and open-failure paths clear the login flag and the stored
 * close event name, which uniVerifyClose emits.
 */
package uts.sdk.modules.DCloudUniVerify

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import com.g.gysdk.GYResponse

import io.dcloud.uniapp.SourceError
import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uniapp.extapi.`$on`
import io.dcloud.uniapp.extapi.openDialogPage
import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.numberEquals
import io.dcloud.uts.parseInt
import io.dcloud.uts.times
import io.dcloud.uts.toString
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console

import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions
import uts.sdk.modules.DCloudUniNetwork.RequestOptions
import uts.sdk.modules.DCloudUniNetwork.request

val UniVerifyErrorSubject = "uni-verify";

/**
 * Codes 30007 and 30008 are raised by uniVerifyLoginIn below; 4xxxx codes cover terms and argument
 * errors.
 */
val UniVerifyErrors: Map<Number, String> = Map<Number, String>(_uA(
	// api error
	_uA(30001, "user cancel"), // 用户取消
	// ui error
	_uA(30004, "other error"), // 其他错误
	_uA(30005, "prelogin error"), // 预取号失败
	_uA(30006, "login error"), // 验证失败
	_uA(30007, "prelogin is not valid"), // 预取号无效
	_uA(30008, "The last request is in progress, please try again later"), // 正在登录中
	// other error
	_uA(40001, "not agree terms"), // 未勾选协议
	_uA(40002, "illegal ui") // 非法参数
));

/**
 * Returns the same result object, so readers see every change checkPermission makes to it.
 */
val permissionCheckResult: PermissionCheckResult
	get() = result

val TIMEOUT = 5000

var baseFlag: Number = 0;

var GYAppId = "";
var appId = ""

/**
 * Starts valid with code 0, so the gate in uniVerifyLogin passes until a check response marks it
 * invalid.
 */
val result: PermissionCheckResult = PermissionCheckResult(
	valid = true,
	code = 0,
	desc = ""
)

var preLoginData: UniVerifyManagerPreLoginSuccess? = null

/**
 * Set when the dialog is about to open and cleared by the fail, unload and open-failure handlers;
 * a call made while it is true fails with 30008.
 */
var uni_verify_islogining = false // 是否正在进行一键登录

/**
 * Holds the close event name of the current dialog; the fail and unload handlers reset it to an
 * empty string, not null.
 */
var uni_verify_closeevent:String? = null // 关闭事件

fun uniVerifyClose(isPreLogin: Boolean) {
	// 页面关闭事件
	val closeEvent = uni_verify_closeevent;
	if (closeEvent != null) {
		`$emit`(closeEvent, _uO(
			"isPreLogin" to isPreLogin
		))
	}
}
/**
 * The promise always resolves and never rejects. A body with a non-zero data.ret marks result
 * invalid with that code and desc; for example, ret 1001 gives valid false and code 1001. A
 * missing body or ret counts as 0, and a network failure resets result to valid.
 */
fun checkPermission(appid: String, gyid: String): UTSPromise<Unit> {
	return UTSPromise<Unit>({ resolve, _ ->
		request<Any>(
			RequestOptions(
				url = "https://s1.dcloud.net.cn/unilogin/check-permission",
				data = _uO(
					"appid" to appid,
					"gyid" to gyid
				),
				method = "POST",
				success = { _res ->
					val data = if (_res.data != null) (_res.data as UTSJSONObject).getJSON("data") else null;
        		    val ret:Number = data?.getNumber("ret", 0) ?: 0;
					if (!numberEquals(ret, 0)) {
						result.valid = false;
						result.code = ret;
						result.desc = data?.getString("desc") ?: ""
					} else {
						result.valid = true;
						result.code = 0;
						result.desc = ""
					};
					resolve(Unit);
				},
				fail = {
					result.valid = true;
					result.code = 0;
					result.desc = ""
					resolve(Unit);
				}
			)
		);
	});
}
fun uniVerifyLogin(options: UniVerifyManagerLoginOptions, info: UTSJSONObject) {
      // Both keys must hold strings in info, or the cast throws.
      val appid:String = info.get("appId") as String;
      val gyAppId:String = info.get("gyAppId") as String;
      checkPermission(appid, gyAppId);
      // Reads result as it stands now; the check started above writes to it when its response
      // arrives.
      if (!permissionCheckResult.valid) {
		// Reports the server's code and desc through fail, then complete, and opens no dialog.
		val fail:UniVerifyManagerLoginFail = UniVerifyManagerLoginFailImpl(
			code = permissionCheckResult.code,
			msg = permissionCheckResult.desc
		);
        val failCallback = options.fail
        if (failCallback != null) {
          failCallback(fail)
        }
        val completeCallback = options.complete
        if (completeCallback != null) {
          completeCallback(fail)
        }
        return
      }
      uniVerifyLoginIn(options, info)

  }

fun uniVerifyLoginIn(options: UniVerifyManagerLoginOptions, info: UTSJSONObject) {
      // isPreLogin must be a Boolean in info; false ends with 30007 before any state changes.
      val isPreLogin = info.get("isPreLogin") as Boolean;
	  if (!isPreLogin) {
		val fail:UniVerifyManagerLoginFail = UniVerifyManagerLoginFailImpl(
			code = 30007
		);
        val failCallback = options.fail
          if (failCallback != null) {
              failCallback(fail)
          }
          val completeCallback = options.complete
          if (completeCallback != null) {
              completeCallback(fail)
          }
          return;
	  }
      if (uni_verify_islogining) {
        val fail:UniVerifyManagerLoginFail = UniVerifyManagerLoginFailImpl(
			code = 30008
		);
          val failCallback = options.fail
          if (failCallback != null) {
            failCallback(fail)
          }
          val completeCallback = options.complete
          if (completeCallback != null) {
            completeCallback(fail)
          }
          return
      }
    	// Set before the listeners and dialog exist, so a second call fails with 30008 from here
    	// on.
    	uni_verify_islogining = true


      val tStyle = options.uniVerifyStyle
      // uniVerifyStyle takes precedence; univerifyStyle is used only when it is null.
      val style = if (tStyle == null) {
        options.univerifyStyle
      } else {
        tStyle
      }
      var loginBtnText = "一键登录"
      var fullScreen = "false"
      var logoPath = ""
      var backgroundColor = ""

	val privacyUrl:String = info.get("privacyUrl") as String;
	val privacyName:String = info.get("privacyName") as String;
	val phoneNumber:String = info.get("number") as String;
	val slogan:String = info.get("slogan") as String;

      if (style != null) {
        loginBtnText = style.loginBtnText ?: loginBtnText
        // Only an explicit true gives "true", so null means windowed, and this string also selects
        // the open animation.
        fullScreen = if (style.fullScreen == true) "true" else "false"
        logoPath = style.logoPath ?: ""
        backgroundColor = style.backgroundColor ?: ""
      }

      // A millisecond timestamp followed by up to seven random digits; for example, now 1000 and
      // random part 42 give "100042". This keeps the listeners of separate logins apart.
      val rand = Date.now().toString(10) + Math.floor(Math.random() * 1e7).toString(10)
      val successEventName = "uni_verify_${rand}_success"
      val failEventName = "uni_verify_${rand}_fail"
      val closeEventName = "uni_verify_${rand}_close"
      val unloadEventName = "uni_verify_${rand}_unload"

      uni_verify_closeevent = closeEventName

      // Passes openId and accessToken to success, then complete; the login flag is left for the
      // unload handler to clear.
      `$on`(successEventName, { data: UTSJSONObject ->
        val openId = data.get("openId") as String
        val accessToken = data.get("accessToken") as String

	val result:UniVerifyManagerLoginSuccess = UniVerifyManagerLoginSuccess(
		openId,
        accessToken
	);
        val successCallback = options.success
        if (successCallback != null) {
          successCallback(result)
        }
        val completeCallback = options.complete
        if (completeCallback != null) {
          completeCallback(result)
        }
      })

      // Clears the shared state before the callbacks run, so a callback can start a new login;
      // cause may be absent.
      `$on`(failEventName, { data: UTSJSONObject ->
        uni_verify_islogining = false
        uni_verify_closeevent = ""
	val code = data.get("code") as Number
	val cause = data.get("cause") as SourceError?
	val fail:UniVerifyManagerLoginFail = UniVerifyManagerLoginFailImpl(
		code = code,
		msg = null,
		cause = cause
	);
          val failCallback = options.fail
          if (failCallback != null) {
            failCallback(fail)
          }
          val completeCallback = options.complete
          if (completeCallback != null) {
            completeCallback(fail)
          }
      })

      `$on`(unloadEventName, { _: UTSJSONObject ->
        uni_verify_islogining = false
        uni_verify_closeevent = ""
      })

      // Event names and fullScreen go into the query raw, while text values are Uri.encode'd so
      // spaces or ampersands cannot split parameters. If the page fails to open, the state is
      // cleared and the error logged.
      openDialogPage(
        OpenDialogPageOptions(
		  url = "uni:verifyTemplatePage?successEventName=" + successEventName +
				"&failEventName=" + failEventName +
				"&closeEventName=" + closeEventName +
				"&unloadEventName=" + unloadEventName +
				"&fullScreen=" + fullScreen +
				"&loginBtnText=" + Uri.encode(loginBtnText) +
				"&logoPath=" + Uri.encode(logoPath) +
				"&backgroundColor=" + Uri.encode(backgroundColor) +
				"&phoneNumber=" + Uri.encode(phoneNumber) +
				"&privacyName=" + Uri.encode(privacyName) +
				"&slogan=" + Uri.encode(slogan) +
				"&privacyUrl=" + Uri.encode(privacyUrl),
          animationType = if (fullScreen == "true") {
            "slide-in-bottom"
          } else {
            "none"
          },
          fail = { fail ->
            uni_verify_islogining = false
            uni_verify_closeevent = ""
            console.log(fail)
          }
        )
      )

  }

/**
 * Both spellings return the same singleton from UniVerifyManagerImpl.
 */
val getUniverifyManager: () -> UniVerifyManager = {
	UniVerifyManagerImpl.getInstance()
}
val getUniVerifyManager: () -> UniVerifyManager = {
	UniVerifyManagerImpl.getInstance()
}
// 错误信息提取

fun buildSourceError(res: GYResponse): UniVerifyManagerSourceError? {
	// Returns null when res.msg does not parse as a JSON object.
	val msgObject = JSON.parse<UTSJSONObject>(res.msg)
	if (msgObject != null) {
		/*
		metadata     |    Object     |    厂商透传数据
		└─ resultCode   | Number | 厂商状态码
		*/
		val suberror = msgObject.getJSON("metadata")
		var metaError: SourceError? = null;
		if (suberror != null) {
			// The metadata becomes a nested operator error. Its code is parseInt of resultCode
			// (default "-1"), and its subject is looked up from the operator code, empty for
			// unknown codes.
			val metaRes = UniVerifyManagerOperatorSourceError(JSON.stringify(suberror));
			metaError = metaRes;
			metaRes.code = parseInt(suberror.getString("resultCode", "-1"))
			metaRes.subject = when (res.operator) {
				"CM" -> "移动"
				"CU" -> "联通"
				"CT" -> "电信"
				else -> ""
			}
		}
		// Removes metadata from a map copy, so errorMessage holds the remaining fields and the
		// vendor data appears only in the nested error.
		val msg = msgObject.toMap();
		msg.delete("metadata");

		val msgJSON = _uO(
			"gyuid" to res.gyuid,
			"code" to res.code,
			"msg" to UTSJSONObject(msg),
			"operator" to res.operator,
			"success" to res.isSuccess
		);
		// A missing errorCode gives -1, as does a missing operatorType.
		val errorCode: Number = msgObject.getNumber("errorCode", -1);
		return UniVerifyManagerSourceError(
			errorCode = errorCode,
			errorMessage = JSON.stringify(msgJSON),
			gyuid = res.gyuid,
			processId = msgObject.getString("process_id", ""),
			operatorType = parseInt(msgObject.getString("operatorType", "-1")),
			metadata = metaError
		);
	}
	return null
}

/**
 * Returns "" when ctx or pkgName is null, the app has no metadata, or the key is absent.
 * getApplicationInfo throws NameNotFoundException for an unknown package.
 */
fun getMetaValue(ctx: Context?,pkgName: String?,key: String): String {
	if (ctx != null && pkgName != null) {
        val pm: PackageManager = ctx.getPackageManager();
        val ai: ApplicationInfo = pm.getApplicationInfo(pkgName,
          PackageManager.GET_META_DATA)
        val metaData: Bundle? = ai.metaData
        if (metaData != null) {
		 val value: String? =  metaData.getString(key, "")
		 if (value != null) {
			 return value;
		 }
        }
    }
	return ""
}

/**
 * A null checkbox state counts as unchecked.
 */
fun privacyChecked(options: UniVerifyManagerCustomLoginOptions): Boolean {
	val checked = options.privacyCheckBoxElementChecked
	if (checked != null) {
		return checked;
	}
	return false
}

fun verificationPassed(options: UniVerifyManagerCustomLoginOptions, data: UniVerifyManagerPreLoginSuccess?): Boolean {
	return true
}
