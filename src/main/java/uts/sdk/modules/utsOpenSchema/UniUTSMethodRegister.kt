/*
 * Registers the "uts-openSchema" bridge handler, routing method id 0 to openSchema and id 1 to
 * canOpenURL, and throws a UTSError for any other id. openSchema's promise outcome is reported
 * later through a two-argument callback, while canOpenURL's value is returned directly.
 */
package uts.sdk.modules.utsOpenSchema

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("uts-openSchema", fun(methodId, args): Any? {
                when {
                    numberEquals(methodId, 0) -> {
                        if (args.size != 2) {
                            // The reported count leaves out the callback: with three arguments the
                            // message reads "got 2 parameters".
                            throw UTSError("openSchema parameters length error, got " + (args.size - 1) + " parameters")
                        }
                        // args[0] is the (res, err) callback, args[1] the schema
                        openSchema(args[1] as String).then(fun(res){
                            (args[0] as (res: Any?, err: Any?) -> Unit).invoke(res, null)
                        }).`catch`(fun(err){
                            (args[0] as (res: Any?, err: Any?) -> Unit).invoke(null, err)
                        })
                        // The handler returns null at once; the settled value or error arrives
                        // later through the callback, with the other slot null.
                        return null
                    }
                    numberEquals(methodId, 1) -> {
                        if (args.size != 1) {
                            throw UTSError("canOpenURL parameters length error, got " + args.size + " parameters")
                        }
                        // The value from canOpenURL goes straight back to the caller, with no
                        // callback involved.
                        return canOpenURL(args[0] as String)
                    }
                    else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module uts-openSchema")
                }
            })
        }
    }
}
