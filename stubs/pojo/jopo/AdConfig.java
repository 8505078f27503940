// Stand-in for the cross-promotion ad SDK's configuration (the SDK is not available here).
package pojo.jopo;

/**
 * Holds the one listener that the SDK's ad calls report to; a later set replaces it.
 */
public class AdConfig {
    private static AdsListener adListener;

    public static void setAdListener(AdsListener listener) {
        adListener = listener;
    }

    /**
     * Read by com.build.gate.Regex when it reports an ad event; null until set.
     */
    public static AdsListener getAdListener() {
        return adListener;
    }
}
