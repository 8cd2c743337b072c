// Stand-in for the uni-app x runtime: the error a native SDK reports, kept as an error's cause.
package io.dcloud.uniapp

open class SourceError(message: String = "") : Exception(message) {
    var subject: String? = null
    var code: Number? = null
}
