/*
 * Hooks the open-schema module into the host's automatic registration: when the host calls
 * registerMethods, the module's methods are handed to the bridge.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry

import uts.sdk.modules.utsOpenSchema.UniUTSMethodRegister

object UtsSdkModulesUtsOpenSchemaAutoRegister: UTSAutoRegisterEntry {
    /**
     * Registers this module's methods with the bridge. It declares no components.
     */
    override fun registerMethods(){
        UniUTSMethodRegister.registerUTSMethod();
    }
    override fun registerComponents(){
    }
}
