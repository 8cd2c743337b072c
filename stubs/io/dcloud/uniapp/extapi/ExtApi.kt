// Stand-in for the uni-app x runtime's io.dcloud.uniapp.extapi: an event bus that delivers, and
// dialog pages, which the host (its renderer) opens through dialogPageHost.
package io.dcloud.uniapp.extapi

import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions

private val events = HashMap<String, MutableList<(UTSJSONObject) -> Unit>>()

fun `$on`(eventName: String, callback: (UTSJSONObject) -> Unit) {
    events.getOrPut(eventName) { ArrayList() } += callback
}

fun `$emit`(eventName: String, data: UTSJSONObject) {
    events[eventName]?.toList()?.forEach { it(data) }
}

/** Set by the host: opens a dialog page. With no host the page fails to open. */
var dialogPageHost: ((OpenDialogPageOptions) -> Unit)? = null

fun openDialogPage(options: OpenDialogPageOptions) {
    val host = dialogPageHost
    if (host != null) host(options) else options.fail?.invoke("openDialogPage: no page host")
}
