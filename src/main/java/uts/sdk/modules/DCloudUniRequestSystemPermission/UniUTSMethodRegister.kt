/*
 * Connects the permission module to the script bridge. registerUTSMethod installs a dispatcher
 * under "_uni-requestSystemPermission". For method 0, the dispatcher converts the script's options
 * object into RequestSystemPermissionOptions, wrapping each script callback as a Kotlin function,
 * and then calls requestSystemPermission.
 */
package uts.sdk.modules.DCloudUniRequestSystemPermission

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		// The wrapper lambda is cached on the callback's fnJS, so later conversions of the same
		// callback reuse one function.
		@Suppress("UNCHECKED_CAST")
		private fun <T> callbackOf(`options`: UTSJSONObject, name: String): ((res: T) -> Unit)? {
			// A callback that is absent, or stored as null, leaves the option null, and
			// finishRequest then skips it.
			val callback = `options`[name] as UTSCallback? ?: return null
			return callback.fnJS as ((res: T) -> Unit)? ?: { res: T ->
				callback.invoke(res);
			}.also {
				callback.fnJS = it;
			};
		}

		@Suppress("UNCHECKED_CAST")
		fun createUTSRequestSystemPermissionOptions(`options`: UTSJSONObject): RequestSystemPermissionOptions {
			// permissions is required. A missing or non-array value fails this cast.
			val permissions = `options`["permissions"] as List<String>;
			return RequestSystemPermissionOptions(permissions = permissions, success = callbackOf(`options`, "success"), fail = callbackOf(`options`, "fail"), complete = callbackOf(`options`, "complete"));
		}

		fun registerUTSMethod() {
			// methodId 0 takes exactly one options object. Any other id throws.
			UTSBridge.registerUTSMethod("_uni-requestSystemPermission", fun(methodId, params): Any? {
				if (numberEquals(methodId, 0)) {
					if (!(params.size == 1)) {
						throw UTSError("requestSystemPermission parameters length error, got " + params.size + " parameters")
					}
					// The single parameter must be a UTSJSONObject; anything else fails the cast
					// before any permission is asked.
					requestSystemPermission(createUTSRequestSystemPermissionOptions(params[0] as UTSJSONObject));
					return Unit;
				}
				throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-requestSystemPermission")
			});
		}
	}
}
