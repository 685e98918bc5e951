package xyz.solririo.lib.android;

/**
 * The debug switch that BaseActivity.log and loggger read; off by default.
 */
public class SolririoLib {

    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        SolririoLib.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
