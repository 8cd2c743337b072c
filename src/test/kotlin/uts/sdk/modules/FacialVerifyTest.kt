/*
 * Checks the facial-verify module end to end through the bridge. ZIMFacade's camera service is
 * stubbed to answer each verification with a chosen response code. The test also checks the
 * meta-info call and the bridge's argument errors.
 */
package uts.sdk.modules

import android.os.Build
import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMResponse
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts._uO
import io.dcloud.uts.generated.module.IoDcloudUtsUniFacialVerifyAutoRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.DCloudUniFacialVerify.IFacialRecognitionVerifyError
import uts.sdk.modules.DCloudUniFacialVerify.StartFacialRecognitionVerifySuccess

@RunWith(RobolectricTestRunner::class)
class FacialVerifyTest {
    /**
     * Holds each callback's name and argument, in call order; it is cleared at the start of every
     * verify.
     */
    private val calls = ArrayList<Pair<String, Any?>>()

    /** The camera service answers with code; gives the names of the callbacks called. */
    private fun verify(code: Int): List<String> {
        calls.clear()
        // The stub also asserts that certifyId and progressBarColor reach ZIMFacade unchanged.
        ZIMFacade.cameraService = { id, params ->
            assertEquals("cid", id)
            assertEquals("#FF0000", params["progressBarColor"])
            ZIMResponse(code, null)
        }
        UTSBridge.callMethod("_uni-facialVerify", 0, _uO("certifyId" to "cid", "progressBarColor" to "#FF0000",
            "success" to recorder(calls, "success"), "fail" to recorder(calls, "fail"), "complete" to recorder(calls, "complete")))
        // The first callback and complete must receive the same object, which also requires both
        // to have run before callMethod returned.
        assertSame(calls[0].second, calls[1].second)
        return calls.map { it.first }
    }

    private fun error() = calls[0].second as IFacialRecognitionVerifyError

    @Test
    fun verifiesThroughTheCameraService() {
        // The module must be registered, and the host context set, before any call.
        IoDcloudUtsUniFacialVerifyAutoRegister.registerMethods()
        hostActivity()
        // Response 1000 maps to success, with errCode 0.
        assertEquals(listOf("success", "complete"), verify(1000))
        assertEquals(0, (calls[0].second as StartFacialRecognitionVerifySuccess).errCode)
        // Response 2006 maps to "verify failed", code 10013.
        assertEquals(listOf("fail", "complete"), verify(2006))
        assertEquals(10013, error().errCode)
        assertEquals("verify failed", error().errMsg)
        assertEquals("uni-facialVerify", error().errSubject)
        // Response 1003 maps to the interruption code 10011.
        verify(1003)
        assertEquals(10011, error().errCode)
        assertEquals("verify interrupted", error().errMsg)

        // The meta info includes the device model.
        assertTrue((UTSBridge.callMethod("_uni-facialVerify", 1) as String).contains(Build.MODEL))
        // Options without certifyId throw a NullPointerException while they are being converted.
        assertThrows(NullPointerException::class.java) { UTSBridge.callMethod("_uni-facialVerify", 0, _uO()) }
        // Calling with no parameters fails the length check, and method id 2 is unknown.
        assertThrows(UTSError::class.java) { UTSBridge.callMethod("_uni-facialVerify", 0) }
        assertThrows(UTSError::class.java) { UTSBridge.callMethod("_uni-facialVerify", 2) }
    }
}
