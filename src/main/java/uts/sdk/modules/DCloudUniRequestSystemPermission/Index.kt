/*
 * Asks the user for Android runtime permissions on behalf of app script. requestSystemPermission
 * skips the permissions already granted, registers a one-shot listener with UTSAndroid for the
 * activity's permission results, and then asks; the listener works out which permissions were
 * denied. finishRequest turns code 0 into success with the full requested list. Any other code
 * becomes a fail that names the denied permissions, and complete runs after either.
 */
package uts.sdk.modules.DCloudUniRequestSystemPermission

import android.content.pm.PackageManager
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uA

val UniRequestSystemPermissionErrorSubject = "uni-requestSystemPermission";

val UniRequestSystemPermissionErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(1100001, "no activity to ask from"), // 没有可用的 Activity
	_uA(1100002, "permission denied") // 用户拒绝
));

/**
 * Tags this module's request so the listener can tell its results apart from other permission
 * requests that pass through the same host.
 */
const val REQUEST_CODE = 0x5053;

open class RequestSystemPermissionOptions(
	open var permissions: List<String>,
	open var success: ((res: RequestSystemPermissionSuccess) -> Unit)? = null,
	open var fail: ((res: RequestSystemPermissionFail) -> Unit)? = null,
	open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class RequestSystemPermissionSuccess(
	open var errMsg: String,
	open var grantedList: List<String>
) : UTSObject()

open class RequestSystemPermissionFail(
	open var errCode: Number,
	open var deniedList: List<String>
) : UTSObject() {
	open var errSubject = UniRequestSystemPermissionErrorSubject
	/**
	 * Looked up by errCode. A code that is not in UniRequestSystemPermissionErrors gives an empty
	 * message.
	 */
	open var errMsg = UniRequestSystemPermissionErrors[errCode] ?: ""
}

/**
 * Asks the user, through the host's activity, for the permissions not granted yet. All granted
 * gives success; otherwise fail names the denied ones. complete follows either.
 */
fun requestSystemPermission(options: RequestSystemPermissionOptions) {
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		// With no activity nothing can be asked, so every requested permission is reported as
		// denied, with code 1100001.
		finishRequest(options, options.permissions, 1100001)
		return
	}
	val asked = options.permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
	if (asked.isEmpty()) {
		// When everything is already granted, or the list is empty, success runs at once and no
		// dialog is shown.
		finishRequest(options, asked, 0)
		return
	}
	// An object rather than a lambda, so that invoke can pass this to the off call and remove
	// exactly this listener.
	val listener = object : (Int, Array<String>, IntArray) -> Unit {
		override fun invoke(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
			// Results for other request codes are ignored, and the listener stays registered.
			if (requestCode != REQUEST_CODE) return
			// Removed before reporting, so a repeated result cannot call the callbacks a second
			// time.
			UTSAndroid.offAppActivityRequestPermissionsResult(this)
			// A permission whose grant result is missing counts as denied. For example, asking for
			// CAMERA and RECORD_AUDIO and getting grantResults [GRANTED] gives denied
			// [RECORD_AUDIO] and code 1100002.
			val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
			finishRequest(options, denied, if (denied.isEmpty()) 0 else 1100002)
		}
	}
	// Registered before asking, so a result that arrives quickly is not missed.
	UTSAndroid.onAppActivityRequestPermissionsResult(listener)
	activity.requestPermissions(asked.toTypedArray(), REQUEST_CODE)
}

private fun finishRequest(options: RequestSystemPermissionOptions, denied: List<String>, code: Int) {
	if (code == 0) {
		// grantedList is the whole requested list, including permissions that were already granted
		// before this call.
		val res = RequestSystemPermissionSuccess("requestSystemPermission:ok", options.permissions)
		options.success?.invoke(res)
		options.complete?.invoke(res)
	} else {
		val err = RequestSystemPermissionFail(code, denied)
		options.fail?.invoke(err)
		options.complete?.invoke(err)
	}
}
