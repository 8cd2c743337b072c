/*
 * Talks to the Android notification manager through the app context from UTSAndroid, either
 * registering one high-importance push channel or clearing every notification the app has posted.
 * Each method reports success as a Boolean and turns a missing context, a missing manager or a
 * thrown exception into false.
 */
package uts.sdk.modules.qntNotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings

import io.dcloud.uts.UTSAndroid

object QntNotificationNative {
	fun setAppPushChannel(): Boolean {
		// Notification channels exist only from API 26, so older devices get false.
		if (Build.VERSION.SDK_INT < 26) {
			return false
		}
		return try {
			val context = UTSAndroid.getAppContext() ?: return false
			val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
				?: return false
			val channel = NotificationChannel("114240", "客服消息", NotificationManager.IMPORTANCE_HIGH)
			channel.description = "客服消息"
			channel.enableLights(true)
			channel.enableVibration(true)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			val audioAttributes = AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build()
			channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
			// Calling this again with the same id does not reset settings the user has changed.
			manager.createNotificationChannel(channel)
			true
		} catch (_: Exception) {
			false
		}
	}

	fun cancelAll(): Boolean {
		return try {
			val context = UTSAndroid.getAppContext() ?: return false
			val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
				?: return false
			manager.cancelAll()
			true
		} catch (_: Exception) {
			false
		}
	}
}
