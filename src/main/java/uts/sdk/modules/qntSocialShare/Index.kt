/*
 * Forwards share options to the native sharer and routes its callback: error code 0 calls success,
 * and any other code calls fail.
 */
package uts.sdk.modules.qntSocialShare

import io.dcloud.uts.numberEquals

val shareSocialLink = fun(options: SocialShareOptions) {
	QntSocialShareNative.share(
		options.provider,
		options.scene,
		options.href,
		options.title,
		options.summary,
		options.imageUrl,
		{ errorCode, errorMessage ->
			val result = SocialShareResult(errorCode, errorMessage)
			if (numberEquals(errorCode, 0)) {
				options.success?.invoke(result)
			} else {
				options.fail?.invoke(result)
			}
		}
	)
}
