/*
 * Builds SocialShareOptions from a JS-side options object and registers the "qnt-social-share"
 * bridge handler, which routes method id 0 to shareSocialLink and rejects any other id with a
 * UTSError. registerUTSMethod must run before the bridge can route calls here. Each call turns its
 * single argument into a fresh options object, wrapping success and fail as Kotlin functions that
 * invoke the underlying UTSCallback.
 */
package uts.sdk.modules.qntSocialShare

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun createUTSSocialShareOptions(options: UTSJSONObject): SocialShareOptions {
            // Each string field is read with a hard cast, so a missing or non-string value throws
            // before shareSocialLink is reached; success and fail become null when absent or null,
            // so both are optional.
            return SocialShareOptions(provider = options.get("provider") as String, scene = options.get("scene") as String, href = options.get("href") as String, title = options.get("title") as String, summary = options.get("summary") as String, imageUrl = options.get("imageUrl") as String, success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // the wrapper is cached on the callback so the same function is reused
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    // On first use fnJS is null, so a lambda forwarding the SocialShareResult to
                    // invoke is built and stored; later conversions of the same callback skip this
                    // branch.
                    if (fnJS == null) {
                        fnJS = { res: SocialShareResult -> (options.get("success")as UTSCallback).invoke(res) }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (arg0: SocialShareResult) -> Unit
                } else {
                    null
                }, fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = { res: SocialShareResult -> (options.get("fail")as UTSCallback).invoke(res) }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (arg0: SocialShareResult) -> Unit
                } else {
                    null
                })
        }
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("qnt-social-share", fun(methodId, args): Any? {
                when {
                    numberEquals(methodId, 0) -> {
                        // Exactly one argument, the options object, is accepted; zero or two
                        // arguments throw with the count received.
                        if (args.size != 1) {
                            throw UTSError("shareSocialLink parameters length error, got " + args.size + " parameters")
                        }
                        shareSocialLink(createUTSSocialShareOptions(args[0] as UTSJSONObject))
                        // Any outcome reaches JS only through success or fail, so the bridge gets
                        // Unit back.
                        return Unit
                    }
                    else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module qnt-social-share")
                }
            })
        }
    }
}
