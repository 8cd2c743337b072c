package uts.sdk.modules.qntSocialShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 分享结果
 */
open class SocialShareResult(
  /**
   * 错误码
   */
  @JsonNotNull
  var errCode: Number,
  /**
   * 错误信息
   */
  @JsonNotNull
  var errMsg: String
) : UTSObject()
