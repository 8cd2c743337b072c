// Stand-in for the one-click-login SDK (a sign-in service, not rebuilt here): the response that
// DCloudUniVerify reads.
package com.g.gysdk

class GYResponse(val gyuid: String, val isSuccess: Boolean, val code: Int, val msg: String, val operator: String)
