// Stand-in for the Weibo SDK (see openapi/IWBAPI.kt): the app's key and redirect address.
package com.sina.weibo.sdk.auth

import android.content.Context

class AuthInfo(context: Context, val appKey: String, val redirectUrl: String, val scope: String)
