/*
 * Bridges calls for the "_uni-facialVerify" module. registerUTSMethod installs a dispatcher that
 * switches on the numeric methodId. For method 0, the options builder turns a UTSJSONObject into a
 * typed StartFacialRecognitionVerifyOptions before calling startFacialRecognitionVerify. Each
 * callback is wrapped in a Kotlin lambda that is cached on the UTSCallback's fnJS field, so the
 * same callback object reuses one wrapper.
 */
package uts.sdk.modules.DCloudUniFacialVerify

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun createUTSStartFacialRecognitionVerifyOptions(`options`: UTSJSONObject): StartFacialRecognitionVerifyOptions {
			// certifyId is cast to non-null String, so a missing or non-string value throws here;
			// the next two fields accept null.
			val certifyId = `options`["certifyId"] as String;
			val progressBarColor = `options`["progressBarColor"] as String?;
			val screenOrientation = `options`["screenOrientation"] as String?;
			// A key that is absent or null gives null. Otherwise an existing fnJS is reused, or a
			// new lambda that forwards to invoke is created and stored in fnJS. The same pattern
			// applies to fail and complete.
			val success: ((res: StartFacialRecognitionVerifySuccess) -> Unit)? = if (`options`.hasOwnProperty("success") && `options`["success"] != null) {
				(`options`["success"] as UTSCallback).fnJS as ((res: StartFacialRecognitionVerifySuccess) -> Unit)? ?: { res: StartFacialRecognitionVerifySuccess ->
					(`options`["success"] as UTSCallback).invoke(res);
				}.also {
					(`options`["success"] as UTSCallback).fnJS = it;
				};
			} else {
				null;
			};
			val fail: ((res: IFacialRecognitionVerifyError) -> Unit)? = if (`options`.hasOwnProperty("fail") && `options`["fail"] != null) {
				(`options`["fail"] as UTSCallback).fnJS as ((res: IFacialRecognitionVerifyError) -> Unit)? ?: { res: IFacialRecognitionVerifyError ->
					(`options`["fail"] as UTSCallback).invoke(res);
				}.also {
					(`options`["fail"] as UTSCallback).fnJS = it;
				};
			} else {
				null;
			};
			val complete: ((res: Any?) -> Unit)? = if (`options`.hasOwnProperty("complete") && `options`["complete"] != null) {
				(`options`["complete"] as UTSCallback).fnJS as ((res: Any?) -> Unit)? ?: { res: Any? ->
					(`options`["complete"] as UTSCallback).invoke(res);
				}.also {
					(`options`["complete"] as UTSCallback).fnJS = it;
				};
			} else {
				null;
			};
			return StartFacialRecognitionVerifyOptions(certifyId = certifyId, progressBarColor = progressBarColor, screenOrientation = screenOrientation, success = success, fail = fail, complete = complete);
		}

		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-facialVerify", fun(methodId, params): Any? {
				// Method 0 requires exactly one argument, the options object, and always returns
				// Unit; for example, two arguments throw "got 2 parameters".
				if (numberEquals(methodId, 0)) {
					if (!(params.size == 1)) {
						throw UTSError("startFacialRecognitionVerify parameters length error, got " + params.size + " parameters")
					}
					startFacialRecognitionVerify(createUTSStartFacialRecognitionVerifyOptions(params[0] as UTSJSONObject));
					return Unit;
				}
				// Method 1 takes no arguments and returns the meta-info value directly to the
				// caller.
				if (numberEquals(methodId, 1)) {
					if (!(params.size == 0)) {
						throw UTSError("getFacialRecognitionMetaInfo parameters length error, got " + params.size + " parameters")
					}
					return getFacialRecognitionMetaInfo();
				}
				// Any other id throws, with the id written in base 10.
				throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-facialVerify")
			});
		}

	}
}
