// Stand-in for the background-start permission library's callback type (library not served):
// the three outcomes MainActivity.PermissionCallback overrides.
package a7

interface PermissionCallbackBase {
    fun onGranted()
    fun onDenied()
    fun cancel()
}
