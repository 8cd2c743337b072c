/*
 * Exposes the native notification calls as plain Boolean-returning function values.
 */
package uts.sdk.modules.qntNotification

val clearAppNotifications = fun(): Boolean {
	return QntNotificationNative.cancelAll()
}

val setAppPushChannel = fun(): Boolean {
	return QntNotificationNative.setAppPushChannel()
}
