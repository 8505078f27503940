// Stand-in for the cross-promotion ad SDK's constants (the SDK is not available here).
package com.build.gate;

public class Utils {
    /**
     * The team id the SDK is started with.
     */
    public static String team = "local";
}
