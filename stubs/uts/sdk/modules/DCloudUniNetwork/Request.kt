// Stand-in for the uni-app x runtime's request API. The only server the project calls is the
// uni-verify permission check, a licence server: this stand-in reaches no network and answers
// every request as that server refusing (a non-zero ret with a desc).
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uts._uO

class RequestSuccess<T>(val data: T?)

class RequestOptions<T>(
    val url: String,
    val data: Any? = null,
    val method: String? = null,
    val success: ((RequestSuccess<T>) -> Unit)? = null,
    val fail: ((Any?) -> Unit)? = null
)

@Suppress("UNCHECKED_CAST")
fun <T> request(options: RequestOptions<T>) {
    val refusal = _uO("data" to _uO("ret" to 40301, "desc" to "permission refused for " + options.url))
    options.success?.invoke(RequestSuccess(refusal as T))
}
