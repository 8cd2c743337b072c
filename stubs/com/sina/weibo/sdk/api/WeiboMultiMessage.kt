// Stand-in for the Weibo SDK's message classes (see openapi/IWBAPI.kt): the fields QntSocialShareNative sets.
package com.sina.weibo.sdk.api

class TextObject {
    var text: String? = null
}

class WebpageObject {
    var identify: String? = null
    var actionUrl: String? = null
    var title: String? = null
    var description: String? = null
    var defaultText: String? = null
    var thumbData: ByteArray? = null
}

class WeiboMultiMessage {
    var textObject: TextObject? = null
    var mediaObject: WebpageObject? = null
}
