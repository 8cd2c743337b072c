// Stand-in for the face-verification SDK behind startFacialRecognitionVerify (a camera and a cloud
// service, not rebuilt here). verify hands the certifyId and the screen options to cameraService,
// which the host or a test sets to answer as that service would; with none, it reports a system error.
package com.aliyun.aliyunface.api

import android.content.Context
import android.os.Build
import org.json.JSONObject

class ZIMResponse(val code: Int, val reason: String?)

fun interface ZIMCallback {
    fun response(response: ZIMResponse): Boolean
}

class ZIMFacade internal constructor(private val context: Context) {

    fun verify(certifyId: String, useMsgBox: Boolean, extParams: HashMap<String, String>?, callback: ZIMCallback) {
        callback.response(cameraService(certifyId, extParams.orEmpty()))
    }

    companion object {
        const val SUCCESS = 1000
        const val SYSTEM_ERROR = 1001
        const val INTERRUPTED = 1003
        const val NETWORK_ERROR = 2002
        const val VERIFY_FAILED = 2006

        var cameraService: (certifyId: String, params: Map<String, String>) -> ZIMResponse =
            { _, _ -> ZIMResponse(SYSTEM_ERROR, "no camera service") }

        /** The device's meta info that the verification server asks for. */
        fun getMetaInfos(context: Context): String = JSONObject()
            .put("deviceType", "android")
            .put("deviceModel", Build.MODEL)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("appName", context.packageName)
            .toString()
    }
}

object ZIMFacadeBuilder {
    fun create(context: Context): ZIMFacade = ZIMFacade(context)
}
