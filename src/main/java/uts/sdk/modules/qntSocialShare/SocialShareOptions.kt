/*
 * Carries one share request: six required strings matching QntSocialShareNative.share's
 * parameters, plus optional success and fail callbacks that receive a SocialShareResult.
 */
package uts.sdk.modules.qntSocialShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SocialShareOptions(
  @JsonNotNull open var provider: String,
  @JsonNotNull open var scene: String,
  @JsonNotNull open var href: String,
  @JsonNotNull open var title: String,
  @JsonNotNull open var summary: String,
  @JsonNotNull open var imageUrl: String,
  open var success: ((SocialShareResult) -> Unit)? = null,
  open var fail: ((SocialShareResult) -> Unit)? = null
) : UTSObject()
