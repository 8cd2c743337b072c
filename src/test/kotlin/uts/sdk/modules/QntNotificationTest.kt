/*
 * Tests the notification module through the bridge. Method 1 creates the notification channel, and
 * method 0 clears posted notifications. Both return true with an app context and false without
 * one.
 */
package uts.sdk.modules

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.generated.module.UtsSdkModulesQntNotificationAutoRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QntNotificationTest {
    @Test
    fun createsChannelAndClearsNotifications() {
        UtsSdkModulesQntNotificationAutoRegister.registerMethods()
        val app = hostActivity().application
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Method 1 creates channel "114240" with high importance, lights, vibration, public
        // lock-screen visibility and the default notification sound.
        assertEquals(true, UTSBridge.callMethod("qnt-notification", 1))
        val channel = manager.getNotificationChannel("114240")
        assertEquals("客服消息", channel.name)
        assertEquals("客服消息", channel.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate())
        assertEquals(Notification.VISIBILITY_PUBLIC, channel.lockscreenVisibility)
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.sound)

        // Posts one notification on that channel so that clearing has something to remove.
        manager.notify(1, Notification.Builder(app, "114240").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        assertEquals(true, UTSBridge.callMethod("qnt-notification", 0))
        assertEquals(0, manager.activeNotifications.size)

        // Without an app context both methods return false rather than throwing.
        UTSAndroid.context = null
        assertEquals(false, UTSBridge.callMethod("qnt-notification", 0))
        assertEquals(false, UTSBridge.callMethod("qnt-notification", 1))
        // Any extra argument is refused, as is an unknown method id.
        assertThrows(UTSError::class.java) { UTSBridge.callMethod("qnt-notification", 0, "extra") }
        assertThrows(UTSError::class.java) { UTSBridge.callMethod("qnt-notification", 2) }
    }
}
