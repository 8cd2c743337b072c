// Stand-in for the uni-app x runtime's dialog page API: the options of openDialogPage.
package uts.sdk.modules.DCloudUniDialogPage

class OpenDialogPageOptions(
    val url: String,
    val animationType: String? = null,
    val fail: ((Any?) -> Unit)? = null
)
