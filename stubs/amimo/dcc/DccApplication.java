// Plain stand-in for the native code-protection loader that PingMeApplication starts (not served):
// loads nothing.
package amimo.dcc;

public final class DccApplication {
    private DccApplication() {}

    public static void initDcc() {}
}
