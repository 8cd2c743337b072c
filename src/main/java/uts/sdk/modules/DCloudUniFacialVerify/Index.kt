/*
 * Runs face verification through ZIMFacade for app script and reports the outcome through the
 * callbacks in the options. startFacialRecognitionVerify builds the parameter map, starts the
 * verify call, and maps the response code to 0 or to one of this module's error codes.
 * finishVerify turns that code into a success object or an error object, calls success or fail,
 * and then calls complete. Error messages come from UniFacialVerifyErrors by code.
 * getFacialRecognitionMetaInfo reads the device info that the server side needs.
 */
package uts.sdk.modules.DCloudUniFacialVerify

import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMFacadeBuilder
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uA

val UniFacialVerifyErrorSubject = "uni-facialVerify";

/**
 * These are the error codes this module reports, each with the errMsg its error object carries. A
 * code missing from this table gives an empty errMsg.
 */
val UniFacialVerifyErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(10010, "verify error"), // 刷脸异常
	_uA(10011, "verify interrupted"), // 用户中断
	_uA(10012, "network error"), // 网络异常
	_uA(10013, "verify failed") // 刷脸失败
));

open class StartFacialRecognitionVerifyOptions(
	open var certifyId: String,
	open var progressBarColor: String? = null,
	open var screenOrientation: String? = null,
	open var success: ((res: StartFacialRecognitionVerifySuccess) -> Unit)? = null,
	open var fail: ((res: IFacialRecognitionVerifyError) -> Unit)? = null,
	open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class StartFacialRecognitionVerifySuccess(
	open var errSubject: String,
	open var errCode: Number,
	open var errMsg: String
) : UTSObject()

interface IFacialRecognitionVerifyError {
	val errSubject: String
	val errCode: Number
	val errMsg: String
}

class FacialRecognitionVerifyErrorImpl(override val errCode: Number) : UTSObject(), IFacialRecognitionVerifyError {
	override val errSubject = UniFacialVerifyErrorSubject
	override val errMsg = UniFacialVerifyErrors[errCode] ?: ""
}

/**
 * Without an app context no verification starts, and fail and complete run at once with code
 * 10010.
 */
fun startFacialRecognitionVerify(options: StartFacialRecognitionVerifyOptions) {
	val context = UTSAndroid.getAppContext()
	if (context == null) {
		finishVerify(options, 10010)
		return
	}
	val params = HashMap<String, String>()
	// Only the options that were given go into the map, so ZIMFacade never receives a key without
	// a value.
	options.progressBarColor?.let { params["progressBarColor"] = it }
	options.screenOrientation?.let { params["screenOrientation"] = it }
	ZIMFacadeBuilder.create(context).verify(options.certifyId, false, params) { response ->
		finishVerify(options, when (response.code) {
			ZIMFacade.SUCCESS -> 0
			ZIMFacade.INTERRUPTED -> 10011
			ZIMFacade.NETWORK_ERROR -> 10012
			ZIMFacade.VERIFY_FAILED -> 10013
			else -> 10010
		})
		true
	}
}

private fun finishVerify(options: StartFacialRecognitionVerifyOptions, code: Int) {
	// Only code 0 means success. Each outcome builds one object that goes first to success or fail
	// and then to complete, so complete sees the same object and always runs last.
	if (code == 0) {
		val res = StartFacialRecognitionVerifySuccess(UniFacialVerifyErrorSubject, 0, "startFacialRecognitionVerify:ok")
		options.success?.invoke(res)
		options.complete?.invoke(res)
	} else {
		val err = FacialRecognitionVerifyErrorImpl(code)
		options.fail?.invoke(err)
		options.complete?.invoke(err)
	}
}

/**
 * The device meta info that the verification server asks for; empty without an app context.
 */
fun getFacialRecognitionMetaInfo(): String {
	val context = UTSAndroid.getAppContext() ?: return ""
	return ZIMFacade.getMetaInfos(context)
}
