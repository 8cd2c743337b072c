/*
 * Exercises the uni-verify login flow in Robolectric. It covers refusal by the permission server,
 * and the login page opened through dialogPageHost and driven by events emitted to the names in
 * its URL. It also covers parsing of the verification service's responses and of manifest
 * meta-data. Every callback is recorded in order in calls, and each page URL in pages, so a test
 * can check both which callbacks ran and which page was requested.
 */
package uts.sdk.modules

import android.os.Bundle
import com.g.gysdk.GYResponse
import io.dcloud.uniapp.SourceError
import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uniapp.extapi.`$on`
import io.dcloud.uniapp.extapi.dialogPageHost
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerLoginFail
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerLoginOptions
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerLoginSuccess
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerOperatorSourceError
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerStyle
import uts.sdk.modules.DCloudUniVerify.buildSourceError
import uts.sdk.modules.DCloudUniVerify.getMetaValue
import uts.sdk.modules.DCloudUniVerify.uniVerifyClose
import uts.sdk.modules.DCloudUniVerify.uniVerifyLogin
import uts.sdk.modules.DCloudUniVerify.uniVerifyLoginIn

@RunWith(RobolectricTestRunner::class)
class DCloudUniVerifyTest {
    private val calls = ArrayList<Pair<String, Any?>>()
    private val pages = ArrayList<String>()
    /**
     * The style sets only loginBtnText and fullScreen, so the other style values show up empty in
     * the page URL.
     */
    private val options = UniVerifyManagerLoginOptions(uniVerifyStyle = UniVerifyManagerStyle(loginBtnText = "Go", fullScreen = true),
        success = { calls += "success" to it }, fail = { calls += "fail" to it }, complete = { calls += "complete" to it })

    /**
     * Passing isPreLogin as true is what uniVerifyLoginIn requires before it opens a page.
     */
    private fun info(isPreLogin: Boolean) = _uO("appId" to "app", "gyAppId" to "gy", "isPreLogin" to isPreLogin,
        "privacyUrl" to "https://p", "privacyName" to "terms", "number" to "138****0000", "slogan" to "s")

    /**
     * Requires exactly fail followed by complete. It returns the fail result and clears calls for
     * the next step.
     */
    private fun failure(): UniVerifyManagerLoginFail {
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        return (calls[0].second as UniVerifyManagerLoginFail).also { calls.clear() }
    }

    /**
     * Reads the event name that the page was told to use; for example, successEventName=abc in the
     * URL gives abc. A missing name throws on !!.
     */
    private fun event(url: String, name: String) = Regex("${name}EventName=([^&]+)").find(url)!!.groupValues[1]

    @Test
    fun loginIsRefusedByThePermissionServer() {
        // Here the permission server refuses, so fail carries 40301 with the uni-verify subject.
        uniVerifyLogin(options, info(true))
        val fail = failure()
        assertEquals(40301, fail.errCode)
        assertTrue(fail.errMsg.startsWith("permission refused"))
        assertEquals("uni-verify", fail.errSubject)
    }

    @Test
    fun loginPageEvents() {
        // Records the page URL instead of showing a page.
        dialogPageHost = { pages += it.url }
        uniVerifyLoginIn(options, info(false))
        // Without pre-login no page opens, and fail runs at once.
        assertEquals("prelogin is not valid", failure().errMsg)

        uniVerifyLoginIn(options, info(true))
        val url = pages.single()
        assertTrue(url.startsWith("uni:verifyTemplatePage?"))
        // Style fields and login info become query parameters in a fixed order. Unset style values
        // are empty, and privacyUrl is percent-encoded.
        assertTrue(url.contains("&fullScreen=true&loginBtnText=Go&logoPath=&backgroundColor=&phoneNumber=138****0000&privacyName=terms&slogan=s&privacyUrl=https%3A%2F%2Fp"))
        // Emitting to the page's success event name turns openId and accessToken into a
        // UniVerifyManagerLoginSuccess.
        `$emit`(event(url, "success"), _uO("openId" to "o", "accessToken" to "t"))
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        assertEquals("t", (calls.removeAt(0).second as UniVerifyManagerLoginSuccess).accessToken)
        calls.clear()

        uniVerifyLoginIn(options, info(true))
        // While the first page is still open, another login fails with 30008 and opens no page.
        assertEquals(30008, failure().errCode)
        val cause = SourceError("sdk")
        // A fail event maps code 30006 to "login error" and passes the cause object through
        // unchanged.
        `$emit`(event(url, "fail"), _uO("code" to 30006, "cause" to cause))
        val fail = failure()
        assertEquals("login error", fail.errMsg)
        assertSame(cause, fail.cause)
        // After unload the page is gone, so the next login opens a second page.
        `$emit`(event(url, "unload"), _uO())

        uniVerifyLoginIn(options, info(true))
        assertEquals(2, pages.size)
        var closed: Any? = null
        `$on`(event(pages[1], "close")) { closed = it["isPreLogin"] }
        // uniVerifyClose emits the page's close event with the isPreLogin value it was given.
        uniVerifyClose(true)
        assertEquals(true, closed)
    }

    @Test
    fun sourceErrorsAndMetaValues() {
        // From the response's JSON, the parser reads errorCode, takes process_id as processId, and
        // turns the string "2" into operatorType 2. It also takes metadata.resultCode as the code
        // of a nested operator error, whose subject comes from the carrier argument "CU".
        val error = buildSourceError(GYResponse("uid", false, 30005,
            """{"errorCode":-20104,"process_id":"p1","operatorType":"2","metadata":{"resultCode":"103000"}}""", "CU"))!!
        assertEquals(-20104, error.errorCode)
        assertEquals("p1", error.processId)
        assertEquals(2, error.operatorType)
        val meta = error.metadata as UniVerifyManagerOperatorSourceError
        assertEquals(103000, meta.code)
        assertEquals("联通", meta.subject)
        // errorMessage is itself JSON. Its msg leaves metadata out, and gyuid is added at the top
        // level.
        val message = JSON.parse<UTSJSONObject>(error.errorMessage)!!
        assertNull(message.getJSON("msg")!!["metadata"])
        assertEquals("uid", message["gyuid"])
        // A response that is not JSON gives no source error.
        assertNull(buildSourceError(GYResponse("uid", false, 30005, "not json", "CM")))

        val app = hostActivity().application
        // Puts GY_APP_ID into the app's manifest meta-data through the shadow package manager.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("GY_APP_ID", "gy1") }
        assertEquals("gy1", getMetaValue(app, app.packageName, "GY_APP_ID"))
        // A null context gives an empty string rather than an exception.
        assertEquals("", getMetaValue(null, app.packageName, "GY_APP_ID"))
    }
}
