// Stand-in for the Weibo SDK (see openapi/IWBAPI.kt): a share's error.
package com.sina.weibo.sdk.common

class UiError(val errorMessage: String?)
