package uts.sdk.modules

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.generated.module.UtsSdkModulesUtsOpenSchemaAutoRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtsOpenSchemaTest {
    @Test
    fun opensWhatAnInstalledAppHandles() {
        UtsSdkModulesUtsOpenSchemaAutoRegister.registerMethods()
        val app = hostActivity().application
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.demo"; name = "com.demo.Main" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("demo://open")), handler)
        assertEquals(true, UTSBridge.callMethod("uts-openSchema", 1, "demo://open"))
        assertEquals(false, UTSBridge.callMethod("uts-openSchema", 1, "none://open"))

        val results = ArrayList<Pair<Any?, Any?>>()
        val callback = { res: Any?, err: Any? -> results += res to err }
        // Method id 0 takes the callback first, then the URL.
        UTSBridge.callMethod("uts-openSchema", 0, callback, "demo://open")
        // nextStartedActivity pops the intent the module started, so a second read would not see
        // it again.
        assertEquals(Uri.parse("demo://open"), shadowOf(app).nextStartedActivity.data)
        assertNull(results.single().second)
        UTSBridge.callMethod("uts-openSchema", 0, callback, "none://open")
        // A URL that no app handles gives a null result and a UTSError, and starts nothing.
        assertNull(results[1].first)
        assertTrue(results[1].second is UTSError)
        assertNull(shadowOf(app).nextStartedActivity)

        // The count in the message leaves out the callback: one argument was passed, yet it
        // reports 0 parameters.
        val e = assertThrows(UTSError::class.java) { UTSBridge.callMethod("uts-openSchema", 0, callback) }
        assertEquals("openSchema parameters length error, got 0 parameters", e.message)
        assertThrows(UTSError::class.java) { UTSBridge.callMethod("uts-openSchema", 1) }
    }
}
