/*
 * Registers the qnt-notification module with the UTS bridge, which sends each call by its numeric
 * method id to a notification function after checking that no arguments were passed.
 */
package uts.sdk.modules.qntNotification

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
	fun registerUTSMethod() {
		UTSBridge.registerUTSMethod("qnt-notification",
				fun(methodId: Number, args: Array<Any?>): Any? {
				when {
				// Id 0 clears notifications and id 1 creates the channel, while any other id
				// throws a UTSError.
				numberEquals(methodId, 0) -> {
					if (args.size != 0) {
				    throw UTSError("clearAppNotifications parameters length error, got ${args.size} parameters")
					}
					return clearAppNotifications()
				}
				numberEquals(methodId, 1) -> {
					if (args.size != 0) {
				    throw UTSError("setAppPushChannel parameters length error, got ${args.size} parameters")
					}
					return setAppPushChannel()
				}
				else -> throw UTSError("methodId ${methodId.toString(10)} not found in module qnt-notification")
				}
			})
	}
	}
}
