package uts.sdk.modules.qntNotification

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
	fun registerUTSMethod() {
		// Method ids follow declaration order: 0 clears notifications and 1 creates the push
		// channel, so callers must use the same numbering.
		UTSBridge.registerUTSMethod("qnt-notification",
				fun(methodId: Number, args: Array<Any?>): Any? {
				when {
				numberEquals(methodId, 0) -> {
					val _args0 = args
					// Extra arguments are rejected, not ignored.
					if (_args0.size != 0) {
				    throw UTSError("clearAppNotifications parameters length error, got ${_args0.size} parameters".toString())
					}
					return clearAppNotifications()
				}
				numberEquals(methodId, 1) -> {
					val _args0 = args
					if (_args0.size != 0) {
				    throw UTSError("setAppPushChannel parameters length error, got ${_args0.size} parameters".toString())
					}
					return setAppPushChannel()
				}
				else -> throw UTSError("methodId ${methodId.toString(10)} not found in module qnt-notification".toString())
				}
			})
	}
	}
}
