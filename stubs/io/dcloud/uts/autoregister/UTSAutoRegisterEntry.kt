// Stand-in for the uni-app x runtime: the entry the host calls for each module.
package io.dcloud.uts.autoregister

interface UTSAutoRegisterEntry {
    fun registerMethods()
    fun registerComponents()
}
