/*
 * Auto-registration entry that runs the system-permission module's method registration when called
 * and leaves its component registration empty.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry

import uts.sdk.modules.DCloudUniRequestSystemPermission.UniUTSMethodRegister

object IoDcloudUtsUniRequestSystemPermissionAutoRegister: UTSAutoRegisterEntry {
    override fun registerMethods(){
        UniUTSMethodRegister.registerUTSMethod();
    }
    override fun registerComponents(){
    }
}
