package uts.sdk.modules.utsOpenSchema

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("uts-openSchema", fun(number, options): Any? {
                when {
                    numberEquals(number, 0) -> {
                        if (options.size != 2) {
                            // One slot holds the callback, so the message counts only the schema
                            // argument.
                            throw UTSError("openSchema parameters length error, got " + (options.size - 1) + " parameters")
                        }
                        // options[0] is the (res, err) callback, options[1] the schema
                        openSchema(options[1] as String).then(fun(res){
                            (options[0] as (res: Any?, err: Any?) -> Unit).invoke(res, null)
                        }).`catch`(fun(err){
                            (options[0] as (res: Any?, err: Any?) -> Unit).invoke(null, err)
                        })
                        // Returns at once; the callback fires later with res and null on success,
                        // or null and err on failure.
                        return null
                    }
                    numberEquals(number, 1) -> {
                        if (options.size != 1) {
                            throw UTSError("canOpenURL parameters length error, got " + options.size + " parameters")
                        }
                        // canOpenURL answers synchronously, so its value is returned directly
                        // without a callback.
                        return canOpenURL(options[0] as String)
                    }
                    else -> throw UTSError("methodId " + number.toString(10) + " not found in module uts-openSchema")
                }
            })
        }
    }
}
