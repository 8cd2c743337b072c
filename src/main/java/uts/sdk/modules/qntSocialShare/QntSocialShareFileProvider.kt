/*
 * Subclasses FileProvider unchanged, so the module has its own provider class.
 */
package uts.sdk.modules.qntSocialShare

import androidx.core.content.FileProvider

class QntSocialShareFileProvider : FileProvider()
