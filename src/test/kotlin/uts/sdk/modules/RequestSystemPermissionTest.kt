/*
 * Exercises the request-system-permission module through the bridge under Robolectric. Permissions
 * already granted succeed at once, while missing ones are asked of the activity. The module hears
 * the answer only when the test replays it through UTSAndroid.dispatchRequestPermissionsResult.
 * calls is shared by every request and cleared when each one starts, so each assertion reads only
 * the latest request's callbacks, in the order they fired.
 */
package uts.sdk.modules

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.generated.module.IoDcloudUtsUniRequestSystemPermissionAutoRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniRequestSystemPermission.RequestSystemPermissionFail
import uts.sdk.modules.DCloudUniRequestSystemPermission.RequestSystemPermissionSuccess

@RunWith(RobolectricTestRunner::class)
class RequestSystemPermissionTest {
    private val calls = ArrayList<Pair<String, Any?>>()

    /**
     * Calls method id 0 with a permissions list and three recorders, then returns the names of the
     * callbacks fired so far. An empty list means the module is still waiting for an answer; the
     * arguments are read later from calls[i].second.
     */
    private fun request(vararg permissions: String): List<String> {
        calls.clear()
        UTSBridge.callMethod("_uni-requestSystemPermission", 0, _uO("permissions" to _uA(*permissions),
            "success" to recorder(calls, "success"), "fail" to recorder(calls, "fail"), "complete" to recorder(calls, "complete")))
        return calls.map { it.first }
    }

    @Test
    fun asksForWhatIsNotGranted() {
        // Must run before callMethod, because the bridge throws UTSError for a module name that
        // was never registered.
        IoDcloudUtsUniRequestSystemPermissionAutoRegister.registerMethods()
        val activity = hostActivity()
        // CAMERA is granted up front, so the first request needs no dialog and fires success then
        // complete straight away.
        shadowOf(activity.application).grantPermissions(CAMERA)
        assertEquals(listOf("success", "complete"), request(CAMERA))

        // the user answers: the host hands the result on
        assertEquals(listOf<String>(), request(CAMERA, RECORD_AUDIO))
        // Robolectric records the request the activity made; it holds only RECORD_AUDIO, because
        // CAMERA was already granted.
        var asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(RECORD_AUDIO), asked.requestedPermissions.toList())
        UTSAndroid.dispatchRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        // grantedList puts CAMERA, granted before the request, ahead of RECORD_AUDIO, granted by
        // the replayed answer.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), (calls[0].second as RequestSystemPermissionSuccess).grantedList)

        // The earlier grant was only replayed, not applied to the shadow application, so
        // RECORD_AUDIO still counts as missing and is asked again.
        request(RECORD_AUDIO)
        asked = shadowOf(activity).lastRequestedPermission
        UTSAndroid.dispatchRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        assertEquals(listOf(RECORD_AUDIO), (calls[0].second as RequestSystemPermissionFail).deniedList)

        // With no options argument at all, the call throws UTSError instead of calling fail.
        assertThrows(UTSError::class.java) { UTSBridge.callMethod("_uni-requestSystemPermission", 0) }
    }
}
